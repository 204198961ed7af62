package items;

import java.util.TimerTask;

/**
 * Helper class for ProgressBar.
 *
 */

final class ProgressTask extends TimerTask {

    private ProgressBar bar;
    private int step;

    /**
	 * Constructs a ProgressTask with the specified parameters.
	 * @param bar the progress bar to update
	 * @param step the amount passed to the progress bar on each run
	 */
	public ProgressTask(ProgressBar bar, int step) {
		this.bar = bar;
		this.step = step;
	}

	public final void run() {
		// Each timer run advances the bar by step and repaints the screen it belongs to.
		bar.increment(step);
		bar.screen.requestRepaint();
	}
}

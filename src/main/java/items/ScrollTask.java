package items;

import java.util.TimerTask;

/**
 * Helper class for ProgressBar.
 *
 */

final class ScrollTask extends TimerTask {

    private ProgressBar screen;
    private int value;

    /**
	 * Constructs a Scroll Task with the specified parameters.
	 * @param screen the progress bar to update
	 * @param value the amount passed to the progress bar on each run
	 */
	public ScrollTask(ProgressBar screen, int value) {
		this.screen = screen;
		this.value = value;
	}

	public final void run() {
		// Each timer run advances the bar by value and repaints the screen it belongs to.
		screen.increment(value);
		screen.screen.requestRepaint();
	}
}

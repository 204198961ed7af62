/*
 * Timer task that flips a TextInputField's cursor flag and requests a repaint on each run, making
 * the cursor blink.
 */
package items;

import java.util.TimerTask;

final class BlinkTask extends TimerTask
{
    private TextInputField owner;

    public BlinkTask(TextInputField owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        owner.showCursor = !(owner.showCursor);
        owner.screen.requestRepaint();
    }
}

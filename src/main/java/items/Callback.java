package items;

/**
 * Implemented by objects that are bound to a MenuCanvas through setListener.
 */
public interface Callback
{
    /** The right soft key: leaves the screen. */
    void back();

    /** The left soft key, or FIRE where the screen passes it on: acts on the focused item. */
    void select();

    /** Called after the canvas has moved its focus. */
    void focusChanged(MenuCanvas canvas);
}

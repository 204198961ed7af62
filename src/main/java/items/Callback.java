package items;

/**
 * Implemented by objects that are bound to a MenuCanvas through attach.
 */
public interface Callback
{
    void repaintIfFocusChanged();

    void saveFocusState();

    void attach(MenuCanvas canvas);
}

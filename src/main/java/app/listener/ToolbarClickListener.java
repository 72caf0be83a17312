package app.listener;

/**
 * Registered with ToolbarActivity.addToolbarListener; every registered listener hears a click on
 * the toolbar.
 */
public interface ToolbarClickListener {

    /**
     * Does nothing unless the listener needs the click.
     */
    default void onToolbarClick() {
    }

    void onBind();
}

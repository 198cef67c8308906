package app.listeners;

/**
 * Told when a scrolled view reaches its bottom edge.
 */
public interface ScrollBottomListener {
    /**
     * Has no arguments, so it does not say which view reached its bottom.
     */
    void onScrollBottom();
}

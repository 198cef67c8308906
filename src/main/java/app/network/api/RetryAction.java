package app.network.api;

/**
 * Repeats a failed request.
 */
public interface RetryAction {

    /**
     * Every shown implementation starts a new request on each call, so calling it twice sends the
     * request twice.
     */
    void retry();
}

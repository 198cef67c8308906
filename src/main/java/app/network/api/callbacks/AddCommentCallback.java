/*
 * Reports a comment post as success, forbidden, or any other error.
 */
package app.network.api.callbacks;

public interface AddCommentCallback {

    void onSuccess();

    void onForbidden();

    void onError();
}

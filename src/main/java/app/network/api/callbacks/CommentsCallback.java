/*
 * Delivers one response holding comments, or signals an error with no details.
 */
package app.network.api.callbacks;

import com.ixmera.android.digikalatheme.network.networkModels.GetCommentsResponse;

public interface CommentsCallback {

    void onSuccess(GetCommentsResponse response);

    void onError();
}

/*
 * Delivers a list of categories, or signals an error with no details.
 */
package app.network.api.callbacks;

import com.ixmera.android.digikalatheme.models.Category;

import java.util.List;

public interface CategoriesCallback {

    void onSuccess(List<Category> categories);

    void onError();
}

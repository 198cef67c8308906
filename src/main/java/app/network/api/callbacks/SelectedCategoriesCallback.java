/*
 * Reports a selected-categories request: the list of selected categories on success, or a bare
 * error.
 */
package app.network.api.callbacks;

import com.ixmera.android.digikalatheme.models.SelectedCategory;

import java.util.List;

public interface SelectedCategoriesCallback {

    void onSuccess(List<SelectedCategory> selectedCategories);

    void onError();
}

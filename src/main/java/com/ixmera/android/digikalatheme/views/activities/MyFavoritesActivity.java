/*
 * Shows the user's wish list in a RecyclerView and lets single rows be removed. onCreate binds the
 * views and then calls setupListeners, which first runs loadFavorites to build the adapter over
 * the shared favorites list and start the fetch, and only then attaches the row-click and remove
 * listeners. Fetched entries are appended to favorites; a removal marks the row as busy, calls the
 * server and drops the row only on a success status. A forbidden reply from either request signs
 * the user out and closes the screen through finishWithResult.
 */
package com.ixmera.android.digikalatheme.views.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.network.networkModels.FavoriteListValue;
import com.ixmera.android.digikalatheme.network.networkModels.GetWishListResponse;
import com.ixmera.android.digikalatheme.network.networkModels.ModifyWishListResponse;
import com.ixmera.android.digikalatheme.views.base.BaseActivity;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import app.ui.adapters.FavoritesAdapter;
import app.cart.ToastUtils;
import app.listeners.OnProductClickListener;
import app.network.ApiRequests;
import app.network.api.callbacks.FavoritesCallback;
import app.network.api.callbacks.WishlistCallback;
import app.ui.ShopUtils;

import java.util.ArrayList;
import java.util.List;

public class MyFavoritesActivity extends BaseActivity {

    public RecyclerView favoritesList;
    public FavoritesAdapter favoritesAdapter;
    public DilatingDotsProgressBar loadingBar;
    public TextView emptyText;
    /**
     * Passed to the adapter when it is built; every add or remove on this list is followed by a
     * matching adapter notify call.
     */
    public List<FavoriteListValue> favorites = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorites);
        bindViews();
        setupListeners();
    }

    public void bindViews() {
        favoritesList = findViewById(R.id.favListRv);
        emptyText = findViewById(R.id.no_fav_tv);
        loadingBar = findViewById(R.id.doted_loading);
    }

    public void setupListeners() {
        // Must come before the two setter calls below, because favoritesAdapter is only created
        // inside loadFavorites and would still be null otherwise.
        loadFavorites();
        favoritesAdapter.setItemClickListener(new OnProductClickListener() {
            @Override
            public void onProductClick(Product product) {
                ShopUtils.openProductDetail(MyFavoritesActivity.this, product, "");
            }
        });
        favoritesAdapter.setRemoveListener(new FavoritesAdapter.RemoveClickListener() {
            @Override
            public void onRemoveClick(FavoriteListValue favoriteItem, int position) {
                removeFavorite(favoriteItem, position);
            }
        });
    }

    /**
     * The reply looks the row up again, since other rows may have been removed while this
     * request was in flight.
     */
    public void removeFavorite(FavoriteListValue item, int position) {
        // The busy flag is set and the row rebound before the request is sent, so the row's
        // pending state is drawn while the reply is awaited.
        item.is_removing = true;
        favoritesAdapter.notifyItemChanged(position);
        ApiRequests.removeFromWishList(this, item.product.product_id, new WishlistCallback() {
            @Override
            public void onSuccess(ModifyWishListResponse data) {
                // The flag is cleared and the server notice shown for every reply; only status 1
                // actually removes the row, and any other status leaves it in the list.
                item.is_removing = false;
                favoritesAdapter.notifyItemChanged(favorites.indexOf(item));
                ToastUtils.showToast(MyFavoritesActivity.this, data.notice);
                // For example, a row tapped at position 3 sits at index 2 once an earlier row has
                // been removed, and indexOf returns 2.
                if (data.status == 1)
                    removeItemAt(favorites.indexOf(item));
            }

            @Override
            public void onForbidden() {
                // The busy flag is left set here because the screen is being closed.
                finishWithResult();
            }

            @Override
            public void onError() {
                item.is_removing = false;
                favoritesAdapter.notifyItemChanged(favorites.indexOf(item));
                ToastUtils.showErrorToast(MyFavoritesActivity.this);
            }
        });
    }

    /**
     * position must be a current index in favorites; remove(int) throws for a negative or
     * out-of-range value.
     */
    public void removeItemAt(int position) {
        favorites.remove(position);
        favoritesAdapter.notifyItemRemoved(position);
        // Rebinds every row from the removed position onward so their bound positions shift down;
        // removing index 1 from four rows leaves three and rebinds from index 1 with a count of 3.
        favoritesAdapter.notifyItemRangeChanged(position, favorites.size());
        // Only the empty message is shown; the list stays visible with no rows.
        if (favorites.size() == 0)
            emptyText.setVisibility(View.VISIBLE);
    }

    public void loadFavorites() {
        favoritesAdapter = new FavoritesAdapter(this, favorites);
        favoritesList.setAdapter(favoritesAdapter);
        showLoading();
        ApiRequests.fetchWishList(this, new FavoritesCallback() {
            @Override
            public void onSuccess(GetWishListResponse data) {
                // showContent hides the empty message, so it is shown again below when the server
                // reports no entries.
                showContent();
                // The reply's count, not the size of values, decides between filling the list and
                // showing the empty message.
                if (data.count > 0) {
                    favorites.addAll(data.values);
                    favoritesAdapter.notifyDataSetChanged();
                } else emptyText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onForbidden() {
                finishWithResult();
            }

            @Override
            public void onError() {
                // showContent is not called here, so the loading bar keeps showing and the list
                // stays hidden.
                ToastUtils.showErrorToast(MyFavoritesActivity.this);
            }
        });
    }

    // Signs the user out and closes this screen with result code 10
    public void finishWithResult() {
        ToastUtils.showSignInAgainToast(this);
        ShopUtils.logout(this);
        setResult(10);
        finish();
    }

    public void showLoading() {
        // Both the list and the empty message are hidden until a reply calls showContent.
        loadingBar.showNow();
        favoritesList.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
    }

    public void showContent() {
        loadingBar.hideNow();
        emptyText.setVisibility(View.GONE);
        favoritesList.setVisibility(View.VISIBLE);
    }


    public void onBackClick(View view) {
        finish();
    }

}

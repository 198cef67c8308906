/*
 * Shows a product's comments in a paged list and lets a signed-in user open AddCommentActivity for
 * that product. The product extra supplies the id stored in GetCommentsParams, which also tracks
 * currentPage and totalPage across requests. onCreate fetches the first page behind a full-screen
 * dotted loader. Later pages load when the nested scroll view reaches the bottom, with a small
 * progress bar shown, and each successful response appends its comments to the shared list that
 * the adapter displays. The isLoading flag stops a bottom scroll from starting a fetch while
 * another is running.
 */
package com.ixmera.android.digikalatheme.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Comment;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.network.networkModels.GetCommentsParams;
import com.ixmera.android.digikalatheme.network.networkModels.GetCommentsResponse;
import com.ixmera.android.digikalatheme.views.base.BaseActivity;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import app.cart.ToastUtils;
import app.listeners.ScrollBottomListener;
import app.network.ApiRequests;
import app.network.api.callbacks.CommentsCallback;
import app.ui.SessionManager;
import app.ui.ShopUtils;
import app.ui.adapters.CommentsAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommentsActivity extends BaseActivity {

    public RecyclerView commentsRecyclerView;
    public DilatingDotsProgressBar dottedLoading;
    public NestedScrollView contentScrollView;
    public ProgressBar moreItemsProgressBar;
    public TextView commentsCountText;
    public ImageButton backButton;


    public Product product;
    /**
     * Paging state shared by fetchComments and the scroll listener: currentPage advances after
     * each successful page, and totalPage is taken from each response.
     */
    public GetCommentsParams commentsParams;
    public boolean isLoading = false;
    /**
     * The adapter is given this same list instance, so appending here and calling
     * notifyDataSetChanged updates the screen; the field must not be reassigned.
     */
    public List<Comment> comments = new ArrayList<>();
    public CommentsAdapter commentsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        product = (Product) this.getIntent().getExtras().getSerializable("product");
        commentsParams = new GetCommentsParams(product.product_id);
        bindViews();
        setupViews();
    }


    public final void bindViews() {
        commentsRecyclerView = findViewById(R.id.comments_rv);
        Button addCommentButton = findViewById(R.id.add_comment_btn);
        dottedLoading = findViewById(R.id.doted_loading);
        contentScrollView = findViewById(R.id.nestedScrollContent);
        moreItemsProgressBar = findViewById(R.id.moreItemPb);
        commentsCountText = findViewById(R.id.comments_count_tv);
        backButton = findViewById(R.id.back_btn);
    }


    public final void setupViews() {
        backButton.setOnClickListener(v -> {
            finish();
        });
        // The header count comes from the product's rating_count, not from the number of comments
        // loaded.
        commentsCountText.setText(getResources().getString(R.string.comments_count_format, product.rating_count));
        commentsAdapter = new CommentsAdapter(this, comments);
        commentsRecyclerView.setAdapter(commentsAdapter);
        commentsRecyclerView.setHasFixedSize(true);

        // The first fetch starts before the scroll listener is attached; until it returns, the
        // empty list makes the listener ignore bottom events.
        fetchComments(true);
        setupScrollLoading();
    }


    // Loads the next page when the content is scrolled to the bottom.
    public final void setupScrollLoading() {
        ShopUtils.setOnScrollBottomListener(contentScrollView, new ScrollBottomListener() {
            @Override
            public void onScrollBottom() {
                // With no comments loaded, bottom scrolls do nothing, so the first page can only
                // come from fetchComments(true).
                if (comments.size() > 0) {
                    if (!isLoading) {
                        moreItemsProgressBar.setVisibility(View.GONE);
                        // Another page is requested only while currentPage has not passed the
                        // totalPage reported by the last response.
                        if (commentsParams.currentPage <= commentsParams.totalPage) {
                            fetchComments(false);
                        }
                    }
                }
            }
        });
    }


    public final void fetchComments(final boolean isFirstTime) {
        if (isFirstTime) {
            showLoadingState();
        } else {
            moreItemsProgressBar.setVisibility(View.VISIBLE);
        }

        // Set before the request and cleared only in onSuccess; while it is true, the scroll
        // listener starts no further fetch.
        isLoading = true;
        ApiRequests.fetchComments(this, commentsParams, new CommentsCallback() {
            @Override
            public void onSuccess(GetCommentsResponse input) {
                if (isFirstTime) {
                    showCommentsList();
                }

                // totalPage is refreshed from every response, then currentPage advances so the
                // next call requests the following page.
                commentsParams.totalPage = input.pages;
                commentsParams.currentPage++;

                comments.addAll(input.comments);
                commentsAdapter.notifyDataSetChanged();

                isLoading = false;
                moreItemsProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                ToastUtils.showErrorToast(CommentsActivity.this);
            }
        });
    }


    public final void showLoadingState() {
        commentsRecyclerView.setVisibility(View.GONE);
        dottedLoading.showNow();
    }

    public final void showCommentsList() {
        commentsRecyclerView.setVisibility(View.VISIBLE);
        dottedLoading.hideNow();
    }


    public void onAddCommentBtnClick(View v) {

        // A signed-out user only gets a toast, and no screen is opened.
        if (!new SessionManager(this).isLoggedIn()) {
            ToastUtils.showToast(this, getString(R.string.please_login_to_your_account_first));
        } else {
            Intent addCommentIntent = new Intent(CommentsActivity.this, AddCommentActivity.class);
            // Passes the product under the same "product" key that AddCommentActivity reads.
            addCommentIntent.putExtra("product", product);
            startActivity(addCommentIntent);
        }
    }




}

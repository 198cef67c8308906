/*
 * Lets a user rate and review one product, which arrives as the "product" intent extra. The screen
 * shows the product's name and first image, a tick seek bar for the rating and a text field for
 * the comment. Changes to either the rating or the text go through updateSubmitState, which sets
 * the button's look, the canSubmit flag and whether the button is enabled. A click sends the text
 * and rating through ApiRequests.addComment and shows a progress bar until a callback restores the
 * button. Success closes the screen, a forbidden reply logs the user out, and an error keeps the
 * input so the user can try again.
 */
package com.ixmera.android.digikalatheme.views.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.network.networkModels.AddCommentData;
import com.ixmera.android.digikalatheme.views.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.warkiz.tickseekbar.OnSeekChangeListener;
import com.warkiz.tickseekbar.SeekParams;
import com.warkiz.tickseekbar.TickSeekBar;

import app.network.ApiRequests;
import app.network.api.callbacks.AddCommentCallback;
import app.cart.ToastUtils;
import app.ui.ShopUtils;

/**
 * The activity implements both listener interfaces itself, so setupProductView can register it
 * directly with the seek bar and the comment field.
 */
public class AddCommentActivity extends BaseActivity implements OnSeekChangeListener, TextWatcher {

    public TextView rateText;
    public TickSeekBar rateSeekBar;
    public TextView productNameText;
    public ImageView productImage;
    public EditText commentEditText;
    public TextView insertCommentText;
    public RelativeLayout insertCommentButton;
    public ProgressBar loadingProgressBar;
    public RelativeLayout addCommentBtnBg;


    /**
     * Read from the "product" extra in onCreate; its product_id addresses the request, and its
     * name and first image fill the header.
     */
    public Product product;
    /**
     * Holds a rating from 0 to 5, set only by onSeeking; 0 means no rating has been chosen and
     * keeps submitting off.
     */
    public int rateLevel = 0;
    /**
     * Records which of enableSubmit or disableSubmit ran last; the click handler checks this flag
     * rather than the view's state.
     */
    public boolean canSubmit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);

        // The extra must be present or this line fails, and bindViews must run before
        // setupProductView because that method uses the bound views.
        product = (Product) this.getIntent().getExtras().get("product");
        bindViews();
        setupProductView();
    }


    public final void bindViews() {
        rateText = findViewById(R.id.rate_tv);
        rateSeekBar = findViewById(R.id.rateSeekbar);
        productNameText = findViewById(R.id.product_name);
        productImage = findViewById(R.id.product_img);
        commentEditText = findViewById(R.id.comment_txt_et);
        insertCommentText = findViewById(R.id.insert_cm_tv);
        insertCommentButton = findViewById(R.id.insert_cm_btn);
        loadingProgressBar = findViewById(R.id.loadingPb);
        addCommentBtnBg = findViewById(R.id.add_comment_btn_bg);
    }


    public final void setupProductView() {
        productNameText.setText(product.name);
        // Only the first image is loaded, so the product needs at least one entry in images.
        Glide.with(this)
                .load(product.images.get(0).src)
                .into(productImage);

        // Both listeners lead to updateSubmitState, so either a rating change or a text edit can
        // switch the button on or off.
        rateSeekBar.setOnSeekChangeListener(this);
        commentEditText.addTextChangedListener(this);
    }


    // Submitting needs both a comment text and a rating.
    public final void updateSubmitState() {
        // Only emptiness is tested, so a comment made only of spaces still counts as text.
        if (!commentEditText.getText().toString().isEmpty()) {
            if (rateLevel > 0) {
                enableSubmit();
            } else {
                disableSubmit();
            }
        } else {
            disableSubmit();
        }
    }


    public final void enableSubmit() {
        addCommentBtnBg.setBackground(getResources().getDrawable(R.drawable.add_comment_btn_enabled_bg));
        insertCommentText.setTextColor(getResources().getColor(R.color.base_color));
        canSubmit = true;
        // Stays disabled while a comment is being sent, so editing cannot allow a second send.
        insertCommentButton.setEnabled(loadingProgressBar.getVisibility() != View.VISIBLE);
    }

    public final void disableSubmit() {
        addCommentBtnBg.setBackground(getResources().getDrawable(R.drawable.add_comment_btn_disabled_bg));
        insertCommentText.setTextColor(getResources().getColor(R.color.grey_500));
        canSubmit = false;
        insertCommentButton.setEnabled(false);
    }


    @Override
    public void onStartTrackingTouch(TickSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(TickSeekBar seekBar) {

    }

    // Maps the seek bar position (0..100 in steps of 20) to a rating from 0 to 5.
    @Override
    public void onSeeking(SeekParams seekParams) {
        // Only the six listed positions change the rating. Any other progress value leaves
        // rateText and rateLevel unchanged, although the submit state is still checked again. For
        // example, progress 60 sets rateLevel 3 with the "usual" label.
        switch (seekParams.progress) {
            case 0:
                rateText.setText("");
                rateLevel = 0;
                break;
            case 20:
                rateText.setText(getResources().getString(R.string.very_bad));
                rateLevel = 1;
                break;
            case 40:
                rateText.setText(getResources().getString(R.string.bad));
                rateLevel = 2;
                break;
            case 60:
                rateText.setText(getResources().getString(R.string.usual));
                rateLevel = 3;
                break;
            case 80:
                rateText.setText(getResources().getString(R.string.good));
                rateLevel = 4;
                break;
            case 100:
                rateText.setText(getResources().getString(R.string.perfect));
                rateLevel = 5;
                break;
        }

        updateSubmitState();
    }


    /**
     * Bound from the layout, which is why it takes a View; it does nothing unless canSubmit is
     * true.
     */
    public void onAddCommentBtnClick(View view) {

        if (canSubmit) {
            // Loading is shown before the request is built, which disables the button so a second
            // tap cannot send a duplicate comment.
            showLoading();

            AddCommentData addCommentData = new AddCommentData();
            addCommentData.content = commentEditText.getText().toString();
            addCommentData.rate = rateLevel;

            // Each callback first calls showInsertButton to hide the progress bar and re-enable
            // the button, and then does its own action.
            ApiRequests.addComment(this, product.product_id, addCommentData, new AddCommentCallback() {
                @Override
                public void onSuccess() {
                    showInsertButton();
                    ToastUtils.showToast(AddCommentActivity.this, getResources().getString(R.string.comment_inserted_successfully));
                    finish();
                }

                @Override
                public void onForbidden() {
                    showInsertButton();
                    ToastUtils.showSignInAgainToast(AddCommentActivity.this);
                    // The user is told to sign in again and is logged out, and this screen stays
                    // open.
                    ShopUtils.logout(AddCommentActivity.this);
                }

                @Override
                public void onError() {
                    showInsertButton();
                    ToastUtils.showToast(AddCommentActivity.this, getResources().getString(R.string.error_in_send_comment));
                }
            });

        }
    }


    /**
     * Besides swapping the label for the progress bar, this sets the visibility that enableSubmit
     * checks to keep the button disabled during a send.
     */
    public final void showLoading() {
        insertCommentText.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.VISIBLE);
        insertCommentButton.setEnabled(false);
    }

    public final void showInsertButton() {
        insertCommentText.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.GONE);
        insertCommentButton.setEnabled(true);
    }

    public void onActionBackClick(View v) {
        finish();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every change to the comment text, so the button follows the field as it is typed
        // or cleared.
        updateSubmitState();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}

/*
 * Shows the product passed in the launching intent under the "product" key as a detail screen. The
 * screen holds brand, name, HTML description, price, sale badge, image slider, rating, comments, a
 * wishlist heart and, for grouped products, a list of member products. onCreate must bind the
 * views before populateProduct runs, because every populate step writes to those fields. Comments
 * and wishlist state arrive through asynchronous ApiRequests callbacks that swap progress bars for
 * content. A forbidden reply to any wishlist call shows a sign-in toast and logs the user out.
 */
package com.ixmera.android.digikalatheme.views.activities;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.application.App;
import com.ixmera.android.digikalatheme.models.BaseBanner;
import com.ixmera.android.digikalatheme.models.Comment;
import com.ixmera.android.digikalatheme.models.Image;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.models.ProductImage;
import com.ixmera.android.digikalatheme.network.networkModels.GetCommentsParams;
import com.ixmera.android.digikalatheme.network.networkModels.GetCommentsResponse;
import com.ixmera.android.digikalatheme.network.networkModels.ModifyWishListData;
import com.ixmera.android.digikalatheme.network.networkModels.ModifyWishListResponse;
import com.ixmera.android.digikalatheme.views.base.BaseActivity;
import com.smarteist.autoimageslider.SliderView;

import app.ui.adapters.BannerSliderAdapter;
import app.ui.adapters.CommentAdapter;
import app.ui.adapters.ProductListAdapter;
import app.cart.ProductPriceViews;
import app.cart.ToastUtils;
import app.network.ApiRequests;
import app.network.api.callbacks.CommentsCallback;
import app.network.api.callbacks.WishlistCallback;
import app.ui.HtmlImageGetter;
import app.ui.SessionManager;
import app.ui.ShopUtils;
import app.product.types.ProductType;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class GroupedProductDetailActivity extends BaseActivity {
    public TextView brandNameTv;
    public TextView productNameTv;
    public SliderView sliderView;
    public RecyclerView groupProductsRv;
    public RecyclerView commentsRv;
    public Button seeAllCommentsBtn;
    public RelativeLayout addToCartBtn;
    public TextView priceTv;
    public ImageButton favButton;
    public ProgressBar favProgress;
    public MaterialRatingBar ratingBar;
    public TextView rateCountTv;
    public LinearLayout insertCommentLyt;
    public ProgressBar commentsProgress;
    public RelativeLayout commentsListLyt;
    public ProgressBar relatedProgress;
    public RelativeLayout offerLyt;
    public CardView addToCartLyt;
    public RelativeLayout discountLyt;
    public TextView discountTv;
    public TextView regularPriceTv;
    public TextView descTv;
    public ImageButton expandDescBtn;
    public RelativeLayout contentViews;
    public ProgressBar loadingProgress;
    public TextView addToCartTxt;
    public RelativeLayout groupProductsLyt;

    /**
     * Set once in onCreate from the intent extras; every populate, request and click handler reads
     * it, so populateProduct must not run before it is assigned.
     */
    public Product product;
    public ProductListAdapter groupedAdapter;
    public CommentAdapter commentsAdapter;
    /**
     * Handed to the comment adapter when it is built; a successful fetch appends the server's
     * comments here and then notifies that adapter.
     */
    public List<Comment> comments = new ArrayList<>();
    /**
     * Handed to the slider adapter empty; setupSlider fills it from the product images before the
     * adapter is attached to the slider view.
     */
    public List<BaseBanner> banners = new ArrayList<>();
    public BannerSliderAdapter sliderAdapter;
    public ProductPriceViews priceHelper;
    public SessionManager authHelper;
    /**
     * Changed only by setFavoriteFilled and setFavoriteEmpty; onFavBtnClick reads it to choose
     * between the add and the remove request.
     */
    public boolean isFavorite = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouped_product_detail);
        // Created before populateProduct because checkWishlist, which runs inside it, asks this
        // helper whether the user is logged in.
        authHelper = new SessionManager(this);
        initViews();
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry a Serializable Product under "product"; the cast assumes
        // exactly that type.
        product = (Product) bundle.getSerializable("product");
        populateProduct();
    }

    public final void initViews() {
        brandNameTv = findViewById(R.id.brand_name_tv);
        productNameTv = findViewById(R.id.product_name_tv);
        sliderView = findViewById(R.id.product_slider);
        groupProductsRv = findViewById(R.id.groupProductsRv);
        commentsRv = findViewById(R.id.comments_rv);
        seeAllCommentsBtn = findViewById(R.id.cmSeeAllBtn);
        addToCartBtn = findViewById(R.id.add_to_cart_btn);
        priceTv = findViewById(R.id.price_tv);
        favButton = findViewById(R.id.action_fav_btn);
        favProgress = findViewById(R.id.action_fav_pb);
        ratingBar = findViewById(R.id.product_rate_bar);
        rateCountTv = findViewById(R.id.rate_count_tv);
        insertCommentLyt = findViewById(R.id.insert_cm_lyt);
        commentsProgress = findViewById(R.id.comments_pb);
        commentsListLyt = findViewById(R.id.cmListLyt);
        relatedProgress = findViewById(R.id.relatedPb);
        offerLyt = findViewById(R.id.offer_lyt);
        addToCartLyt = findViewById(R.id.add_to_cart_lyt);
        discountLyt = findViewById(R.id.discount_lyt);
        discountTv = findViewById(R.id.product_discount_tv);
        regularPriceTv = findViewById(R.id.regular_price_tv);
        descTv = findViewById(R.id.product_desc);
        expandDescBtn = findViewById(R.id.expandDescBtn);
        contentViews = findViewById(R.id.content_views);
        loadingProgress = findViewById(R.id.loadingPb);
        addToCartTxt = findViewById(R.id.add_to_cart_txt);
        groupProductsLyt = findViewById(R.id.group_products_lyt);
    }

    public final void populateProduct() {
        // Hides the full-screen loading bar and reveals the content container before any field is
        // filled.
        showContent();
        // Only the first brand in the list is shown; a null or empty brand list hides the brand
        // label instead.
        if (product.brands != null && product.brands.size() > 0) {
            brandNameTv.setText(product.brands.get(0).name);
        } else {
            brandNameTv.setVisibility(View.GONE);
        }
        productNameTv.setText(product.name);
        HtmlImageGetter htmlImageGetter = new HtmlImageGetter(descTv);
        // From API 24 the flags overload of Html.fromHtml is used; older versions use the
        // two-argument form. Both hand <img> tags to the image getter bound to descTv.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            descTv.setText(Html.fromHtml(product.description, Html.FROM_HTML_MODE_LEGACY, htmlImageGetter, null));
        } else {
            descTv.setText(Html.fromHtml(product.description, htmlImageGetter, null));
        }
        // Must exist before updateAddToCart, which calls bindProduct on it; the four views bound
        // here are the ones it later fills with price and discount.
        priceHelper = new ProductPriceViews(this);
        priceHelper.bindViewsWithLayout(discountTv, regularPriceTv, priceTv, discountLyt);
        showSaleBadge();
        setupSlider();
        checkWishlist();
        setupGroupedProducts();
        updateRating();
        updateCommentsSection();
        updateAddToCart();
        // The click always opens external_url, but the button's layout is visible only for
        // external products, as set in updateAddToCart.
        addToCartBtn.setOnClickListener(this::openExternalUrl);
    }

    private void openExternalUrl(View view) {
        ShopUtils.openUrl(this, product.external_url);
    }

    public final void updateAddToCart() {
        priceHelper.bindProduct(product);
        // Only EXTERNAL products show the button. An empty button_text falls back to the default
        // label string; any other text is shown as given.
        if (product.getType() == ProductType.EXTERNAL) {
            addToCartLyt.setVisibility(View.VISIBLE);
            if (!product.button_text.isEmpty()) {
                addToCartTxt.setText(product.button_text);
            } else {
                addToCartTxt.setText(getString(R.string.external_product_default_btn_txt));
            }
        } else {
            addToCartLyt.setVisibility(View.GONE);
        }
    }

    public final void updateCommentsSection() {
        // A positive rating count shows the "see all" button, labelled with that count, and starts
        // the comment fetch. For example, 5 fills the comments_count_format string with 5. Zero or
        // less shows the prompt to write the first comment instead.
        if (product.rating_count > 0) {
            seeAllCommentsBtn.setText(getResources().getString(R.string.comments_count_format, product.rating_count));
            insertCommentLyt.setVisibility(View.GONE);
            seeAllCommentsBtn.setVisibility(View.VISIBLE);
            commentsListLyt.setVisibility(View.VISIBLE);
            loadComments();
        } else {
            insertCommentLyt.setVisibility(View.VISIBLE);
            seeAllCommentsBtn.setVisibility(View.GONE);
            commentsListLyt.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter is attached before the request so the list has a data source; the list stays
     * hidden behind the progress bar until the request succeeds.
     */
    public final void loadComments() {
        commentsProgress.setVisibility(View.VISIBLE);
        commentsRv.setVisibility(View.GONE);
        commentsAdapter = new CommentAdapter(this, comments);
        commentsRv.setAdapter(commentsAdapter);
        GetCommentsParams getCommentsParams = new GetCommentsParams(product.product_id);
        ApiRequests.fetchComments(this, getCommentsParams, new CommentsCallback() {
            @Override
            public void onSuccess(GetCommentsResponse response) {
                // Appends to the shared list rather than replacing it, then notifies the adapter
                // so the rows appear.
                comments.addAll(response.comments);
                commentsAdapter.notifyDataSetChanged();
                commentsProgress.setVisibility(View.GONE);
                commentsRv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                // On failure the progress bar goes away, but the list stays hidden, so the section
                // shows nothing beyond the error toast.
                commentsProgress.setVisibility(View.GONE);
                ToastUtils.showErrorToast(GroupedProductDetailActivity.this);
            }
        });
    }

    public final void updateRating() {
        // average_rating is a string and must hold a decimal number such as "4.50", which becomes
        // 4.5f; Float.parseFloat throws NumberFormatException for any other text.
        ratingBar.setRating(Float.parseFloat(product.average_rating));
        rateCountTv.setText(getResources().getString(R.string.rate_count_format, product.rating_count));
    }

    public final void setupGroupedProducts() {
        // Grouped products replace the loading bar with a list of grouped_products, and tapping an
        // item opens that product's own detail screen. Every other type hides the whole group
        // section.
        if (product.getType() == ProductType.GROUPED) {
            relatedProgress.setVisibility(View.GONE);
            groupProductsRv.setVisibility(View.VISIBLE);
            groupedAdapter = new ProductListAdapter(GroupedProductDetailActivity.this, product.grouped_products);
            groupProductsRv.setAdapter(groupedAdapter);
            groupedAdapter.setOnProductClickListener(item -> openProduct(item));
        } else {
            groupProductsLyt.setVisibility(View.GONE);
        }

    }

    private void openProduct(Product product) {
        ShopUtils.openProductDetail(GroupedProductDetailActivity.this, product, null);
    }

    public final void showSaleBadge() {
        // Only ever turns the badge on; for products not on sale the badge keeps whatever
        // visibility the layout gives it.
        if (product.on_sale) {
            offerLyt.setVisibility(View.VISIBLE);
        }
    }

    public final void setupSlider() {
        // Each ProductImage src is wrapped in an Image inside a BaseBanner, so a product with 3
        // images gives 3 slides. Auto-cycling starts once the filled adapter is attached.
        sliderAdapter = new BannerSliderAdapter(this, banners, ImageView.ScaleType.FIT_CENTER);
        for (ProductImage image : product.images) {
            BaseBanner sliderItem = new BaseBanner();
            Image bannerImage = new Image();
            bannerImage.url = image.src;
            sliderItem.image = bannerImage;
            banners.add(sliderItem);
        }
        sliderView.setSliderAdapter(sliderAdapter);
        sliderView.startAutoCycle();
    }

    public final void checkWishlist() {
        // Logged-out users get no request, so the heart keeps its layout icon and isFavorite stays
        // false.
        if (authHelper.isLoggedIn()) {
            showFavLoading();
            // This request only reads the current wishlist state; the status in the response
            // sets the icon.
            ApiRequests.checkWishList(this, product.product_id, new WishlistCallback() {
                @Override
                public void onSuccess(ModifyWishListResponse response) {
                    showFavButton();
                    // Any status other than 1 leaves the empty icon and isFavorite false.
                    if (response.status == 1) {//filled
                        setFavoriteFilled();
                    }
                }

                @Override
                public void onForbidden() {
                    showFavButton();
                    ToastUtils.showSignInAgainToast(GroupedProductDetailActivity.this);
                    ShopUtils.logout(GroupedProductDetailActivity.this);
                }

                @Override
                public void onError() {
                    showFavButton();
                    ToastUtils.showErrorToast(GroupedProductDetailActivity.this);
                }
            });
        }
    }

    /**
     * When logged in, isFavorite picks the request: false adds the product, true removes it. When
     * logged out, only a toast is shown.
     */
    public void onFavBtnClick(View view) {
        if (authHelper.isLoggedIn()) {
            if (!isFavorite) {
                addToWishlist();
            } else {
                removeFromWishlist();
            }
        } else {
            ToastUtils.showToast(this, getResources().getString(R.string.please_login_to_your_account_first));
        }

    }

    public final void removeFromWishlist() {
        // Hiding the heart while the request runs stops a second tap until a callback calls
        // showFavButton again.
        showFavLoading();
        ApiRequests.removeFromWishList(this, product.product_id, new WishlistCallback() {
            @Override
            public void onSuccess(ModifyWishListResponse response) {
                showFavButton();
                // The server's notice is toasted on every success, but the icon and flag change
                // only when the status is 1.
                ToastUtils.showToast(GroupedProductDetailActivity.this, response.notice);
                if (response.status == 1) {//successfully removed
                    setFavoriteEmpty();
                }
            }

            @Override
            public void onForbidden() {
                showFavButton();
                ToastUtils.showSignInAgainToast(GroupedProductDetailActivity.this);
                ShopUtils.logout(GroupedProductDetailActivity.this);
            }

            @Override
            public void onError() {
                showFavButton();
                ToastUtils.showErrorToast(GroupedProductDetailActivity.this);
            }
        });
    }

    public final void addToWishlist() {
        showFavLoading();
        // Adding sends a ModifyWishListData body through modifyWishList, while removing passes
        // only the product id to removeFromWishList.
        ModifyWishListData data = new ModifyWishListData(product.product_id);
        ApiRequests.modifyWishList(this, data, new WishlistCallback() {
            @Override
            public void onSuccess(ModifyWishListResponse response) {
                showFavButton();
                ToastUtils.showToast(GroupedProductDetailActivity.this, response.notice);
                if (response.status == 1) {////successfully added
                    setFavoriteFilled();
                }
            }

            @Override
            public void onForbidden() {
                showFavButton();
                ToastUtils.showSignInAgainToast(GroupedProductDetailActivity.this);
                ShopUtils.logout(GroupedProductDetailActivity.this);
            }

            @Override
            public void onError() {
                showFavButton();
                ToastUtils.showErrorToast(GroupedProductDetailActivity.this);
            }
        });
    }

    public final void setFavoriteFilled() {
        favButton.setImageResource(R.drawable.ic_baseline_favorite_24);
        isFavorite = true;
    }

    public final void setFavoriteEmpty() {
        favButton.setImageResource(R.drawable.ic_baseline_favorite_border_24);
        isFavorite = false;
    }

    /**
     * Paired with showFavButton: every callback branch of the three wishlist requests restores the
     * button, so the spinner never stays up after a reply.
     */
    public final void showFavLoading() {
        favProgress.setVisibility(View.VISIBLE);
        favButton.setVisibility(View.GONE);
    }

    public final void showFavButton() {
        favProgress.setVisibility(View.GONE);
        favButton.setVisibility(View.VISIBLE);
    }


    public final void showContent() {
        loadingProgress.setVisibility(View.GONE);
        contentViews.setVisibility(View.VISIBLE);
    }

    public void onExpandDescriptionClick(View view) {
        // A max of 3 lines marks the collapsed state. Expanding drops the ellipsis and lifts the
        // limit to Integer.MAX_VALUE; collapsing restores both and swaps the arrow icon.
        if (descTv.getMaxLines() == 3) {
            descTv.setEllipsize(null);
            descTv.setMaxLines(Integer.MAX_VALUE);
            expandDescBtn.setImageResource(R.drawable.ic_baseline_keyboard_arrow_up_24);
        } else {
            descTv.setEllipsize(TextUtils.TruncateAt.END);
            descTv.setMaxLines(3);
            expandDescBtn.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down_24);
        }
        // Animates the "maxLines" property toward the value just set, over 200 ms.
        ObjectAnimator animation = ObjectAnimator.ofInt(descTv, "maxLines", descTv.getMaxLines());
        animation.setDuration(200).start();
    }

    public void onActionBackClick(View view) {
        finish();
    }

    /**
     * Only logged-in users reach the comment form, which receives the same product under the same
     * "product" key.
     */
    public void onInsertCommentBtnClick(View view) {
        if (authHelper.isLoggedIn()) {
            Intent intent = new Intent(GroupedProductDetailActivity.this, AddCommentActivity.class);
            intent.putExtra("product", product);
            startActivity(intent);
        } else {
            ToastUtils.showToast(this, getResources().getString(R.string.please_login_to_your_account_first));
        }

    }

    public void onCartClick(View v) {
        ((App) getApplication()).setOpenCartTab(true);
        // The cart-tab flag is set on the App before the start. CLEAR_TOP with SINGLE_TOP reuses
        // an existing MainActivity in the task and removes the activities above it, this screen
        // included.
        Intent intent = new Intent(GroupedProductDetailActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void onShareClick(View view) {
        // Shares the product's permalink as plain text.
        ShopUtils.shareText(this, product.permalink);
    }
}

/*
 * Shows one store product and lets the user act on it. onCreate either takes a serialized Product
 * from the intent extras or fetches one by id, then populateProduct fills the views and runs the
 * setup steps: images, wishlist state, related products, variations, comments, rating, attributes
 * and cart state. Several fields are shared across these steps and the network callbacks: product,
 * selectedVariation, emptyPriceShown and isFavorite. bindViews must run before anything touches a
 * view. productPriceHelper must exist before updateCartState runs. The cart button either adds to
 * a server or local cart, or runs the configured empty-price action when emptyPriceShown is true.
 */
package com.ixmera.android.digikalatheme.views.activities;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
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

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.application.App;
import com.ixmera.android.digikalatheme.models.BaseBanner;
import com.ixmera.android.digikalatheme.models.Comment;
import com.ixmera.android.digikalatheme.models.Image;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.models.ProductImage;
import com.ixmera.android.digikalatheme.models.Variation;
import com.ixmera.android.digikalatheme.network.networkModels.AddCartItemRequest;
import com.ixmera.android.digikalatheme.network.networkModels.AppOptions;
import com.ixmera.android.digikalatheme.network.networkModels.GetCommentsParams;
import com.ixmera.android.digikalatheme.network.networkModels.GetCommentsResponse;
import com.ixmera.android.digikalatheme.network.networkModels.GetProductsParams;
import com.ixmera.android.digikalatheme.network.networkModels.GetProductsResponse;
import com.ixmera.android.digikalatheme.network.networkModels.ModifyCartResponse;
import com.ixmera.android.digikalatheme.network.networkModels.ModifyWishListData;
import com.ixmera.android.digikalatheme.network.networkModels.ModifyWishListResponse;
import com.ixmera.android.digikalatheme.views.base.BaseActivity;
import com.smarteist.autoimageslider.SliderView;

import app.ui.adapters.AttributeAdapter;
import app.ui.adapters.BannerSliderAdapter;
import app.ui.adapters.CommentAdapter;
import app.ui.adapters.ProductListAdapter;
import app.ui.adapters.VariationAttributesAdapter;
import app.cart.CartManager;
import app.cart.ProductPriceViews;
import app.cart.ToastUtils;
import app.network.ApiRequests;
import app.network.api.callbacks.ModifyCartCallback;
import app.network.api.callbacks.CommentsCallback;
import app.network.api.callbacks.ProductsCallback;
import app.network.api.callbacks.WishlistCallback;
import app.product.types.ActionType;
import app.product.types.ProductType;
import app.ui.HtmlImageGetter;
import app.ui.SessionManager;
import app.ui.ShopUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * View fields are public and stay null until bindViews assigns them, so every setup and click
 * method depends on onCreate having called bindViews first.
 */
public class ProductDetailActivity extends BaseActivity {

    public TextView productNameTv;
    public SliderView productSlider;
    public RecyclerView groupProductsRv, attributesRv, commentsRv,variationsRv;
    public CommentAdapter commentsAdapter;
    public AttributeAdapter attributesAdapter;
    public VariationAttributesAdapter variationsAdapter;
    public ImageButton favBtn,expandDescBtn;
    public LinearLayout insertCommentLayout,addToCartLayout;
    public RelativeLayout addToCartBtn, commentsListLayout,priceSectionLayout,offerLayout;
    public RelativeLayout contentViews,discountLayout;
    public TextView priceTv,brandNameTv;
    public TextView regularPriceTv,discountTv;
    public MaterialRatingBar ratingBar;
    public TextView rateCountTv;
    public Button seeAllCommentsBtn;
    /**
     * Assigned in onCreate from the extras, or later in loadProduct's success callback; every
     * setup method dereferences it, so none of them may run before it is set.
     */
    public Product product;
    public ProgressBar favProgress, relatedProgress, commentsProgress,loadingProgress,buttonProgress;
    public SessionManager session;
    /**
     * Filled only by loadComments' success callback, which then notifies the adapter it was handed
     * to.
     */
    public List<Comment> comments = new ArrayList<>();
    /**
     * Filled only by setupRelated's success callback, which then notifies relatedAdapter.
     */
    public List<Product> relatedProducts = new ArrayList<>();
    public ProductListAdapter relatedAdapter;
    public BannerSliderAdapter bannerAdapter;
    public CardView addToCartCard;
    public TextView textAddToCart;
    public ProductPriceViews productPriceHelper;
    /**
     * Built in setupBanners from product.images, one entry per image, after bannerAdapter has been
     * constructed over it.
     */
    public List<BaseBanner> banners = new ArrayList<>();
    public AppOptions appOptions;
    /**
     * Null means no complete variation is chosen; setVariation sets it, clearVariation resets it,
     * and both updateCartState and addToCart read it.
     */
    public Variation selectedVariation;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        selectedVariation = null;

        session = new SessionManager(this);
        // Read later by showEmptyPrice and openEmptyPriceAction, which use its empty-price text
        // and action data.
        appOptions = ((App) getApplication()).getAppOptions();


        // Views are bound before the product is resolved, because populateProduct, possibly called
        // immediately below, writes to them.
        bindViews();
        //try resolve product
        product = (Product) getIntent().getExtras().getSerializable("product");
        if (product == null) {
            //no product found ,so load with id
            loadProduct(getIntent().getExtras().getString("productId"));
        } else {
            //we have product instance
            populateProduct();
        }
    }

    /**
     * Looks up every view field by id and wires the review button; the add-to-cart listener is
     * wired later in populateProduct, once a product exists.
     */
    public final void bindViews() {
        favProgress =  findViewById(R.id.action_fav_pb);
        brandNameTv = findViewById(R.id.brand_name_tv);
        productNameTv = findViewById(R.id.product_name_tv);
        productSlider = findViewById(R.id.product_slider);
        groupProductsRv = findViewById(R.id.groupProductsRv);
        attributesRv = findViewById(R.id.product_attribute_rv);
        LinearLayout reviewBtn = findViewById(R.id.product_review_btn);
        // The review button only needs the activity, so it can be wired before the product is
        // known.
        reviewBtn.setOnClickListener(view -> openProductReview(view));
        RecyclerView catRv = findViewById(R.id.cat_rv);
        commentsRv = findViewById(R.id.comments_rv);
        seeAllCommentsBtn = findViewById(R.id.cmSeeAllBtn);

        addToCartBtn = findViewById(R.id.add_to_cart_btn);
        priceTv = findViewById(R.id.price_tv);
        favBtn = findViewById(R.id.action_fav_btn);
        ratingBar = findViewById(R.id.product_rate_bar);
        rateCountTv = findViewById(R.id.rate_count_tv);
        insertCommentLayout = findViewById(R.id.insert_cm_lyt);
        commentsProgress = findViewById(R.id.comments_pb);
        commentsListLayout = findViewById(R.id.cmListLyt);
        relatedProgress = findViewById(R.id.relatedPb);
        variationsRv = findViewById(R.id.variationsRv);
        offerLayout = findViewById(R.id.offer_lyt);
        addToCartLayout = findViewById(R.id.add_to_cart_lyt);
        discountLayout = findViewById(R.id.discount_lyt);
        discountTv = findViewById(R.id.product_discount_tv);
        regularPriceTv = findViewById(R.id.regular_price_tv);
        productDescTv = findViewById(R.id.product_desc);
        expandDescBtn = findViewById(R.id.expandDescBtn);
        contentViews = findViewById(R.id.content_views);
        loadingProgress = findViewById(R.id.loadingPb);
        textAddToCart = findViewById(R.id.add_to_cart_txt);
        buttonProgress = findViewById(R.id.button_progress);
        addToCartCard = findViewById(R.id.add_to_cart_btn_card_lyt);
        priceSectionLayout = findViewById(R.id.price_section_lyt);
    }


    /**
     * Fills the screen from the current product; it first swaps the loading spinner for the
     * content. The setup calls below are ordered so that updateCartState runs last and has the
     * final say over the cart layout's visibility.
     */
    public final void populateProduct() {
        hideContentLoading();
        // Only the first brand's name is shown; a null or empty brand list hides the label
        // entirely.
        if(product.brands != null && product.brands.size() > 0){
            brandNameTv.setText(product.brands.get(0).name);
        } else{
            brandNameTv.setVisibility(View.GONE);
        }
        productNameTv.setText(product.name);
        //create product description
        Html.ImageGetter imgGetter = new HtmlImageGetter(productDescTv);
        // The description is HTML, and HtmlImageGetter resolves its image tags into the same
        // TextView. API 24 and above need the overload that takes flags, with
        // FROM_HTML_MODE_LEGACY; older devices use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            productDescTv.setText(Html.fromHtml(product.description, Html.FROM_HTML_MODE_LEGACY, imgGetter, null));
        } else {
            productDescTv.setText(Html.fromHtml(product.description, imgGetter, null));
        }
        // Created here, before updateCartState below, because that method calls bindProduct or
        // bindVariation on it.
        productPriceHelper = new ProductPriceViews(this);
        productPriceHelper.bindViewsWithLayout(discountTv, regularPriceTv, priceTv, discountLayout);
        // Runs after the helper binds its views, so the offer badge appears alongside the price
        // views.
        updateSaleVisibility();

        setupBanners();
        checkWishlist();
        setupRelated();
        setupVariations();
        setupCommentsSection();
        setupRating();
        setupAttributes();
        // Runs after setupVariations so its visibility choice for addToCartLayout overrides the
        // GONE that setupVariations set. For example, a simple product with a price ends with the
        // layout VISIBLE.
        updateCartState();

        // Wired after updateCartState so emptyPriceShown already reflects the current price when
        // the first tap arrives.
        addToCartBtn.setOnClickListener(view -> onCartButtonClick(view));
    }

    @SuppressLint("SetTextI18n")
    private void onCartButtonClick(View view) {
        if(emptyPriceShown){
            openEmptyPriceAction();
        } else{
            addToCart();
        }
    }

    /**
     * Only ever sets VISIBLE; when on_sale is false, the offer layout keeps whatever visibility it
     * already had.
     */
    public final void updateSaleVisibility() {
        if (product.on_sale)
            offerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps each ProductImage in a BaseBanner that carries only the image URL, appends it to
     * banners, then attaches the adapter and starts auto-cycling.
     */
    public final void setupBanners() {
        bannerAdapter = new BannerSliderAdapter(this, banners, ImageView.ScaleType.FIT_CENTER);
        //setup banners
        for (ProductImage productImage : product.images) {
            BaseBanner sliderItem = new BaseBanner();
            Image image = new Image();
            image.url = productImage.src;
            sliderItem.image = image;
            banners.add(sliderItem);
        }
        productSlider.setSliderAdapter(bannerAdapter);
        productSlider.startAutoCycle();

        // Any banner tap opens the full-screen slider.
        bannerAdapter.setClickListener(banner -> openImageSlider(banner));
    }

    /**
     * The tapped banner is not used; the slider activity receives the product's whole image list.
     */
    private void openImageSlider(BaseBanner baseBanner) {
        Intent i = new Intent(this, ProductImageSliderActivity.class);
        // putExtra needs a Serializable, and the field's declared List type is not one, hence the
        // cast.
        i.putExtra("productImages", (Serializable) product.images);
        startActivity(i);
    }

    /**
     * Runs only for logged-in users. The heart is swapped for a spinner until the server answers,
     * and only a status of 1 marks the product as favorited. Any other status leaves the button in
     * its default unfavorited state.
     */
    public final void checkWishlist() {
        if (session.isLoggedIn()) {
            showFavLoading();
            ApiRequests.checkWishList(this, product.product_id, new WishlistCallback() {
                @Override
                public void onSuccess(ModifyWishListResponse wishListResponse) {
                    hideFavLoading();
                    if (wishListResponse.status == 1) {
                        //favorited
                        showFavorited();
                    }
                }

                @Override
                public void onForbidden() {
                    hideFavLoading();
                    // A forbidden reply means the session is no longer accepted, so the user is
                    // told to sign in again and is logged out locally.
                    ToastUtils.showSignInAgainToast(ProductDetailActivity.this);
                    ShopUtils.logout(ProductDetailActivity.this);
                }

                @Override
                public void onError() {
                    hideFavLoading();
                    ToastUtils.showErrorToast(ProductDetailActivity.this);
                }
            });
        }
    }

    /**
     * A non-null variations list marks a variable product. The plain cart layout is hidden, and
     * the variation picker is shown with the product-level price text. Picker events feed back
     * through setVariation and clearVariation.
     */
    public final void setupVariations() {
        if (product.variations != null) {
            //this is variable product.hide add to cart and show variations
            addToCartLayout.setVisibility(View.GONE);
            // The adapter gets both the attributes and the variations, so it can match attribute
            // choices against the variations.
            variationsAdapter = new VariationAttributesAdapter(this, product.attributes, product.variations);
            variationsRv.setAdapter(variationsAdapter);
            variationsRv.setHasFixedSize(true);
            variationsRv.setVisibility(View.VISIBLE);
            // Shows ShopUtils' formatted product price while no variation is chosen; bindVariation
            // later takes over the price views once one is picked.
            priceTv.setText(ShopUtils.formatProductPrice(this, product));
            // Fires when the picker's current choices identify a variation; the reset listener
            // below fires when the selection is cleared.
            variationsAdapter.setOnVariationFoundListener(variation -> onVariationSelected(variation));
            variationsAdapter.setOnSelectionResetListener(() -> clearVariation());
        }
    }

    /**
     * Forwards to setVariation.
     */
    private void onVariationSelected(Variation variation) {
        setVariation(variation);
    }

    /**
     * Dropping the selection hides the cart layout again for a VARIABLE product, through
     * updateCartState.
     */
    private void clearVariation() {
        selectedVariation = null;
        updateCartState();
    }

    /**
     * Stores the variation before refreshing, because updateCartState reads selectedVariation to
     * decide which prices to bind.
     */
    public final void setVariation(Variation variation) {
        selectedVariation = variation;
        updateCartState();
    }

    @SuppressLint("SetTextI18n")
    public final void updateCartState() {
        if (product.in_stock) {
            if (selectedVariation == null) {
                //no selected variation
                productPriceHelper.bindProduct(product);
                // Decided by getType, not by whether variations is null as in setupVariations.
                if (product.getType() != ProductType.VARIABLE) {
                    //show price information
                    addToCartLayout.setVisibility(View.VISIBLE);
                    // An empty price string means no price is set, which hands the layout to
                    // showEmptyPrice.
                    if (product.price.equals("")) {
                        showEmptyPrice();
                    } else {
                        priceSectionLayout.setVisibility(View.VISIBLE);
                        // Clearing the flag makes later taps add to the cart again.
                        emptyPriceShown = false;
                    }
                } else {
                    //product is variable.hide price layout
                    addToCartLayout.setVisibility(View.GONE);
                }
            } else {
                //variation selected
                productPriceHelper.bindVariation(selectedVariation);
                //show price information

                addToCartLayout.setVisibility(View.VISIBLE);

                // Same empty-price rule as above, applied to the chosen variation's own price.
                if (selectedVariation.price.equals("")) {
                    showEmptyPrice();
                } else {
                    priceSectionLayout.setVisibility(View.VISIBLE);
                    // An earlier variation may have left the empty-price label on the button.
                    textAddToCart.setText(getString(R.string.act_add_to_cart));
                    emptyPriceShown = false;
                }

            }
        } else {
            // Both clickable and enabled are turned off, so taps no longer reach
            // onCartButtonClick.
            addToCartBtn.setClickable(false);
            addToCartBtn.setEnabled(false);
            addToCartCard.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.grey_700)));
            textAddToCart.setText(getString(R.string.no_stock));
            addToCartLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only while showEmptyPrice has replaced the button label with the configured text;
     * onCartButtonClick reads it to choose between the cart and the empty-price action.
     */
    public boolean emptyPriceShown = false;

    /**
     * With no configured text, the whole price section is hidden and emptyPriceShown keeps its
     * previous value. Otherwise the section stays visible, the button shows the configured text,
     * and the flag is set so taps run the configured action.
     */
    public final void showEmptyPrice() {
        if (appOptions.emptyPriceText.equals("")) {
            priceSectionLayout.setVisibility(View.GONE);
        } else {
            priceSectionLayout.setVisibility(View.VISIBLE);
            textAddToCart.setText(appOptions.emptyPriceText);
            emptyPriceShown = true;
        }
    }

    /**
     * Shows a spinner and attaches the adapter to the still-empty list, then requests only the
     * products whose ids are in related_ids. On success, the results are appended and the list
     * replaces the spinner. On error, only a toast is shown.
     */
    public final void setupRelated() {
        relatedProgress.setVisibility(View.VISIBLE);
        groupProductsRv.setVisibility(View.GONE);
        relatedAdapter = new ProductListAdapter(this, relatedProducts);
        groupProductsRv.setAdapter(relatedAdapter);

        GetProductsParams params = new GetProductsParams();
        // Limits the product query to the ids listed in related_ids.
        params.setIncludeIds(product.related_ids);
        ApiRequests.fetchProducts(this, params, new ProductsCallback() {
            @Override
            public void onSuccess(GetProductsResponse response) {
                relatedProducts.addAll(response.products);
                relatedAdapter.notifyDataSetChanged();
                relatedProgress.setVisibility(View.GONE);
                groupProductsRv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                ToastUtils.showErrorToast(ProductDetailActivity.this);
            }
        });

        // A tapped related product opens its own detail screen.
        relatedAdapter.setOnProductClickListener(relatedProduct -> openProductDetail(relatedProduct));
    }

    /**
     * The parameter shadows the field: it is the tapped related product, not the one on this
     * screen.
     */
    private void openProductDetail(Product product) {
        ShopUtils.openProductDetail(this, product, "");
    }

    /**
     * Shows a spinner in place of the heart button while a wishlist request runs; hideFavLoading
     * restores the button.
     */
    public final void showFavLoading() {
        favProgress.setVisibility(View.VISIBLE);
        favBtn.setVisibility(View.GONE);
    }

    public final void hideFavLoading() {
        favProgress.setVisibility(View.GONE);
        favBtn.setVisibility(View.VISIBLE);
    }

    public final void setupRating() {
        // average_rating is a string and is parsed to a float for the bar; rating_count fills the
        // rate_count_format string.
        ratingBar.setRating(Float.parseFloat(product.average_rating));
        rateCountTv.setText(getResources().getString(R.string.rate_count_format, product.rating_count));
    }

    public final void setupAttributes() {
        // Shows the product's attributes in a fixed-size list.
        attributesAdapter = new AttributeAdapter(this, product.attributes);
        attributesRv.setAdapter(attributesAdapter);
        attributesRv.setHasFixedSize(true);
    }

    /**
     * rating_count decides the section. A count above zero shows the comment list and a "see all"
     * button labelled with that count, and loads comments. Zero shows the insert-comment prompt
     * and sends no request.
     */
    public final void setupCommentsSection() {
        //check to show comments or insert comment section
        if (product.rating_count > 0) {
            //show list
            seeAllCommentsBtn.setText(getResources().getString(R.string.comments_count_format, product.rating_count));
            insertCommentLayout.setVisibility(View.GONE);
            seeAllCommentsBtn.setVisibility(View.VISIBLE);
            commentsListLayout.setVisibility(View.VISIBLE);
            loadComments();
        } else {
            //show insert comment
            insertCommentLayout.setVisibility(View.VISIBLE);
            seeAllCommentsBtn.setVisibility(View.GONE);
            commentsListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches the adapter before the request, then fills the shared comments list when the reply
     * arrives. Tapping any comment opens the full comments screen.
     */
    public final void loadComments() {
        commentsProgress.setVisibility(View.VISIBLE);
        commentsRv.setVisibility(View.GONE);
        commentsAdapter = new CommentAdapter(this, comments);
        commentsRv.setAdapter(commentsAdapter);
        commentsAdapter.setOnCommentClickListener(comment -> openComments());

        // Comments are requested by the product's id.
        GetCommentsParams params = new GetCommentsParams(product.product_id);
        ApiRequests.fetchComments(this, params, new CommentsCallback() {
            @Override
            public void onSuccess(GetCommentsResponse response) {
                comments.addAll(response.comments);
                commentsAdapter.notifyDataSetChanged();
                commentsProgress.setVisibility(View.GONE);
                commentsRv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                // On failure, the spinner is hidden and the list stays hidden.
                commentsProgress.setVisibility(View.GONE);
                ToastUtils.showErrorToast(ProductDetailActivity.this);
            }
        });
    }

    /**
     * Passes null because onSeeCommentsClick does not read its view.
     */
    private void openComments() {
        onSeeCommentsClick(null);
    }

    /**
     * Set only by showFavorited and showUnfavorited; onFavBtnClick reads it to choose between
     * adding and removing.
     */
    public boolean isFavorite = false;

    /**
     * Toggles the wishlist state for logged-in users, based on isFavorite; logged-out users only
     * get a prompt to sign in.
     */
    public void onFavBtnClick(View view) {
        if (session.isLoggedIn()) {
            //we can continue adding this product to favorites
            if (!isFavorite) {
                addToWishlist();
            } else {
                //need to remove this product from list
                removeFromWishlist();
            }
        } else {
            ToastUtils.showToast(this, getResources().getString(R.string.please_login_to_your_account_first));
        }
    }


    /**
     * Sends an add request for this product id. The server's notice is shown whatever the status,
     * but only status 1 flips the heart to filled.
     */
    public final void addToWishlist() {
        showFavLoading();
        ModifyWishListData modifyWishListData = new ModifyWishListData(product.product_id);
        ApiRequests.modifyWishList(this, modifyWishListData, new WishlistCallback() {
            @Override
            public void onSuccess(ModifyWishListResponse wishListResponse) {
                hideFavLoading();
                ToastUtils.showToast(ProductDetailActivity.this, wishListResponse.notice);
                if (wishListResponse.status == 1) {
                    //favorited
                    showFavorited();
                }
            }

            @Override
            public void onForbidden() {
                hideFavLoading();
                ToastUtils.showSignInAgainToast(ProductDetailActivity.this);
                ShopUtils.logout(ProductDetailActivity.this);
            }

            @Override
            public void onError() {
                hideFavLoading();
                ToastUtils.showErrorToast(ProductDetailActivity.this);
            }
        });
    }

    /**
     * Mirrors addToWishlist: the notice is always shown, and only status 1 flips the heart back to
     * its outline.
     */
    public final void removeFromWishlist() {
        showFavLoading();
        ApiRequests.removeFromWishList(this, product.product_id, new WishlistCallback() {
            @Override
            public void onSuccess(ModifyWishListResponse wishListResponse) {
                hideFavLoading();
                ToastUtils.showToast(ProductDetailActivity.this, wishListResponse.notice);
                if (wishListResponse.status == 1) {
                    //removed from favorites
                    showUnfavorited();
                }
            }

            @Override
            public void onForbidden() {
                hideFavLoading();
                ToastUtils.showSignInAgainToast(ProductDetailActivity.this);
                ShopUtils.logout(ProductDetailActivity.this);
            }

            @Override
            public void onError() {
                hideFavLoading();
                ToastUtils.showErrorToast(ProductDetailActivity.this);
            }
        });
    }

    /**
     * Keeps the icon and isFavorite in step, so the next tap removes the product.
     */
    public final void showFavorited() {
        favBtn.setImageResource(R.drawable.ic_baseline_favorite_24);
        isFavorite = true;
    }

    /**
     * Keeps the icon and isFavorite in step, so the next tap adds the product.
     */
    public final void showUnfavorited() {
        favBtn.setImageResource(R.drawable.ic_baseline_favorite_border_24);
        isFavorite = false;
    }

    /**
     * Passes the product to the comments screen under the "product" extra.
     */
    public void onSeeCommentsClick(View view) {
        Intent commentsIntent = new Intent(this, CommentsActivity.class);
        commentsIntent.putExtra("product", product);
        startActivity(commentsIntent);
    }

    /**
     * Adding a comment needs a logged-in session; otherwise only a sign-in prompt is shown.
     */
    public void onInsertCommentBtnClick(View view) {
        if (session.isLoggedIn()) {
            Intent insertCommentIntent = new Intent(this, AddCommentActivity.class);
            insertCommentIntent.putExtra("product", product);
            startActivity(insertCommentIntent);
        } else {
            ToastUtils.showToast(this, getResources().getString(R.string.please_login_to_your_account_first));
        }
    }

    /**
     * Assigned in bindViews and filled with the HTML description in populateProduct.
     */
    public TextView productDescTv;

    /**
     * Toggles on the current maxLines. Exactly 3 means collapsed, so it expands to
     * Integer.MAX_VALUE with no ellipsis and an up arrow. Any other value, including the expanded
     * one, collapses it back to 3 lines with an end ellipsis and a down arrow.
     */
    public void onExpandDescriptionClick(View view) {
        final int collapsedMaxLines = 3;
        final int duration = 200;

        if (productDescTv.getMaxLines() == collapsedMaxLines) {
            //expand the text view
            productDescTv.setEllipsize(null);
            productDescTv.setMaxLines(Integer.MAX_VALUE);
            expandDescBtn.setImageResource(R.drawable.ic_baseline_keyboard_arrow_up_24);

        } else {
            //collapse the text view
            productDescTv.setEllipsize(TextUtils.TruncateAt.END);
            productDescTv.setMaxLines(collapsedMaxLines);
            expandDescBtn.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down_24);
        }

        // ObjectAnimator with a single value animates the "maxLines" property over 200 ms to the
        // limit just set above.
        ObjectAnimator animation = ObjectAnimator.ofInt(productDescTv, "maxLines", productDescTv.getMaxLines());
        animation.setDuration(duration).start();
    }

    /**
     * Hides the content behind a spinner and fetches the product by id. On success, the first
     * returned product becomes the screen's product and populateProduct removes the spinner. On
     * error, only a toast is shown.
     */
    public final void loadProduct(String productId) {
        showContentLoading();
        ApiRequests.fetchProduct(this, productId, new ProductsCallback() {
            @Override
            public void onSuccess(GetProductsResponse response) {
                // Only the first product of the response is used.
                product = response.products.get(0);
                populateProduct();
            }

            @Override
            public void onError() {
                ToastUtils.showErrorToast(ProductDetailActivity.this);
            }
        });
    }

    /**
     * Logged-in users add to the server cart through a request built from the product and the
     * selected variation, which is null for a simple product. The server's message is shown on
     * success. Logged-out users go to CartManager's local cart, which also receives the product's
     * attributes.
     */
    public final void addToCart() {
        if (session.isLoggedIn()) {
            // Locks the button and swaps its label for a spinner, so taps cannot send another
            // request while this one runs; every callback branch unlocks it.
            showCartLoading();
            AddCartItemRequest request = ShopUtils.buildAddToCartRequest(product, selectedVariation);
            ApiRequests.addToCart(this, request, new ModifyCartCallback() {
                @Override
                public void onSuccess(ModifyCartResponse modifyCartResponse) {
                    hideCartLoading();
                    ToastUtils.showToast(ProductDetailActivity.this, modifyCartResponse.message);
                }

                @Override
                public void onError() {
                    hideCartLoading();
                    ToastUtils.showErrorToast(ProductDetailActivity.this);
                }

                @Override
                public void onForbidden() {
                    hideCartLoading();
                    ToastUtils.showSignInAgainToast(ProductDetailActivity.this);
                    ShopUtils.logout(ProductDetailActivity.this);
                }
            });
        } else {
            //not logged in, add this product to the local cart
            CartManager.addToCart(this, product, selectedVariation, product.attributes);
        }
    }

    /**
     * Does nothing when the options carry no empty-price data or its data string is empty.
     * Otherwise the type code picks the action: CALL dials the data as a phone number, and URL
     * opens it as a link. Any other code does nothing.
     */
    public final void openEmptyPriceAction() {
        if(appOptions.emptyPriceData != null){
            int type = appOptions.emptyPriceData.type;
            if(!appOptions.emptyPriceData.data.equals("")){
                //value is not empty
                if(type == ActionType.CALL.getCode()){
                    //open intent to call phone number
                    ShopUtils.dialPhone(this, appOptions.emptyPriceData.data);
                } else if(type == ActionType.URL.getCode()){
                    //open url to website
                    ShopUtils.openUrl(this, appOptions.emptyPriceData.data);
                }
            }
        }
    }

    /**
     * Turning clickable off stops taps while the request runs; hideCartLoading turns it back on.
     */
    public final void showCartLoading() {
        addToCartBtn.setClickable(false);

        buttonProgress.setVisibility(View.VISIBLE);
        textAddToCart.setVisibility(View.GONE);
    }

    public final void hideCartLoading() {
        addToCartBtn.setClickable(true);

        buttonProgress.setVisibility(View.GONE);
        textAddToCart.setVisibility(View.VISIBLE);
    }

    /**
     * Used while the product is fetched by id; hideContentLoading, called at the start of
     * populateProduct, reverses it.
     */
    public final void showContentLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        contentViews.setVisibility(View.GONE);
    }

    public final void hideContentLoading() {
        loadingProgress.setVisibility(View.GONE);
        contentViews.setVisibility(View.VISIBLE);
    }

    /**
     * Closes this screen.
     */
    public void onActionBackClick(View view) {
        finish();
    }

    // The review screen shows its own fixed content, so it takes no extras.
    private void openProductReview(View view) {
        // Opens the review screen with no extras.
        startActivity(new Intent(this, ProductReviewActivity.class));
    }

    /**
     * Passes the product to the spec screen under the "product" extra.
     */
    public void onProductSpecClick(View view) {
        Intent i = new Intent(this, ProductSpecActivity.class);
        i.putExtra("product", product);
        startActivity(i);
    }

    /**
     * The flag is stored on the App before navigating. CLEAR_TOP with SINGLE_TOP returns to an
     * existing MainActivity instance, finishing the activities above it, instead of starting a new
     * copy.
     */
    public void onCartClick(View view) {
        ((App) getApplication()).setOpenCartTab(true);
        Intent backToMainIntent = new Intent(this, MainActivity.class);
        backToMainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(backToMainIntent);
    }

    public void onShareClick(View view) {
        // Shares the product's permalink as plain text.
        ShopUtils.shareText(this, product.permalink);
    }
}

/*
 * Shows a full-screen pager of product images with a strip of thumbnails and keeps the two in
 * step. onCreate reads the image list from the launching intent and binds the views. It then
 * builds the pager before the thumbnail adapter. Both adapters get the same list, so a page index
 * and a thumbnail index name the same image. Turning a page highlights the matching thumbnail, and
 * selectImage moves both widgets to a chosen position.
 */
package com.ixmera.android.digikalatheme.views.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.ProductImage;

import app.ui.adapters.ProductImagePagerAdapter;
import app.ui.adapters.ProductImageAdapter;
import app.theme.shop.core.ui.listeners.SliderImageClickListener;

import java.util.List;

public class ProductImageSliderActivity extends AppCompatActivity {

    public ViewPager imagesPager;
    public AppCompatImageButton closeButton;
    public RecyclerView thumbnailList;
    public List<ProductImage> productImages;
    public ProductImagePagerAdapter pagerAdapter;
    public ProductImageAdapter thumbnailAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_image_slider);

        // The launching intent must carry extras with a serializable list under "productImages".
        // When the intent has no extras, getExtras returns null and this line throws.
        productImages = (List<ProductImage>) getIntent().getExtras().getSerializable("productImages");

        bindViews();

        setupListeners();
    }

    public final void bindViews() {
        imagesPager = findViewById(R.id.images_pager);
        closeButton = findViewById(R.id.close_btn);
        thumbnailList = findViewById(R.id.image_list_rv);
    }

    public final void setupListeners() {
        setupPager();
        setupThumbnails();

        closeButton.setOnClickListener(v -> closeActivity(v));
    }

    public final void setupPager() {
        pagerAdapter = new ProductImagePagerAdapter(this, productImages);
        imagesPager.setAdapter(pagerAdapter);
        imagesPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // The null check covers the gap in setupListeners between setupPager and
            // setupThumbnails, when thumbnailAdapter has not been built yet.
            @Override
            public void onPageSelected(int position) {
                // Highlight the thumbnail of the page now shown
                if (thumbnailAdapter != null)
                    thumbnailAdapter.setSelectedIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public final void setupThumbnails() {
        thumbnailAdapter = new ProductImageAdapter(this, productImages);
        thumbnailList.setAdapter(thumbnailAdapter);
        // The listener is given this activity, so it can reach its public selectImage.
        thumbnailAdapter.setOnImageClickListener(new SliderImageClickListener(this));
    }

    private void closeActivity(View v) {
        finish();
    }

    private void showImageAt(ProductImage image, int position) {
        thumbnailAdapter.setSelectedIndex(position);
        // Moving the pager to a different page also fires onPageSelected, which sets the same
        // thumbnail index a second time.
        imagesPager.setCurrentItem(position);
    }

    /**
     * Public entry point that moves both the thumbnail highlight and the pager to the given
     * position.
     */
    public void selectImage(ProductImage image, int position) {
        showImageAt(image, position);
    }
}

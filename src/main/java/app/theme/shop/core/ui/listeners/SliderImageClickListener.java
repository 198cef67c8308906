/*
 * Connects the image adapter's selection callback to the slider activity. It holds the activity
 * and calls selectImage with the tapped image and its position.
 */
package app.theme.shop.core.ui.listeners;

import com.ixmera.android.digikalatheme.models.ProductImage;
import com.ixmera.android.digikalatheme.views.activities.ProductImageSliderActivity;

import app.ui.adapters.ProductImageAdapter;

/**
 * Moves the full-screen image pager to the thumbnail the user taps.
 */
public class SliderImageClickListener implements ProductImageAdapter.ImageSelectListener {

    /**
     * This field is public and not final, so the target activity can be replaced after
     * construction.
     */
    public ProductImageSliderActivity activity;

    public SliderImageClickListener(ProductImageSliderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageSelected(ProductImage image, int position) {
        // The image and its position are passed on unchanged.
        activity.selectImage(image, position);
    }
}

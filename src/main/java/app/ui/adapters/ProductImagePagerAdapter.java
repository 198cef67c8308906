/*
 * Pages through a product's images in a ViewPager, one page per ProductImage. instantiateItem
 * inflates a page, adds it to the container and returns that same view as the page key;
 * isViewFromObject compares against that key, and destroyItem removes it. Each page uses Glide to
 * load its image's src as a bitmap and sets it on the page's TouchImageView when it is ready.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.ProductImage;
import com.ixmera.android.digikalatheme.utils.TouchImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

public class ProductImagePagerAdapter extends PagerAdapter {

    public List<ProductImage> images;
    public Context context;

    public ProductImagePagerAdapter(Context context, List<ProductImage> imageList) {
        this.images = imageList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The cast requires the page layout's root to be a ConstraintLayout; any other root throws
        // ClassCastException.
        return view == (ConstraintLayout)object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.product_image_pager_item, container, false);
        container.addView(view);

        TouchImageView productImage = view.findViewById(R.id.product_image);

        RequestBuilder<Bitmap> req = Glide.with(context
                ).asBitmap();
        req.load(images.get(position).src
                );
        // The target captures this page's TouchImageView, so each load delivers its bitmap to the
        // page it was started for.
        req.into(new CustomTarget(){
    @Override
    public void onResourceReady(Object resource, Transition transition) {
        Bitmap image = (Bitmap) resource;
        showBitmap(image );
    }

    public void showBitmap(Bitmap image)
    {
        productImage.setImageBitmap(image );
    }
    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
});


        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object passed in is the view that instantiateItem returned, so removing it detaches
        // that page from the container.
        container.removeView((ConstraintLayout)object);
    }


}

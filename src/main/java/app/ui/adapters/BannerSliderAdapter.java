/*
 * Feeds a list of banners into an image slider. The slider asks getCount for the number of slides
 * and inflates one item view per holder. onBindViewHolder loads the banner image with Glide at the
 * scale type given to the constructor. It also wires a tap on the slide's frame to the optional
 * click listener, which receives the banner itself.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.BaseBanner;

import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.List;

/**
 * Slider adapter built on the SliderViewAdapter base; onCreateViewHolder, onBindViewHolder and
 * getCount play the create, bind and count roles for the slider.
 */
public class BannerSliderAdapter extends SliderViewAdapter<BannerSliderAdapter.SliderAdapterVH> {
    public Context context;
    public List<BaseBanner> sliderItems;
    public SliderClickListener clickListener;
    /**
     * Applied to the image on every bind rather than once at creation, so every recycled holder
     * shows the same scaling.
     */
    public ImageView.ScaleType scaleType;

    public BannerSliderAdapter(Context context, List<BaseBanner> sliderItems, ImageView.ScaleType scaleType) {
        this.context = context;
        this.sliderItems = sliderItems;
        this.scaleType = scaleType;
    }

    public void setClickListener(SliderClickListener onSliderClickListener) {
        this.clickListener = onSliderClickListener;
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {

        // Inflated without a parent view, unlike the RecyclerView adapters beside it, which pass
        // the parent with false.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        return new SliderAdapterVH(view);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, int position) {

        final BaseBanner sliderItem = sliderItems.get(position);
        viewHolder.image.setScaleType(scaleType);
        // The placeholder drawable shows while the image loads. Reading the URL throws if a
        // banner's image is null.
        Glide.with(context).load(sliderItem.image.url)
                .placeholder(R.drawable.ic_baseline_image_24)
                .into(viewHolder.image);
        // The lambda closes over this banner, so a tap reports the item bound at that moment. With
        // no listener set, the tap does nothing.
        viewHolder.parentLayout.setOnClickListener(view -> notifySliderClick(sliderItem, view));
    }

    private void notifySliderClick(BaseBanner sliderItem, View view) {
        if (clickListener != null) {
            clickListener.onSliderItemClick(sliderItem);
        }
    }

    @Override
    public int getCount() {
        // The slide count comes straight from the list, so an empty list gives a slider with no
        // slides.
        return sliderItems.size();
    }

    public class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

        public ImageView image;
        public FrameLayout parentLayout;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_view);
            parentLayout = itemView.findViewById(R.id.parent_lyt);
        }
    }

    /**
     * The field is read when a tap happens, so the listener may be set before or after slides are
     * bound.
     */
    public interface SliderClickListener {

        void onSliderItemClick(BaseBanner baseBanner);

    }

}

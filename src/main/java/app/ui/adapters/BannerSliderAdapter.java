package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.BaseBanner;

import d.h.a.f_2;

import java.util.List;

/**
 * Slider adapter built on the f_2 base; w, v and e play the create, bind and count roles for the
 * slider.
 */
public class BannerSliderAdapter extends f_2<BannerSliderAdapter.SliderAdapterVH> {
    public Context context;
    public List<BaseBanner> sliderItems;
    public SliderClickListener clickListener;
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
    public SliderAdapterVH w(ViewGroup parent) {

        // Inflated with a null parent, so layout params from the item's root element are dropped.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        return new SliderAdapterVH(inflate);
    }

    @Override
    public void v(SliderAdapterVH viewHolder, int position) {

        final BaseBanner sliderItem = sliderItems.get(position);
        viewHolder.image.setScaleType(scaleType);
        // The drawable is shown while the banner image loads.
        d.b.a.b_2.t(context).s(sliderItem.image.url).i()
                .T(R.drawable.ic_baseline_image_24)
                .r0(viewHolder.image);
        // A fresh listener is set on every bind so a recycled view reports the banner now at its
        // position.
        viewHolder.parentLayout.setOnClickListener(view -> notifySliderClick(sliderItem, view));
    }

    private void notifySliderClick(BaseBanner sliderItem, View view) {
        if (clickListener != null) {
            clickListener.onSliderItemClick(sliderItem);
        }
    }

    @Override
    public int e() {
        return sliderItems.size();
    }

    public class SliderAdapterVH extends f_2.b_2 {

        public ImageView image;
        public FrameLayout parentLayout;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_view);
            parentLayout = itemView.findViewById(R.id.parent_lyt);
        }
    }

    public interface SliderClickListener {

        void onSliderItemClick(BaseBanner baseBanner);

    }

}

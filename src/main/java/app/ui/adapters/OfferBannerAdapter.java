/*
 * Shows a list of banners as clickable images in a RecyclerView, using one row layout for every
 * item. onCreateViewHolder inflates that layout into an OfferHolder, and onBindViewHolder loads
 * the banner's image URL into it with Glide and attaches a click handler. A click forwards the
 * banner to the SliderClickListener given through setOnOfferClickListener. The listener is read at
 * click time, so it can be set before or after binding.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.BaseBanner;

import java.util.List;

public class OfferBannerAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<BaseBanner> banners;
    /**
     * Stays null until setOnOfferClickListener is called, and clicks are dropped while it is null.
     */
    private BannerSliderAdapter.SliderClickListener offerClickListener;

    public OfferBannerAdapter(Context context, List<BaseBanner> banners) {
        this.context = context;
        this.banners = banners;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createOfferHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createOfferHolder is the only holder factory and always returns
        // an OfferHolder.
        bindOffer((OfferHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // The count follows the list reference stored by the constructor, so changes to that list
        // show only after the adapter is notified.
        return banners.size();
    }

    private void bindOffer(OfferHolder holder, int position) {

        BaseBanner offerItem = banners.get(position);

        Glide.with(context)
                .load(offerItem.image.url)
                .into(holder.offerImage);

        // The handler is set again on every bind so a recycled holder reports the banner now at
        // its position, not the one it showed before.
        holder.parentLayout.setOnClickListener(view -> notifyOfferClick(offerItem, view));

    }

    private void notifyOfferClick(BaseBanner offerItem, View view) {
        if (offerClickListener != null)
            offerClickListener.onSliderItemClick(offerItem);
    }

    private OfferHolder createOfferHolder(ViewGroup parent) {

        // attachToRoot is false because RecyclerView adds the row view to itself.
        return new OfferHolder(LayoutInflater.from(context)
                .inflate(R.layout.sub_cat_offers_item_layout, parent, false)
        );
    }

    public void setOnOfferClickListener(BannerSliderAdapter.SliderClickListener onOfferClickListener) {
        this.offerClickListener = onOfferClickListener;
    }

    public class OfferHolder extends RecyclerView.ViewHolder {

        private ImageView offerImage;
        private LinearLayout parentLayout;

        public OfferHolder(View itemView) {
            super(itemView);
            offerImage = itemView.findViewById(R.id.offer_img);
            parentLayout = itemView.findViewById(R.id.parent_lyt);
        }
    }
}

/*
 * Displays special banner items as cards, each with a title and an image button that loads the
 * banner image with Glide. Tapping the image button hands the BaseBanner to the optional listener.
 * Unlike the other adapters here, the list is not given in the constructor. It is set later
 * through setSpecialItems, which replaces it and redraws every card.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.BaseBanner;

import java.util.List;

public class SpecialItemsAdapter extends RecyclerView.Adapter<SpecialItemsAdapter.SpecialItemViewHolder> {

    public Context context;
    public SpecialItemClickListener clickListener;
    /**
     * Stays null until setSpecialItems runs, and getItemCount and binding read it without a check.
     * The list must therefore be set before the adapter is attached to a RecyclerView.
     */
    public List<BaseBanner> specialItems;

    public SpecialItemsAdapter(Context context) {
        this.context = context;
    }

    public void setClickListener(SpecialItemClickListener onSpecialItemClickListener) {
        this.clickListener = onSpecialItemClickListener;
    }

    public SpecialItemViewHolder createViewHolder(ViewGroup parent) {
        View specialCard = LayoutInflater.from(context).inflate(R.layout.special_item_layout, parent, false);
        return new SpecialItemViewHolder(specialCard);
    }

    public void bindSpecialItem(SpecialItemViewHolder holder, int position) {
        final BaseBanner specialItem = specialItems.get(position);
        holder.title.setText(specialItem.name);
        // Reading the URL throws if a banner's image is null.
        Glide.with(context).load(specialItem.image.url).into(holder.imageButton);
        // The listener field is read when the tap happens, so it may be set after cards are bound.
        holder.imageButton.setOnClickListener(view -> notifySpecialItemClick(specialItem, view));
    }

    private void notifySpecialItemClick(final BaseBanner specialItem, View view) {
        if (clickListener != null) {
            clickListener.onSpecialItemClick(specialItem);
        }
    }

    @Override
    public int getItemCount() {
        return specialItems.size();
    }

    /**
     * The list is kept by reference, not copied. notifyDataSetChanged rebinds every card because
     * no finer change information is available.
     */
    public void setSpecialItems(List<BaseBanner> specialListItems) {
        this.specialItems = specialListItems;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SpecialItemViewHolder holder, int position) {
        bindSpecialItem(holder, position);
    }

    @Override
    public SpecialItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    public interface SpecialItemClickListener {
        void onSpecialItemClick(BaseBanner specialItem);
    }

    public class SpecialItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageButton imageButton;

        public SpecialItemViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.titleTv);
            imageButton = itemView.findViewById(R.id.image_btn);
        }
    }
}

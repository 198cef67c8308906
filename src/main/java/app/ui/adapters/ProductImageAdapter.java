/*
 * Shows product image thumbnails, loading each from its src with Glide. Only the row at
 * selectedIndex shows the selection overlay. A click reports the image and its bind-time position
 * to an optional listener, but does not move the highlight. The caller has to pass the new index
 * to setSelectedIndex for the highlight to change.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.ProductImage;

import java.util.List;

public class ProductImageAdapter extends RecyclerView.Adapter<ProductImageAdapter.ProductImageViewHolder> {

    public Context context;
    public List<ProductImage> images;
    public ImageSelectListener imageClickListener;
    /**
     * Starts at 0, so the first image is highlighted at first. An index outside the list, such as
     * -1, highlights no row.
     */
    public int selectedIndex = 0;

    public ProductImageAdapter(Context context, List<ProductImage> images) {
        this.context = context;
        this.images = images;
    }

    public void setOnImageClickListener(ImageSelectListener listener) {
        this.imageClickListener = listener;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        // Rebinds every row, so moving from 0 to 2 hides the overlay on row 0 and shows it on row
        // 2.
        notifyDataSetChanged();
    }

    @Override
    public ProductImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductImageViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.image_list_scroller_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ProductImageViewHolder holder, int position) {
        final ProductImage productImage = images.get(position);

        Glide.with(context)
                .load(productImage.src)
                .into(holder.imageView);

        // Both branches set the visibility because holders are recycled, and a stale overlay would
        // otherwise stay on a reused row.
        if (position == selectedIndex) {
            holder.selectionView.setVisibility(View.VISIBLE);
        } else {
            holder.selectionView.setVisibility(View.GONE);
        }

        // The position is captured at bind time and passed on as is, so it is correct only while
        // the list is unchanged since this bind.
        holder.parentLayout.setOnClickListener(v -> onImageClicked(productImage, position, v));
    }

    private void onImageClicked(ProductImage image, int position, View v) {
        if (imageClickListener != null) {
            // A null listener turns the click into a no-op, and the field is read at click time.
            imageClickListener.onImageSelected(image, position);
        }
    }

    @Override
    public int getItemCount() {
        // The row count tracks the caller's list directly.
        return images.size();
    }

    public class ProductImageViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout parentLayout;
        public AppCompatImageView imageView, selectionView;

        public ProductImageViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.product_image);
            selectionView = itemView.findViewById(R.id.selection_lyt);
            parentLayout = itemView.findViewById(R.id.parent_lyt);
        }
    }

    public interface ImageSelectListener {
        void onImageSelected(ProductImage image, int position);
    }
}

package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.ProductImage;

import app.shop.client.core.screens.product.OnImageSelectedListener;
import d.b.a.b_2;

import java.util.List;

/**
 * Image strip in which the row at selectedIndex shows a selection overlay.
 */
public class ProductImageAdapter extends RecyclerView.g_2<ProductImageAdapter.ProductImageViewHolder> {

    public Context context;
    public List<ProductImage> images;
    public ImageSelectListener imageClickListener;
    public int selectedIndex = 0;

    public ProductImageAdapter(Context context, List<ProductImage> images) {
        this.context = context;
        this.images = images;
    }

    public void setOnImageClickListener(ImageSelectListener listener) {
        this.imageClickListener = listener;
    }

    /**
     * Refreshes the whole list, so both the old and the new selected rows are redrawn.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        j();
    }

    @Override
    public ProductImageViewHolder r(ViewGroup parent, int viewType) {
        return new ProductImageViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.image_list_scroller_item_layout, parent, false));
    }

    @Override
    public void p(ProductImageViewHolder holder, int position) {
        final ProductImage productImage = images.get(position);

        b_2.t(context)
                .s(productImage.src)
                .r0(holder.imageView);

        // Visibility is set on both branches because holders are reused; otherwise a recycled row
        // could keep an old overlay.
        if (position == selectedIndex) {
            holder.selectionView.setVisibility(View.VISIBLE);
        } else {
            holder.selectionView.setVisibility(View.GONE);
        }

        // The captured position is the one at bind time and can be stale if the list changes
        // without a rebind.
        holder.parentLayout.setOnClickListener(v -> onImageClicked(productImage, position, v));
    }

    /**
     * The listener must also implement OnImageSelectedListener, or the cast throws on click.
     */
    private void onImageClicked(ProductImage image, int position, View v) {
        if (imageClickListener != null) {
            ((OnImageSelectedListener) imageClickListener).onImageSelected(image, position);
        }
    }

    @Override
    public int e() {
        return images.size();
    }

    public class ProductImageViewHolder extends RecyclerView.d0 {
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

    }
}

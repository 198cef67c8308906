package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Brand;


import java.util.List;

public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.BrandViewHolder> {
    public BrandClickListener listener;
    public Context context;
    public List<Brand> brands;

    public interface BrandClickListener {
        void onBrandClick(Brand selectedBrand, int position);
    }

    public void setOnBrandClickListener(BrandClickListener listener) {
        this.listener = listener;
    }

    public BrandAdapter(Context context, List<Brand> brands) {
        this.context = context;
        this.brands = brands;
    }

    @Override
    public int getItemCount() {
        return this.brands.size();
    }


    @Override
    public void onBindViewHolder(BrandAdapter.BrandViewHolder viewHolder, int i) {
        bindBrand(viewHolder, i);
    }

    /**
     * Bind Brand data to view holder
     *
     * @param viewHolder Is the view holder that holds the data
     * @param position   Is the position of the brand row item on brand list
     */
    public void bindBrand(final BrandAdapter.BrandViewHolder viewHolder, final int position) {
        // The logo is loaded only when it is non-null and not empty. A recycled row with no logo
        // is cleared of the image it showed before.
        if (brands.get(position).logo != null && !brands.get(position).logo.equals("")) {
            Glide.with(this.context)
                    .load(this.brands.get(position).logo)
                    .into(viewHolder.getLogoImage());
        } else {
            Glide.with(this.context).clear(viewHolder.getLogoImage());
        }

        // The click listener captures the bound position, and it is reset on every bind.
        viewHolder.getParentLayout().setOnClickListener((View view) -> onBrandClicked(position, view));
        viewHolder.getNameText().setText(this.brands.get(position).name);
    }

    /**
     * Handles brand row item click event
     *
     * @param position Is the position of brand item on brand list
     * @param view     Is the view of item that user clicked on
     */
    private void onBrandClicked(int position, View view) {
        if (this.listener != null) {
            // The brand is looked up again at click time, using the position that was captured
            // when the row was bound.
            listener.onBrandClick(brands.get(position), position);
        }

    }

    public BrandViewHolder createBrandViewHolder(final ViewGroup viewGroup) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.brands_item_layout, viewGroup, false);
        return new BrandAdapter.BrandViewHolder(view);
    }

    @Override
    public BrandViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createBrandViewHolder(viewGroup);
    }

    public class BrandViewHolder extends RecyclerView.ViewHolder {
        public ImageView logoImage;
        public RelativeLayout parentLayout;
        public TextView nameText;

        public ImageView getLogoImage() {
            return logoImage;
        }

        public RelativeLayout getParentLayout() {
            return parentLayout;
        }

        public TextView getNameText() {
            return nameText;
        }

        public BrandViewHolder(@NonNull View itemView) {
            super(itemView);

            this.logoImage = itemView.findViewById(R.id.brand_iv);
            this.parentLayout = itemView.findViewById(R.id.parent_lyt);
            this.nameText = itemView.findViewById(R.id.brand_name);
        }
    }
}

/*
 * Lays a flat list of subcategories out in rows of three slots. Each row is a fixed layout whose
 * three containers, images and names the holder collects into parallel lists. Binding maps a row
 * position to a slice of the flat list, fills the slots that slice needs and hides the rest. It
 * then wires taps on filled slots back to the flat index, which notifyGridClick uses to look up
 * the subcategory for the listener.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Category;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryGridAdapter extends RecyclerView.Adapter<SubCategoryGridAdapter.SubCategoryGridViewHolder> {

    public List<Category> subCategories;
    public Context context;
    public CategoryGridClickListener clickListener;

    public SubCategoryGridAdapter(Context context, List<Category> subCats) {
        this.context = context;
        this.subCategories = subCats;
    }

    public void setClickListener(CategoryGridClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    // Each row shows up to three subcategories
    @Override
    public int getItemCount() {
        // This is ceiling division. With 7 items, 7 / 3 gives 2 with remainder 1, so 3 rows; 6
        // items give exactly 2 rows; an empty list gives 0.
        return subCategories.size() % 3 == 0 ? (subCategories.size() / 3) : ((subCategories.size() / 3) + 1);
    }

    public void bindSubCategories(SubCategoryGridViewHolder viewHolder, int position) {
        // Each row begins three items further along, so row 2 starts at flat index 6.
        int start_point = position * 3;
        // The false branch reduces to subCategories.size(). With 7 items, row 2 has 1 remaining,
        // so limit is 7 and the row holds only index 6. Full rows end at start_point + 3.
        int limit = (subCategories.size() - start_point) > 3 ? (start_point + 3) : (subCategories.size() - start_point + start_point);

        // Slot i of the row holds list.get(i), so list indices and slot indices line up.
        ArrayList<Category> list = new ArrayList<>();
        for (int i = start_point; i < limit; i++) {
            list.add(subCategories.get(i));
        }

        // Every slot is hidden first, so a short last row shows none left from a recycled view.
        for (LinearLayout slot : viewHolder.layouts) slot.setVisibility(View.INVISIBLE);
        for (int i = 0; i < list.size(); i++) {
            Category subCatGridItem = list.get(i);
            LinearLayout gridItem = viewHolder.layouts.get(i);
            ImageView itemImage = viewHolder.images.get(i);
            TextView itemName = viewHolder.names.get(i);
            // Only the slots that hold a subcategory are made visible again.
            gridItem.setVisibility(View.VISIBLE);
            itemName.setText(subCatGridItem.name);
            Glide.with(context).load(subCatGridItem.image)
                    .into(itemImage);
        }
        // Slots are tested by the visibility set just above, so only filled slots get a new
        // listener.
        for (int i = 0; i < viewHolder.layouts.size(); i++) {
            LinearLayout grid_lyt = viewHolder.layouts.get(i);
            if (grid_lyt.getVisibility() == View.VISIBLE) {
                // Recomputes the flat index from the row and slot; for example, row 2, slot 0 maps
                // back to 6.
                int item_pos = (position * 3) + i;
                grid_lyt.setOnClickListener(view -> notifyGridClick(item_pos, view));
            }
        }
    }

    private void notifyGridClick(int item_pos, View view) {
        if (clickListener != null) {
            // The index is looked up when the tap happens, so the list must still hold an item at
            // that index.
            Category category = subCategories.get(item_pos);
            clickListener.onCategoryGridClick(category, item_pos);
        }
    }

    @Override
    public void onBindViewHolder(SubCategoryGridAdapter.SubCategoryGridViewHolder holder, int position) {
        bindSubCategories(holder, position);
    }

    @Override
    public SubCategoryGridAdapter.SubCategoryGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    public SubCategoryGridViewHolder createViewHolder(ViewGroup parent) {
        return new SubCategoryGridViewHolder(LayoutInflater.from(context).inflate(R.layout.sub_cat_grid_item_layout, parent, false));
    }

    public interface CategoryGridClickListener {
        void onCategoryGridClick(Category category, int position);
    }

    public class SubCategoryGridViewHolder extends RecyclerView.ViewHolder {

        /**
         * The three lists are parallel. Entry i in each belongs to the same slot, in grid_item_1
         * to grid_item_3 order, which the binding loop relies on when it indexes them by slot.
         */
        public final List<ImageView> images = new ArrayList<>();
        public final List<LinearLayout> layouts = new ArrayList<>();
        public final List<TextView> names = new ArrayList<>();

        public SubCategoryGridViewHolder(View itemView) {
            super(itemView);
            layouts.add(itemView.findViewById(R.id.grid_item_1));
            layouts.add(itemView.findViewById(R.id.grid_item_2));
            layouts.add(itemView.findViewById(R.id.grid_item_3));
            images.add(itemView.findViewById(R.id.cat_img1));
            images.add(itemView.findViewById(R.id.cat_img2));
            images.add(itemView.findViewById(R.id.cat_img3));
            names.add(itemView.findViewById(R.id.sub_cat_grid_name1));
            names.add(itemView.findViewById(R.id.sub_cat_grid_name2));
            names.add(itemView.findViewById(R.id.sub_cat_grid_name3));
        }
    }
}

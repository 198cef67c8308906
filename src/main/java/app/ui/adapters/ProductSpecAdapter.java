/*
 * Lists product specifications, one section per attribute, with a title and a text line for each
 * of the attribute's options. There is only one view type: onCreateViewHolder always makes a
 * SpecSectionViewHolder, and onBindViewHolder fills it from the attribute at that position,
 * building the option lines fresh on every bind.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Attribute;
import com.ixmera.android.digikalatheme.models.AttributeOption;

import java.util.List;

public class ProductSpecAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public LayoutInflater inflater;
    public List<Attribute> attributes;

    public ProductSpecAdapter(Context context, List<Attribute> attributes) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.attributes = attributes;
    }

    @Override
    public int getItemCount() {
        return this.attributes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        Attribute attribute = this.attributes.get(i);

        // This check always passes, since onCreateViewHolder makes no other holder type; any other
        // holder would be left blank.
        if (viewHolder instanceof SpecSectionViewHolder) {
            ((SpecSectionViewHolder) viewHolder).getTitleText().setText(attribute.name);

            // One item view is added for each option under the section title. Views added by an
            // earlier bind of a recycled row are removed first.
            ((SpecSectionViewHolder) viewHolder).getItemsLayout().removeAllViews();
            // attribute.options must not be null; an empty list gives a section title with no
            // lines under it.
            for (AttributeOption option : attribute.options) {
                View view = this.inflater.inflate(R.layout.product_spec_list_item_layout, ((SpecSectionViewHolder) viewHolder).getItemsLayout(), false);
                TextView itemText = view.findViewById(R.id.spec_title);
                itemText.setText(option.name);
                ((SpecSectionViewHolder) viewHolder).getItemsLayout().addView(view);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view type argument is ignored, because every row is a section.
        View view = LayoutInflater.from(this.context).inflate(R.layout.product_spec_list_item_section_layout, viewGroup, false);
        return new ProductSpecAdapter.SpecSectionViewHolder(view);
    }

    public class SpecSectionViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;

        public TextView getTitleText() {
            return titleText;
        }

        public LinearLayout itemsLayout;

        public LinearLayout getItemsLayout() {
            return itemsLayout;
        }

        public SpecSectionViewHolder(@NonNull View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.section_tv);
            itemsLayout = itemView.findViewById(R.id.items_lyt);
        }
    }
}

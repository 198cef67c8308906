/*
 * Lists two products' attributes side by side for comparison. The constructor builds
 * comparedAttributes with one row per attribute slug: all of the first product's attributes in
 * order, then those of the second whose slug matches none of the first. Each bind looks up the
 * row's slug in both lists. It shows the matching attribute's option names in that product's
 * column, or "---" where that product lacks the attribute. The second list may be null, but the
 * first must not be, since addAll reads it.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Attribute;
import com.ixmera.android.digikalatheme.models.AttributeOption;

import java.util.ArrayList;
import java.util.List;

public class CompareSpecAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public Context context;
    public List<Attribute> firstProductAttrs;
    public List<Attribute> secondProductAttrs;
    /**
     * Row source for the adapter; getItemCount and onBindViewHolder both index into it.
     */
    public List<Attribute> comparedAttributes = new ArrayList<>();

    public CompareSpecAdapter(Context context, List<Attribute> firstProductAttrs, List<Attribute> secondProductAttrs) {
        this.context = context;
        this.firstProductAttrs = firstProductAttrs;
        this.secondProductAttrs = secondProductAttrs;

        comparedAttributes.addAll(firstProductAttrs);

        List<Attribute> newAttributes = new ArrayList<>();
        if (secondProductAttrs != null)
        {
            // Slugs are compared only against the first product's attributes, because
            // newAttributes is added to comparedAttributes after the loop. Example: first [color,
            // size] and second [size, weight] give the rows color, size, weight.
            for (Attribute sAttr : secondProductAttrs)
            {
                boolean isSame = false;
                for (Attribute fAttr : comparedAttributes)
                {
                    if (sAttr.slug.equals(fAttr.slug))
                    {
                        isSame = true;
                    }
                }
                if (!isSame)
                {
                    newAttributes.add(sAttr);
                }
            }
        }
        comparedAttributes.addAll(newAttributes);
    }

    public class CompareSpecViewHolder extends RecyclerView.ViewHolder
    {

        public TextView titleText , firstSpecText ,secondSpecText;

        public CompareSpecViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.detail_title);
            firstSpecText = itemView.findViewById(R.id.product_spec1);
            secondSpecText = itemView.findViewById(R.id.product_spec2);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.compare_spec_list_detail_layout, parent, false);
        return new CompareSpecViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The title comes from this row's attribute; for a shared slug, that is the first
        // product's entry.
        Attribute baseAttribute = comparedAttributes.get(position);
        Attribute firstAttribute = null;
        // The first attribute with a matching slug is used. In the example above, the weight row
        // finds none here and shows "---" in the first column.
        for (Attribute attribute : firstProductAttrs)
        {
            if (attribute.slug.equals(baseAttribute.slug))
            {
                firstAttribute = attribute;
                break;
            }
        }

        Attribute secondAttribute = null;
        // A null or empty second list leaves secondAttribute null, so every row's second column
        // reads "---".
        if (secondProductAttrs != null && secondProductAttrs.size() > 0)
        {
            for (Attribute attribute : secondProductAttrs)
            {
                if (attribute.slug.equals(baseAttribute.slug))
                {
                    secondAttribute = attribute;
                    break;
                }
            }
        }


        if (holder instanceof CompareSpecViewHolder)
        {
            ((CompareSpecViewHolder)holder).titleText.setText(baseAttribute.name);
            if (firstAttribute != null)
            {
                // Option names are joined with ", ". A matched attribute with no options shows an
                // empty cell, not "---".
                StringBuilder description = new StringBuilder();
                for (int i = 0; i < firstAttribute.options.size(); i++) {
                    AttributeOption option = firstAttribute.options.get(i);
                    if (i == 0) {
                        description = new StringBuilder(option.name);
                    } else {
                        description.append(", ");
                        description.append(option.name);
                    }
                }
                ((CompareSpecViewHolder) holder).firstSpecText.setText(description);
            }else {
                ((CompareSpecViewHolder) holder).firstSpecText.setText("---");
            }



            if (secondAttribute != null)
            {
                StringBuilder description = new StringBuilder();
                for (int i = 0; i < secondAttribute.options.size(); i++) {
                    AttributeOption option = secondAttribute.options.get(i);
                    if (i == 0) {
                        description = new StringBuilder(option.name);
                    } else {
                        description.append(", ");
                        description.append(option.name);
                    }
                }
                ((CompareSpecViewHolder) holder).secondSpecText.setText(description);
            }else {
                ((CompareSpecViewHolder) holder).secondSpecText.setText("---");
            }

        }

    }

    @Override
    public int getItemCount() {
        return comparedAttributes.size();
    }
}

/*
 * Shows a product's attributes as rows, one for each Attribute in the list given to the
 * constructor. Each row has the attribute's name as its title and the option names joined on one
 * line. onCreateViewHolder and onBindViewHolder delegate to createHolder and bindHolder, which
 * inflate the row layout and fill it.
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

import java.util.List;

public class AttributeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Attribute> attributes;
    public Context context;

    public AttributeAdapter(Context context, List<Attribute> attributes) {
        this.context = context;
        this.attributes = attributes;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent);
        }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((AttributeViewHolder) holder, position);
        }

    public AttributeViewHolder createHolder(ViewGroup parent)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.product_property_list_item_layout, parent, false);
        return new AttributeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The constructor stores the caller's list reference, so the list must be non-null, and
        // changes to it appear only after the caller notifies the adapter.
        return attributes.size();
    }


    public void bindHolder(AttributeViewHolder holder, int position)
    {
        Attribute attribute = attributes.get(position);
        holder.titleText.setText(attribute.name);
        String options_str = "";
        // Option names are joined with " , ". Options Red and Blue give "Red , Blue", a single
        // option gives its name alone, and an empty list leaves the text empty.
        for (int i = 0; i < attribute.options.size(); i++)
        {
            String option = attribute.options.get(i).name;
            if (i == 0)
            {
                options_str = option;
            }else {
                options_str += " , " + option;
            }
        }
        holder.descText.setText(options_str);

    }


    public class  AttributeViewHolder extends RecyclerView.ViewHolder
    {
        private TextView titleText;
        private TextView descText;


        public AttributeViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.property_title);
            descText = itemView.findViewById(R.id.property_desc);
        }


    }
}

/*
 * Shows the options of one attribute as tappable cards and keeps a single option selected among
 * them. The constructor takes the attribute's own option list, bindOption colors each card from
 * the option's enabled and selected flags, and a tap goes through onOptionClicked to the listener
 * and then to updateSelection. updateSelection clears the flag on every other option and redraws
 * the whole list. The selection is kept in the option objects themselves, so it holds across
 * rebinds.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Attribute;
import com.ixmera.android.digikalatheme.models.AttributeOption;

import java.util.List;

public class AttributeOptionAdapter extends RecyclerView.Adapter<AttributeOptionAdapter.OptionViewHolder> {
    /**
     * May stay null; taps then still change the selection but nobody is told.
     */
    public OptionClickListener listener;
    public Context context;
    public Attribute attribute;
    public List<AttributeOption> options;

    public interface OptionClickListener {
        void onOptionPicked(AttributeOption option, Attribute attribute);
    }

    public void setOnOptionClickListener(AttributeOptionAdapter.OptionClickListener listener) {
        this.listener = listener;
    }

    public AttributeOptionAdapter(Context context, Attribute attribute) {
        this.context = context;
        // The adapter works on the attribute's own list, so selection flags written here are
        // visible through the attribute too.
        this.options = attribute.options;
        this.attribute = attribute;
    }

    @Override
    public void onBindViewHolder(AttributeOptionAdapter.OptionViewHolder viewHolder, int i) {
        bindOption(viewHolder, i);
    }

    public OptionViewHolder createOptionViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.option_picker_item_layout, viewGroup, false);
        return new AttributeOptionAdapter.OptionViewHolder(view);
    }


    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createOptionViewHolder(viewGroup);
    }

    /**
     * Both branches set the clickable and enabled state, so a recycled card never keeps the state
     * of the option it showed before.
     */
    public void bindOption(AttributeOptionAdapter.OptionViewHolder viewHolder, int position) {
        final AttributeOption option = this.options.get(position);

        viewHolder.optionNameText.setText(option.name);

        if (option.isEnabled) {
            viewHolder.cardView.setCardBackgroundColor(this.context.getResources().getColor(R.color.white));
            viewHolder.parentLayout.setClickable(true);
            viewHolder.parentLayout.setEnabled(true);
            viewHolder.optionNameText.setTextColor(this.context.getResources().getColor(R.color.grey_600));
        } else {
            viewHolder.cardView.setCardBackgroundColor(this.context.getResources().getColor(R.color.grey_20));
            viewHolder.optionNameText.setTextColor(this.context.getResources().getColor(R.color.grey_600));
            viewHolder.parentLayout.setClickable(false);
            viewHolder.parentLayout.setEnabled(false);
        }

        // Selected styling is applied only on top of the enabled look; a disabled option that is
        // flagged selected still draws grey.
        if (option.isEnabled && option.isSelected) {
            viewHolder.cardView.setCardBackgroundColor(this.context.getResources().getColor(R.color.bestNumberColor));
            viewHolder.optionNameText.setTextColor(this.context.getResources().getColor(R.color.white));
        }

        viewHolder.parentLayout.setOnClickListener((View view) -> onOptionClicked(option, view));
    }

    private void onOptionClicked(AttributeOption option, View view) {
        // The listener is told only on a new pick; tapping the already selected option does not
        // notify it again.
        if (this.listener != null && !option.isSelected) {
            this.listener.onOptionPicked(option, this.attribute);
        }

        // This is set after the listener call, so the listener still sees the picked option as
        // unselected.
        option.isSelected = true;

        updateSelection(option);
    }

    /**
     * Options are matched by term_id, and this method only clears flags, so the caller must set
     * the picked option's flag. For example, with A (id 1, selected) and B (id 2), tapping B sets
     * B's flag, this loop clears A's, and every row is redrawn.
     */
    public final void updateSelection(AttributeOption selectedOption) {
        for (AttributeOption option : this.options) {
            if (option.term_id != selectedOption.term_id) {
                option.isSelected = false;
            }
        }

        // A full refresh is used because two rows change at once, the old selection and the new
        // one.
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return this.options.size();
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout parentLayout;
        public TextView optionNameText;
        public CardView cardView;

        public OptionViewHolder(@NonNull View itemView) {
            super(itemView);

            this.parentLayout = itemView.findViewById(R.id.parent_lyt);
            this.optionNameText = itemView.findViewById(R.id.option_name);
            this.cardView = itemView.findViewById(R.id.cardView);
        }
    }
}

/*
 * Lets the user pick a product variation: each row is an attribute flagged as a variation, with
 * its options in a nested AttributeOptionAdapter. A pick is stored on the row's attribute and
 * passed to updateAvailableOptions, which narrows allVariations to those fitting every picked
 * option. Once every row has a pick, it reports a variation through the found listener, and it
 * enables or disables the other rows' options to fit what remains. Option flags and each
 * attribute's selectedOption live on the model objects; the reset button on row 0 clears them and
 * then notifies the reset listener.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Attribute;
import com.ixmera.android.digikalatheme.models.AttributeOption;
import com.ixmera.android.digikalatheme.models.Variation;
import com.ixmera.android.digikalatheme.models.VariationAttribute;

import java.util.ArrayList;
import java.util.List;

public class VariationAttributesAdapter extends RecyclerView.Adapter<VariationAttributesAdapter.AttributeViewHolder> {

    public Context context;
    public List<Attribute> attributes;
    /**
     * Options of every attribute given, variation or not, so reset clears them all.
     */
    public List<AttributeOption> allOptions;
    /**
     * Attributes picked so far, each listed once; when its size equals the row count, a variation
     * is reported.
     */
    public List<Attribute> selectedAttributes;
    /**
     * First attribute picked since the last reset; while set, row 0 shows the reset button.
     */
    public Attribute selectedAttribute = null;
    public List<Variation> variations;

    public List<Variation> allVariations;
    public OnVariationFoundListener variationFoundListener;
    public OnSelectionResetListener selectionResetListener;

    public VariationAttributesAdapter(Context context, List<Attribute> attributes, List<Variation> allVariations) {
        this.context = context;
        this.allVariations = allVariations;

        this.attributes = new ArrayList<>();
        this.allOptions = new ArrayList<>();
        selectedAttributes = new ArrayList<>();

        for (Attribute attribute : attributes) {
            // Only variation attributes become rows, but every attribute's options go into
            // allOptions.
            if (attribute.variation) {
                this.attributes.add(attribute);
            }
            allOptions.addAll(attribute.options);
        }
    }

    public void setOnVariationFoundListener(OnVariationFoundListener listener) {
        this.variationFoundListener = listener;
    }

    public void setOnSelectionResetListener(OnSelectionResetListener listener) {
        this.selectionResetListener = listener;
    }

    @Override
    public AttributeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.variations_list_row_layout, parent, false);
        return new AttributeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AttributeViewHolder holder, int position) {
        Attribute attribute = attributes.get(position);
        holder.attributeName.setText(context.getResources().getString(R.string.attr_name_format, attribute.name));

        // When no option in the row is flagged, the row's selectedOption is cleared as well, so
        // findMatchingVariations stops filtering on this row.
        AttributeOption selectedOption = getSelectedOption(position);
        if (selectedOption != null) {
            holder.selectedOptionName.setText(selectedOption.name);
        } else {
            holder.selectedOptionName.setText(context.getResources().getString(R.string.not_selected));
            attribute.selectedOption = null;
        }
        if (selectedAttribute != null && position == 0) {
            holder.resetButton.setVisibility(View.VISIBLE);
        } else {
            holder.resetButton.setVisibility(View.GONE);
        }

        // A fresh option adapter per bind; selectOption stores the clicked option on this row's
        // attribute and narrows using the attribute the option adapter reports.
        AttributeOptionAdapter optionListAdapter = new AttributeOptionAdapter(context, attribute);
        holder.optionsList.setAdapter(optionListAdapter);
        optionListAdapter.setOnOptionClickListener((option, optionAttribute) -> selectOption(attribute, option, optionAttribute));
        holder.resetButton.setOnClickListener(v -> onResetClicked(v));
    }

    private void selectOption(Attribute attribute, AttributeOption o, Attribute optionAttribute) {
        // Must come before updateAvailableOptions, since findMatchingVariations filters on
        // selectedOption.
        attribute.selectedOption = o;
        updateAvailableOptions(optionAttribute);
        notifyDataSetChanged();
    }

    private void onResetClicked(View v) {
        resetSelection();
        notifyDataSetChanged();
        if (selectionResetListener != null) {
            selectionResetListener.onSelectionReset();
        }
    }

    /**
     * Re-enables every option, including those disabled by earlier narrowing, and clears
     * selectedAttribute so the reset button hides on the next bind.
     */
    public final void resetSelection() {
        for (AttributeOption op : allOptions) {
            op.isSelected = false;
            op.isEnabled = true;
        }
        for (Attribute attribute : attributes) {
            attribute.selectedOption = null;
        }

        selectedAttribute = null;
        selectedAttributes.clear();

    }

    @Override
    public int getItemCount() {
        return attributes.size();
    }

    /**
     * If several options are flagged, the last in list order wins; null when none is.
     */
    public final AttributeOption getSelectedOption(int pos) {
        Attribute attribute = attributes.get(pos);
        AttributeOption selectedOpt = null;
        for (AttributeOption o : attribute.options) {
            if (o.isSelected) {
                selectedOpt = o;
            }
        }
        return selectedOpt;
    }

    public class AttributeViewHolder extends RecyclerView.ViewHolder {

        public TextView attributeName;
        public TextView selectedOptionName;
        public RecyclerView optionsList;
        public Button resetButton;

        public AttributeViewHolder(View v) {
            super(v);
            attributeName = v.findViewById(R.id.attribute_name_tv);
            selectedOptionName = v.findViewById(R.id.selected_attr_name_tv);
            optionsList = v.findViewById(R.id.variation_picker_rv);
            resetButton = v.findViewById(R.id.reset_btn);
        }
    }

    public final void updateAvailableOptions(Attribute selectedAttribute) {

        // Keeps each attribute listed once, which the size comparison with the row count below
        // relies on.
        if (!selectedAttributes.contains(selectedAttribute)) {
            selectedAttributes.add(selectedAttribute);
        }
        // The parameter hides the field, hence this.; only the first pick since reset is stored.
        if (this.selectedAttribute == null) {
            this.selectedAttribute = selectedAttribute;
        }

        variations = findMatchingVariations();

        // A variation is reported only when every row attribute has been picked; with several
        // matches, the first in list order is used.
        if (variations.size() == 1) {
            if (selectedAttributes.size() == attributes.size()) {
                // The found listener is called without a null check, so it must be set before a
                // full combination can be picked.
                variationFoundListener.onVariationFound(variations.get(0));
            }
        } else if (variations.size() > 1 && selectedAttributes.size() == attributes.size()) {
            variationFoundListener.onVariationFound(firstVariation(variations));
        }

        // Example: V1 {color red, size S}, V2 {color red, size M}, V3 {color blue, size M}.
        // Picking red leaves V1 and V2, so sizes S and M stay enabled and any other size is
        // disabled. Picking M then leaves only V2, which is reported since both rows have a pick,
        // and blue is disabled in the color row. The picked attribute's own row is skipped, so its
        // other options stay available.
        for (Attribute attribute : this.attributes) {
            if (attribute.slug.equals(selectedAttribute.slug)) {
                continue;
            }
            boolean hasAllOptions = false;
            List<AttributeOption> mustEnabledOptions = new ArrayList<>();
            for (Variation v : variations) {
                boolean vContainsOpts = false;
                for (VariationAttribute va : v.attributes) {
                    if (va.slug.equals(attribute.slug)) {
                        vContainsOpts = true;
                        for (AttributeOption o : attribute.options) {
                            if (va.option.term_id == o.term_id && !mustEnabledOptions.contains(o)) {
                                mustEnabledOptions.add(o);
                            }
                        }
                    }
                }
                // A remaining variation without this attribute fits any of its options, so the
                // whole row stays enabled.
                if (!vContainsOpts) {
                    hasAllOptions = true;
                }
            }

            if (hasAllOptions) {
                for (AttributeOption o : attribute.options) {
                    o.isEnabled = true;
                }
            } else {
                // If no variation remains, mustEnabledOptions is empty and every option of this
                // row is disabled and deselected.
                for (AttributeOption o : attribute.options) {
                    if (mustEnabledOptions.contains(o)) {
                        o.isEnabled = true;
                    } else {
                        // An option no remaining variation allows is disabled and deselected as
                        // well, and its attribute no longer counts as picked, so a stale choice
                        // cannot survive.
                        if (o.isSelected) {
                            attribute.selectedOption = null;
                            selectedAttributes.remove(attribute);
                        }
                        o.isEnabled = false;
                        o.isSelected = false;
                    }
                }
            }
        }
    }

    /**
     * Only called with two or more matches, so index 0 exists.
     */
    public final Variation firstVariation(List<Variation> variations) {
        return variations.get(0);
    }

    /**
     * Narrows one picked row at a time, starting from allVariations; rows without a pick add no
     * condition, and with no picks the result is empty. A variation passes a row when its entry
     * whose slug equals the picked option's taxonomy has the same term_id. It also passes when it
     * has no such entry at all, which lets it match any option there.
     */
    public final List<Variation> findMatchingVariations() {
        List<Variation> variationsFoundList = new ArrayList<>();
        for (int i = 0; i < attributes.size(); i++) {
            Attribute attribute = attributes.get(i);
            if (attribute.selectedOption == null) {
                continue;
            }
            List<Variation> tempVariations = new ArrayList<>();
            if (variationsFoundList.size() == 0) {
                tempVariations.addAll(allVariations);
            } else {
                tempVariations.addAll(variationsFoundList);
                variationsFoundList.clear();
            }
            for (Variation v : tempVariations) {
                boolean vContainsOpts = false;
                for (VariationAttribute a : v.attributes) {
                    if (!a.slug.equals(attribute.selectedOption.taxonomy)) {
                        continue;
                    }
                    vContainsOpts = true;
                    if (a.option.term_id == attribute.selectedOption.term_id) {
                        variationsFoundList.add(v);
                        break;
                    }
                }
                if (!vContainsOpts) {
                    variationsFoundList.add(v);
                }
            }
        }
        return variationsFoundList;
    }

    /**
     * Lets callers apply a pick the same way a tap on an option does.
     */
    public void onOptionSelected(Attribute attribute, AttributeOption o, Attribute optionAttribute) {
        selectOption(attribute, o, optionAttribute);
    }

    public interface OnVariationFoundListener {
        void onVariationFound(Variation variation);
    }

    public interface OnSelectionResetListener {
        void onSelectionReset();
    }
}

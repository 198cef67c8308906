/*
 * Lists the values of one filter as checkboxes; tapping a row flips the value's isSelected flag,
 * updates its checkbox and reports the new state to the listener. The selection lives in the
 * FilterValue objects themselves, so it survives rebinding and is visible to anything else holding
 * the same list.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Filter;

import java.util.List;

public class FilterValuesAdapter extends RecyclerView.Adapter<FilterValuesAdapter.FilterViewHolder> {

    public Context context;
    public List<Filter.FilterValue> filterValues;
    public String taxonomy;

    public void setOnFilterValueSelectListener(OnFilterValueSelectListener listener) {
        this.filterSelectListener = listener;
    }

    public interface OnFilterValueSelectListener {
        void onFilterValueSelect(Filter.FilterValue filterValue, boolean selected);
    }

    public OnFilterValueSelectListener filterSelectListener;


    public FilterValuesAdapter(Context context, List<Filter.FilterValue> filterValues) {
        this.context = context;
        this.filterValues = filterValues;
        // Only the first value's taxonomy is read, so the list must not be empty.
        taxonomy = filterValues.get(0).taxonomy;

    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.filter_item_layout, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        Filter.FilterValue filterValue = filterValues.get(position);

        holder.checkBox.setText(filterValue.name);
        // Set from the model on each bind so a recycled checkbox never keeps another value's
        // state.
        holder.checkBox.setChecked(filterValue.isSelected);

        holder.parentLayout.setOnClickListener(v -> onCheckChanged(filterValue, holder, v));
    }

    /**
     * Flips the model first and sets the checkbox from it, so view and model agree; with no
     * listener the flag still flips but nothing is reported. Example: an unselected value becomes
     * selected and the listener receives that value with true.
     */
    private void onCheckChanged(Filter.FilterValue filterValue, FilterViewHolder holder, View v) {
        filterValue.isSelected = !filterValue.isSelected;
        holder.checkBox.setChecked(filterValue.isSelected);
        if (filterSelectListener == null) {
            return;
        }
        filterSelectListener.onFilterValueSelect(filterValue, filterValue.isSelected);
    }

    @Override
    public int getItemCount() {
        return filterValues.size();
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public LinearLayout parentLayout;

        public FilterViewHolder(View v) {
            super(v);
            checkBox = v.findViewById(R.id.item_check_box);
            parentLayout = v.findViewById(R.id.parent_lyt);
        }
    }
}

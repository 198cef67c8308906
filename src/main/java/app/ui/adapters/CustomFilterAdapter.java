/*
 * Lists filters, each row showing the filter name. When any of a filter's values are selected, the
 * row also shows a status marker and a comma-separated summary of those values. The selection
 * flags live on the Filter.FilterValue objects in the list the caller passed in. Tapping a row
 * only reports the Filter to the listener, while clearSelections resets every flag in place and
 * redraws every row.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Filter;

import java.util.List;

public class CustomFilterAdapter extends RecyclerView.Adapter<CustomFilterAdapter.FilterViewHolder> {

    public FilterClickListener clickListener;
    public List<Filter> filters;
    public Context context;

    public CustomFilterAdapter(Context context, List<Filter> filters) {
        this.context = context;
        this.filters = filters;
    }

    public FilterViewHolder createViewHolder(ViewGroup parent) {
        return new FilterViewHolder(LayoutInflater.from(context).inflate(R.layout.custom_filter_layout, parent, false));
    }

    /**
     * Called on every bind, so both the visible and gone states are set explicitly to undo
     * whatever a recycled row showed before.
     */
    public void bindFilter(FilterViewHolder holder, int position) {
        final Filter filter = filters.get(position);
        holder.name.setText(filter.name);
        holder.container.setOnClickListener(view -> notifyFilterClick(filter, view));
        // Builds the summary in value order. For values Red (selected), Blue (not) and Green
        // (selected), the text becomes "Red, Green".
        StringBuilder selectedValues = new StringBuilder();
        for (Filter.FilterValue filterValue : filter.filterValues) {
            if (filterValue.isSelected) {
                // An empty builder marks the first selected value, which starts the text without a
                // leading separator.
                if (selectedValues.toString().equals("")) {
                    selectedValues = new StringBuilder(filterValue.name);
                } else {
                    selectedValues.append(", ")
                            .append(filterValue.name);
                }
            }
        }
        // When no value is selected, the builder stays empty and both the marker and the summary
        // are hidden.
        if (!selectedValues.toString().equals("")) {
            holder.selectedFiltersText.setText(selectedValues.toString());
            holder.selectedStatus.setVisibility(View.VISIBLE);
            holder.selectedFiltersText.setVisibility(View.VISIBLE);
        } else {
            holder.selectedStatus.setVisibility(View.GONE);
            holder.selectedFiltersText.setVisibility(View.GONE);
        }
    }

    private void notifyFilterClick(final Filter filter, View view) {
        if (clickListener != null) {
            clickListener.onFilterClick(filter);
        }
    }

    public void setClickListener(FilterClickListener onFilterClickListener) {
        this.clickListener = onFilterClickListener;
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        bindFilter(holder, position);
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    /**
     * Mutates the FilterValue objects shared with the caller, so the caller's filters are cleared
     * too. notifyDataSetChanged then rebinds every row so all markers and summaries hide.
     */
    public void clearSelections() {
        for (Filter filter : filters) {
            for (Filter.FilterValue filterValue : filter.filterValues) {
                filterValue.isSelected = false;
            }
        }
        notifyDataSetChanged();
    }

    public interface FilterClickListener {
        void onFilterClick(Filter filter);
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout container;
        public TextView name;
        public View selectedStatus;
        public TextView selectedFiltersText;

        public FilterViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.parent_lyt);
            name = itemView.findViewById(R.id.filter_name_tv);
            selectedFiltersText = itemView.findViewById(R.id.selected_filters_tv);
            selectedStatus = itemView.findViewById(R.id.filter_selected_status);
        }
    }
}

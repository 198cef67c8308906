/*
 * Draws tabs where the one at selectedIndex gets the selection line, accent text colour and
 * selected badge background, and the rest get the plain style; a tab's badge shows only when its
 * count is positive. A tap reports the position to the listener and records it as selectedIndex
 * without redrawing. The highlight therefore moves only on the next refresh, for example through
 * setSelectedIndex, which sets the index and rebinds every row.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Tab;

import java.util.List;

public class TabsAdapter extends RecyclerView.Adapter<TabsAdapter.TabViewHolder> {

    public Context context;
    public List<Tab> tabs;
    /**
     * Index of the highlighted tab; it is not checked against the list size, so an index outside
     * it highlights no tab.
     */
    public int selectedIndex = 0;
    public OnTabClickListener itemClickListener;

    public TabsAdapter(Context context, List<Tab> tabs, int defaultTabPosition) {
        this.context = context;
        this.tabs = tabs;
        this.selectedIndex = defaultTabPosition;
    }

    public void setOnItemClickListener(OnTabClickListener listener){
        this.itemClickListener = listener;
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.tabs_item_layout, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int position) {
        Tab tab = tabs.get(position);
        if (position == selectedIndex) {
            holder.selectionLine.setVisibility(View.VISIBLE);
            holder.tabName.setTextColor(context.getResources().getColor(R.color.colorAccent));
            holder.badgeCountView.setBackground(context.getResources().getDrawable(R.drawable.badge_drawable_selected));
        } else {
            // INVISIBLE rather than GONE keeps the line's space reserved in unselected tabs.
            holder.selectionLine.setVisibility(View.INVISIBLE);
            holder.tabName.setTextColor(context.getResources().getColor(R.color.primaryTextColor));
            holder.badgeCountView.setBackground(context.getResources().getDrawable(R.drawable.badge_drawable_unselected));
        }
        holder.tabName.setText(tab.name);
        // Example: a count of 0 hides the badge, while 3 shows "3".
        if (tab.badgeCount > 0) {
            holder.badgeCountView.setText(String.valueOf(tab.badgeCount));
            holder.badgeCountView.setVisibility(View.VISIBLE);
        } else {
            holder.badgeCountView.setVisibility(View.GONE);
        }
        holder.parentLayout.setOnClickListener(v -> onItemClicked(position, v));
    }

    /**
     * With no listener the tap is ignored and selectedIndex stays put; otherwise the listener runs
     * before the index changes, so getSelectedIndex called during onItemClick still returns the
     * old tab.
     */
    private void onItemClicked(int position, View v) {
        if (itemClickListener == null) {
            return;
        }
        itemClickListener.onItemClick(position);
        selectedIndex = position;
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    public class TabViewHolder extends RecyclerView.ViewHolder {

        public TextView tabName;
        public TextView badgeCountView;
        public View selectionLine;
        public LinearLayout parentLayout;

        public TabViewHolder(View v) {
            super(v);
            parentLayout = v.findViewById(R.id.parent_lyt);
            tabName = v.findViewById(R.id.tab_name);
            selectionLine = v.findViewById(R.id.selection_line);
            badgeCountView = v.findViewById(R.id.badge_count_tv);
        }
    }

    public interface OnTabClickListener {
        void onItemClick(int position);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Moves the highlight and rebinds every row so it is drawn.
     */
    public void setSelectedIndex(int pos){
        selectedIndex = pos;
        notifyDataSetChanged();
    }
}

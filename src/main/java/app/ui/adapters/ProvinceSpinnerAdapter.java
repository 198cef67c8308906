/*
 * Supplies province names to a spinner-style widget, building one inflated text row per province
 * from the list it was given.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Province;

import java.util.List;

public class ProvinceSpinnerAdapter extends BaseAdapter {
    public List<Province> provinces;
    public LayoutInflater inflater;

    public ProvinceSpinnerAdapter(Context context, List<Province> provinces) {
        this.provinces = provinces;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.provinces.size();
    }

    @Override
    public Province getItem(int i) {
        return this.provinces.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every id is 0, so ids cannot tell provinces apart; callers have to go by position or
        // getItem.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A new row is inflated on each call; convertView is never reused.
        View row_item = this.inflater.inflate(R.layout.spinner_row_item_layout, viewGroup, false);

        TextView row_item_name = row_item.findViewById(R.id.spinner_row_item_tv);
        row_item_name.setText(this.provinces.get(i).name);

        return row_item;
    }
}

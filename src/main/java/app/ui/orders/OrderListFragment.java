/*
 * Shows orders handed in through newInstance, or an empty message when there are none, and opens a
 * detail screen for a tapped order. onCreateView inflates the layout and reads the orders back;
 * initViews must run before setupOrderList, which uses the views it finds. The Context saved in
 * onAttach is reused for the adapter and the detail intent.
 */
package app.ui.orders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Order;
import com.ixmera.android.digikalatheme.views.activities.OrderDetailsActivity;

import app.ui.adapters.OrderAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends Fragment {
    /**
     * Set in onAttach, which runs before onCreateView, so it is non-null when setupOrderList
     * builds the adapter.
     */
    public Context context;
    public List<Order> orders;
    public RecyclerView ordersRecyclerView;
    public OrderAdapter adapter;
    public TextView emptyTextView;

    public OrderListFragment() {
        // Required empty public constructor
    }

    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // requireArguments below throws IllegalStateException when the fragment was created
        // without arguments, so it must be built through newInstance.
        rootView = inflater.inflate(R.layout.fragment_order_list, container, false);
        // Read from the arguments, which survive when the system recreates the fragment.
        orders = (List<Order>) requireArguments().getSerializable("orders");

        initViews();
        setupOrderList();

        return rootView;
    }

    public final void initViews() {
        ordersRecyclerView = rootView.findViewById(R.id.orders_rv);
        emptyTextView = rootView.findViewById(R.id.no_item_tv);
    }

    public final void setupOrderList() {

        // The list comes from the arguments that newInstance sets; with no orders only the empty
        // message is shown.
        if (orders.size() > 0) {
            adapter = new OrderAdapter(context, orders);
            ordersRecyclerView.setAdapter(adapter);
            emptyTextView.setVisibility(View.GONE);
            ordersRecyclerView.setVisibility(View.VISIBLE);

            // Each tap sends the tapped order to OrderDetailsActivity under "order".
            adapter.setOnOrderClickListener((order, position) -> openOrderDetails(order, position));
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
            ordersRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void openOrderDetails(Order order, int position) {
        Intent intent = new Intent(context, OrderDetailsActivity.class);
        intent.putExtra("order", order);
        startActivity(intent);
    }

    public static OrderListFragment newInstance(List<Order> orders) {
        OrderListFragment ordersListFragment = new OrderListFragment();
        // Orders go into the arguments, so they are restored if the system recreates the
        // fragment; onCreateView reads them from there.
        Bundle args = new Bundle();
        // Copying into a new ArrayList gives a Serializable list whatever List type the caller
        // passed, and later additions or removals on the caller's list do not reach the arguments.
        args.putSerializable("orders", new ArrayList<>(orders));
        ordersListFragment.setArguments(args);

        return ordersListFragment;
    }
}

/*
 * Shows one order passed in the serializable "order" extra. onCreate reads the order, binds the
 * views and calls fillDetails, which writes payment, date, receiver, phone, address, order number,
 * status and prices into text views and lists the order's items. Each item row's add-comment
 * action opens AddCommentActivity with that product. The status title is found by matching the
 * order's status string against OrderCategoryType and taking the title at the same position in a
 * string array.
 */
package com.ixmera.android.digikalatheme.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Order;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.views.base.BaseActivity;

import app.ui.adapters.OrderProductsAdapter;
import app.cart.SaleDateUtils;
import app.product.types.OrderCategoryType;
import app.ui.ShopUtils;

public class OrderDetailsActivity extends BaseActivity {

    public Order order;
    public RecyclerView productsRecycler;
    public OrderProductsAdapter productsAdapter;
    public TextView paymentMethodText;
    public TextView orderDateText;
    public TextView receiverNameText;
    public TextView phoneText;
    public TextView addressText;
    public TextView orderCodeText;
    public TextView shipmentPriceText;
    public TextView totalPriceText;
    public TextView orderStatusText;
    public NestedScrollView contentScroll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        // The cast requires the extra to be an Order; fillDetails then reads its shipping and
        // billing parts without null checks.
        order = (Order) getIntent().getSerializableExtra("order");
        bindViews();
        fillDetails();
    }

    public void bindViews() {
        paymentMethodText = findViewById(R.id.payment_method_tv);
        orderDateText = findViewById(R.id.order_date_tv);
        receiverNameText = findViewById(R.id.receiver_name_tv);
        orderCodeText = findViewById(R.id.order_code_tv);
        phoneText = findViewById(R.id.phone_tv);
        addressText = findViewById(R.id.address_tv);
        orderStatusText = findViewById(R.id.order_status_tv);
        TextView sendMethodText = findViewById(R.id.send_method_tv);
        TextView trackingCodeText = findViewById(R.id.tracking_code_tv);
        totalPriceText = findViewById(R.id.total_price_tv);
        shipmentPriceText = findViewById(R.id.shipment_price_tv);
        productsRecycler = findViewById(R.id.order_products_rv);
        contentScroll = findViewById(R.id.nested_content);
    }

    public void fillDetails() {
        paymentMethodText.setText(order.payment_method_title);
        orderDateText.setText(SaleDateUtils.formatDate(order.date_created));
        receiverNameText.setText(getString(R.string.fullname_format, order.shipping.firstName
                , order.shipping.lastName));
        orderCodeText.setText(order.number);
        phoneText.setText(order.billing.phone);
        // With no province the address view is left with whatever text the layout gives it.
        if (order.shipping.province != null)
            addressText.setText(getString(R.string.address_format, order.shipping.province.name
                    , order.shipping.city
                    , order.shipping.address));
        orderStatusText.setText(statusTitle(order.status));
        totalPriceText.setText(ShopUtils.formatPrice(this
                , order.total));
        shipmentPriceText.setText(ShopUtils.formatPrice(this
                , order.shipping_total));
        // The adapter receives both the order's line items and its products.
        productsAdapter = new OrderProductsAdapter(this, order.line_items, order.products);
        productsRecycler.setAdapter(productsAdapter);
        productsRecycler.setHasFixedSize(true);
        // Scrolls back to the top once the content is filled so the screen opens at the order
        // header.
        contentScroll.fullScroll(View.FOCUS_UP);
        productsAdapter.setOnAddCommentClickListener(product -> commentProduct(product));
    }

    private void openAddComment(Product product) {
        Intent commentIntent = new Intent(this, AddCommentActivity.class);
        commentIntent.putExtra("product", product);
        startActivity(commentIntent);
    }

    // Status titles in R.array.order_status follow the order of OrderCategoryType
    public String statusTitle(String status) {
        // Stays empty when no type matches the status, so an unknown status shows a blank title.
        String title = "";
        String[] statuses = getResources().getStringArray(R.array.order_status);
        // The loop does not stop at a match, so the last matching type wins; the array needs at
        // least as many entries as there are types, or indexing throws. For example, a status
        // matching the third type gives statuses[2].
        for (int i = 0; i < OrderCategoryType.values().length; i++) {
            OrderCategoryType orderCategory = OrderCategoryType.values()[i];
            if (orderCategory.status.equals(status))
                title = statuses[i];
        }
        return title;
    }

    public void onBackClick(View view) {
        finish();
    }

    public void commentProduct(Product product) {
        openAddComment(product);
    }
}

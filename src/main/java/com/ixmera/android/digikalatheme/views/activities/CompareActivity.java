/*
 * Shows two products side by side: the name, formatted price and first image of each, and a list
 * of their attributes built by CompareSpecAdapter from two copied attribute lists. The second
 * product can be removed. Removing it empties its attribute list in place, refreshes the adapter,
 * blanks its views and replaces the remove button with an add button. Tapping add, like tapping
 * back, just finishes this screen.
 */
package com.ixmera.android.digikalatheme.views.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Attribute;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.views.base.BaseActivity;
import com.bumptech.glide.Glide;

import app.ui.ShopUtils;
import app.ui.adapters.CompareSpecAdapter;

import java.util.ArrayList;
import java.util.List;

public class CompareActivity extends BaseActivity {

    public ImageView firstProductImage;
    public ImageView secProductImage;
    public TextView firstProductName;
    public TextView secProductName;
    public TextView firstProductPrice;
    public TextView secProductPrice;
    public ImageButton removeButton;
    public Button addProductButton;
    public LinearLayout secProductDetailsLayout;
    public RecyclerView attributesRecyclerView;


    public Product firstProduct;
    public Product secProduct;
    public CompareSpecAdapter attributesAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare);

        // Both extras are required, because setupProducts reads fields of both products.
        firstProduct = (Product) this.getIntent().getExtras().get("firstProduct");
        secProduct = (Product) this.getIntent().getExtras().get("secProduct");
        bindViews();
        setupProducts();

    }

    public final void bindViews() {
        firstProductImage = findViewById(R.id.product_img1);
        secProductImage = findViewById(R.id.product_img2);
        firstProductName = findViewById(R.id.product_name1);
        secProductName = findViewById(R.id.product_name2);
        firstProductPrice = findViewById(R.id.product_price1);
        secProductPrice = findViewById(R.id.product_price2);
        removeButton = findViewById(R.id.remove_btn);
        addProductButton = findViewById(R.id.btn_add_product);
        secProductDetailsLayout = findViewById(R.id.sec_product_details_lyt);
        attributesRecyclerView = findViewById(R.id.products_attrs_rv);
    }

    public final void setupProducts() {
        firstProductName.setText(firstProduct.name);
        firstProductPrice.setText(ShopUtils.formatPrice(this, firstProduct.price));
        Glide.with(this)
                .load(firstProduct.images.get(0).src)
                .into(firstProductImage);

        secProductName.setText(secProduct.name);
        secProductPrice.setText(ShopUtils.formatPrice(this, secProduct.price));
        Glide.with(this)
                .load(secProduct.images.get(0).src)
                .into(secProductImage);

        // These are new lists, so clearing the second column on removal changes only this screen's
        // list and leaves secProduct.attributes as it was.
        List<Attribute> firstProductAttrs = new ArrayList<>(firstProduct.attributes);
        List<Attribute> secProductAttrs = new ArrayList<>(secProduct.attributes);

        attributesAdapter = new CompareSpecAdapter(this, firstProductAttrs, secProductAttrs);
        attributesRecyclerView.setAdapter(attributesAdapter);
        // The lambda captures secProductAttrs, so removal clears the same list instance that was
        // handed to the adapter before notifying it.
        removeButton.setOnClickListener(view -> removeSecProduct(secProductAttrs, view));
        addProductButton.setOnClickListener(view -> onAddProductClick(view));

    }



    // Clears the second product and its attribute column from the comparison.
    private void removeSecProduct(List<Attribute> secProductAttrs, View view) {

        // After removal secProduct is null, so any later code that reads it must handle null.
        secProduct = null;
        secProductAttrs.clear();
        attributesAdapter.notifyDataSetChanged();

        secProductImage.setImageDrawable(null);
        secProductPrice.setText("");
        secProductName.setText("");

        // The add button takes the place of the hidden details, and the remove button is hidden so
        // removal cannot run a second time.
        secProductDetailsLayout.setVisibility(View.GONE);
        addProductButton.setVisibility(View.VISIBLE);
        removeButton.setVisibility(View.GONE);
    }


    private void onAddProductClick(View view) {
        // Adding a product only finishes this screen and returns to the one that started it.
        finish();
    }

    public void onBackClick(View view) {
        finish();
    }
}

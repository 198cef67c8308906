/*
 * Lists a product's attributes and offers a jump to the compare screen. onCreate reads the product
 * from the intent, binds the views, then builds the list and wires the compare button. The compare
 * button passes the same product on under the same "product" key.
 */
package com.ixmera.android.digikalatheme.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.views.base.BaseActivity;

import app.ui.adapters.ProductSpecAdapter;

public class ProductSpecActivity extends BaseActivity {

    public RecyclerView specList;
    public Product product;
    public ProductSpecAdapter specAdapter;
    public ImageButton compareButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_spec);
        // Extras must hold a serializable Product under "product". When the intent has no extras,
        // getExtras returns null and this throws.
        product = (Product) getIntent().getExtras().getSerializable("product");

        bindViews();

        initSpecList();
    }

    public final void initSpecList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // product.attributes goes to the adapter as is, so product must already be read from the
        // intent before this runs.
        specAdapter = new ProductSpecAdapter(this, product.attributes);
        specList.setLayoutManager(layoutManager);
        specList.setAdapter(specAdapter);

        compareButton.setOnClickListener(view -> onCompareClick(view));
    }

    private void onCompareClick(View v) {
        Intent intent = new Intent(this, SelectProductForCompareActivity.class);
        intent.putExtra("product", product);
        startActivity(intent);
    }

    public final void bindViews() {
        specList = findViewById(R.id.spec_rv);
        compareButton = findViewById(R.id.compare_btn);
    }

    /**
     * The View parameter fits the signature Android requires for a click handler named in layout
     * XML. Finishing returns to the previous screen.
     */
    public void onBackClick(View v) {
        finish();
    }
}

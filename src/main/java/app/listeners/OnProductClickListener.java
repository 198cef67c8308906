package app.listeners;

import com.ixmera.android.digikalatheme.models.Product;

/**
 * Told which product the user tapped in a product list.
 */
public interface OnProductClickListener {
    /**
     * Receives the product model of the tapped entry.
     */
    void onProductClick(Product product);
}

/*
 * Reports an orders request: the order list, a forbidden signal, or a bare error.
 */
package app.network.api.callbacks;

import com.ixmera.android.digikalatheme.models.Order;

import java.util.List;

public interface OrdersCallback {

    void onSuccess(List<Order> orders);

    void onForbidden();

    void onError();
}

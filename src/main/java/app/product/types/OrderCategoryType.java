package app.product.types;

/**
 * Order statuses in the order of R.array.order_status and R.array.order_categories_icons; status
 * is the server's status text.
 */
public enum OrderCategoryType {
    /**
     * Reordering or inserting constants breaks the match with both resource arrays.
     */
    PENDING("pending"),
    PROCESSING("processing"),
    ON_HOLD("on-hold"),
    COMPLETED("completed"),
    CANCELLED("cancelled"),
    REFUNDED("refunded"),
    FAILED("failed");
    public final String status;

    OrderCategoryType(String status) {
        this.status = status;
    }
}

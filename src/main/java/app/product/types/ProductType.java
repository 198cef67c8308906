/*
 * Four product kinds, each holding a lowercase label that toString returns instead of the constant
 * name.
 */
package app.product.types;

public enum ProductType {
    SIMPLE("simple"),
    VARIABLE("variable"),
    GROUPED("grouped"),
    EXTERNAL("external");
    public String label;             //label for toString()
    ProductType(String text) {
        label = text;
    }
    @Override
    public String toString() {
        return label;
    }
}

/*
 * Three action kinds, each carrying a fixed integer code read by getCode.
 */
package app.product.types;

public enum ActionType {
    NOTHING(0),
    CALL(1),
    URL(2);
    public int code;

    ActionType(int code) {
        this.code = code;
    }
    public int getCode(){
        return this.code;
    }
}

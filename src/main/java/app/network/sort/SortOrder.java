/*
 * Ascending and descending sort directions as plain constants without data.
 */
package app.network.sort;

public enum SortOrder {
    ASC, DESC
}

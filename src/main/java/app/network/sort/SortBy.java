/*
 * Seven sort criteria as plain constants carrying no extra data.
 */
package app.network.sort;

public enum SortBy {
    NEWEST, ALPHABETICAL, BEST_SELLS, MOST_EXPENSIVE, CHEAPEST, MOST_POPULAR, MOST_VISITED
}

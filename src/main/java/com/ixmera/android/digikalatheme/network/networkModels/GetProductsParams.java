/*
 * Carries the mutable query that a product list screen edits between requests. By default it asks
 * for the newest first, page 1 at 10 per page, with no filters. The list setters store copies of
 * what they get, while the getters return the live lists. modifyFilterParams and clearFilterParam
 * keep filterParams at one entry per taxonomy slug.
 */
package com.ixmera.android.digikalatheme.network.networkModels;

import com.ixmera.android.digikalatheme.models.Filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.network.sort.SortBy;
import app.network.sort.SortOrder;

/**
 * The query of a product list: category, search text, sort, page and filters. A category list of
 * just 0 means every category.
 */
public class GetProductsParams implements Serializable {

    public SortBy sortType = SortBy.NEWEST;
    public SortOrder order;
    /**
     * Starts as [0], the every-category value, inside a resizable ArrayList, since
     * Collections.singletonList alone is fixed.
     */
    public ArrayList<Integer> catId = new ArrayList<>(Collections.singletonList(0));
    public String search = "";
    public int page = 1;
    public int totalPage = 1;
    public int perPage = 10;
    public ArrayList<Integer> includeIds;
    public ArrayList<String> priceRange;
    public ArrayList<FilterParam> filterParams = new ArrayList<>();
    public int onlyInStock = 0;
    public boolean onlyOnSale = false;
    public String tags;

    public GetProductsParams() {
    }

    public static class FilterParam implements Serializable {

        public String slug;
        public List<Integer> ids = new ArrayList<>();
    }

    /**
     * ids, when given, replace the single id.
     */
    public void setCatId(int id, List<Integer> ids) {
        // Stores a copy either way. For example, setCatId(5, null) gives [5], and setCatId(5, [3,
        // 4]) gives [3, 4] with the 5 ignored.
        catId = ids != null ? new ArrayList<>(ids) : new ArrayList<>(Collections.singletonList(id));
    }

    public List<Integer> getCatId() {
        return catId;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public String getSearch() {
        return search;
    }

    public void setSortType(SortBy sortType) {
        this.sortType = sortType;
    }

    public SortBy getSortType() {
        return sortType;
    }

    public SortOrder getOrder() {
        return order;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getPerPage() {
        return perPage;
    }

    public void setIncludeIds(List<Integer> includeIds) {
        this.includeIds = includeIds != null ? new ArrayList<>(includeIds) : null;
    }

    public List<Integer> getIncludeIds() {
        return includeIds;
    }

    /**
     * Drops the price range.
     */
    public void setPriceRange() {
        priceRange = null;
    }

    public void setPriceRange(String min, String max) {
        // Stored as [min, max], for example [100, 500], in a resizable ArrayList rather than the
        // fixed-size view that Arrays.asList returns.
        priceRange = new ArrayList<>(Arrays.asList(min, max));
    }

    public List<String> getPriceRange() {
        return priceRange;
    }

    public void setOnlyInStock(int onlyInStock) {
        this.onlyInStock = onlyInStock;
    }

    public int getOnlyInStock() {
        return onlyInStock;
    }

    public void setOnlyOnSale(boolean onlyOnSale) {
        this.onlyOnSale = onlyOnSale;
    }

    public boolean getOnlyOnSale() {
        return onlyOnSale;
    }

    public String getTags() {
        return tags;
    }

    public List<FilterParam> getFilterParams() {
        return filterParams;
    }

    /**
     * Adds or removes one value under the param of its taxonomy; a param left with no ids is
     * dropped.
     */
    public void modifyFilterParams(Filter.FilterValue value, boolean selected) {
        // Finds the param whose slug equals the value's taxonomy; this method adds at most one
        // param per slug.
        FilterParam param = null;
        for (FilterParam p : filterParams) {
            if (p.slug.equals(value.taxonomy)) {
                param = p;
                break;
            }
        }
        // Selecting creates the taxonomy's param on first use; deselecting when that taxonomy has
        // no param changes nothing.
        if (selected) {
            if (param == null) {
                param = new FilterParam();
                param.slug = value.taxonomy;
                filterParams.add(param);
            }
            // Selecting the same value twice still leaves its id only once.
            if (!param.ids.contains(value.term_id)) {
                param.ids.add(value.term_id);
            }
        } else if (param != null) {
            // Integer.valueOf picks remove(Object), so ids [7, 12] with term 12 lose the 12;
            // remove(int) would treat 12 as a position instead.
            param.ids.remove(Integer.valueOf(value.term_id));
            // Deselecting a taxonomy's last value removes its whole param, so no empty filter is
            // left in the query.
            if (param.ids.isEmpty()) {
                filterParams.remove(param);
            }
        }
    }

    /**
     * Removes the param of the given taxonomy, or every param when taxonomy is null.
     */
    public void clearFilterParam(String taxonomy) {
        if (taxonomy == null) {
            filterParams.clear();
            return;
        }
        for (int i = 0; i < filterParams.size(); i++) {
            if (filterParams.get(i).slug.equals(taxonomy)) {
                // There is one param per slug, so stopping at the first match is enough, and it
                // avoids skipping over the element that shifts down.
                filterParams.remove(i);
                break;
            }
        }
    }
}

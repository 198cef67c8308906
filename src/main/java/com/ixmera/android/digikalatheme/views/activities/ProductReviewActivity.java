/*
 * Shows product reviews as a vertical list with a row of tabs above it, each tab paired by index
 * with one review. Tapping a tab smooth-scrolls the list to the review at that index. Scrolling
 * the list moves the tab selection to the first visible review, so the two stay in step in both
 * directions. The content is built locally: buildReviewHtml returns HTML fragments and buildTabs
 * returns tab titles, each holding two entries so every tab index has a review. bindViews must run
 * before initReviews, which uses the bound RecyclerViews.
 */
package com.ixmera.android.digikalatheme.views.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Tab;
import com.ixmera.android.digikalatheme.views.base.BaseActivity;

import app.ui.adapters.ReviewAdapter;
import app.ui.adapters.TabsAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProductReviewActivity extends BaseActivity {

    public RecyclerView tabsList;
    /**
     * Holds the selected tab index that the scroll listener reads and updates.
     */
    public TabsAdapter tabsAdapter;
    public RecyclerView reviewList;
    public ReviewAdapter reviewAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_review);

        // Must come before initReviews, because both lists are null until found here and
        // initReviews calls setAdapter on them straight away.
        bindViews();

        initReviews();
    }

    public final void initReviews() {
        // Tabs come from buildTabs, and tab positions are used directly as review positions, so
        // the two lists must keep the same order and length.
        tabsAdapter = new TabsAdapter(this, buildTabs(), 0);
        tabsList.setAdapter(tabsAdapter);
        tabsAdapter.setOnItemClickListener(new TabsAdapter.OnTabClickListener() {
            @Override
            public void onItemClick(int pos) {
                // The tab position is passed straight to the review list as a row index. Smooth
                // scrolling fires onScrolled along the way, which moves the tab selection as rows
                // pass the top.
                reviewList.smoothScrollToPosition(pos);
            }
        });



        // Kept as a local so the scroll listener below can query it. It must be the same instance
        // installed on reviewList, or findFirstVisibleItemPosition would report on a manager that
        // lays out nothing.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Each review string is handed to the adapter as raw HTML, and ReviewAdapter decides how
        // it is rendered.
        reviewAdapter = new ReviewAdapter(this,buildReviewHtml());
        reviewList.setLayoutManager(layoutManager);
        reviewList.setAdapter(reviewAdapter);
        // Only onScrolled does any work; onScrollStateChanged just forwards to the base class.
        reviewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keep the selected tab in sync with the first visible review
                int currentIndex = layoutManager.findFirstVisibleItemPosition();
                // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION when no row is
                // laid out, and that case is skipped. An unchanged index is also skipped, so the
                // adapter is not told again on every scroll step. For example, with tab 0
                // selected, scrolling until the second review reaches the top gives currentIndex
                // 1. That differs from 0, so tab 1 becomes selected, and further scrolling within
                // that review keeps returning 1 and does nothing.
                if (currentIndex != tabsAdapter.getSelectedIndex() && currentIndex != RecyclerView.NO_POSITION)
                    tabsAdapter.setSelectedIndex(currentIndex);
            }
        });

    }

    /**
     * Looks up both RecyclerViews in activity_product_review. If an id is missing from that
     * layout, the field stays null and initReviews fails.
     */
    public final void bindViews() {
        tabsList = findViewById(R.id.tabs_rv);
        reviewList = findViewById(R.id.review_rv);
    }

    /**
     * Builds the review bodies in list order, so entry i here is the row that the i-th tab scrolls
     * to.
     */
    public final List<String> buildReviewHtml() {
        List<String> reviews = new ArrayList<>();

        // Each entry is an HTML fragment: a section holding an h3 title and a justified paragraph.
        // The text is written as Unicode escapes, with HTML entities such as &zwnj; and &nbsp;
        // left for the renderer to resolve.
        reviews.add("<section class=\"c-content-expert__article js-expert-article is-active\"><button class=\"c-content-expert__button js-expert-article-button\"></button><h3 class=\"c-content-expert__title\">\u0645\u0642\u062f\u0645\u0647</h3><div class=\"c-content-expert__text\"><p></p><p style=\"text-align:justify\">\u0633\u0627\u0645\u0633\u0648\u0646\u06af \u0628\u0627 \u062a\u0648\u0644\u06cc\u062f \u0633\u0631\u06cc \u06af\u0648\u0634\u06cc&zwnj;\u0647\u0627\u06cc A\u060c \u062a\u0648\u0644\u06cc\u062f\u06a9\u0646\u0646\u062f\u06af\u0627\u0646 \u0686\u06cc\u0646\u06cc \u0645\u0627\u0646\u0646\u062f \u0647\u0648\u0622\u0648\u06cc \u0648 \u0634\u06cc\u0627\u0626\u0648\u0645\u06cc \u0631\u0627 \u062f\u0631 \u06af\u0648\u0634\u06cc&zwnj;\u0647\u0627\u06cc \u0645\u06cc\u0627\u0646&zwnj;\u0631\u062f\u0647 \u0628\u0647 \u0645\u0628\u0627\u0631\u0632\u0647 \u0637\u0644\u0628\u06cc\u062f\u0647 \u0627\u0633\u062a. \u0627\u06cc\u0646 \u062c\u0646\u06af \u067e\u0631 \u0634\u0648\u0631 \u0628\u0627 \u062a\u0648\u0644\u06cc\u062f \u06af\u0648\u0634\u06cc&zwnj;\u0647\u0627\u06cc\u06cc \u06a9\u0647 \u062f\u0627\u0631\u0627\u06cc \u0646\u0645\u0627\u06cc\u0634\u06af\u0631\u0647\u0627\u06cc \u0622\u0645\u0648\u0644\u062f \u0647\u0633\u062a\u0646\u062f\u060c \u0631\u0646\u06af \u0648 \u0628\u0648\u06cc \u062a\u0627\u0632\u0647&zwnj;\u0627\u06cc \u06af\u0631\u0641\u062a\u0647 \u062a\u0627 \u06a9\u0627\u0631\u0628\u0631\u0627\u0646 \u0647\u0645 \u0628\u0627 \u0635\u0631\u0641 \u0647\u0632\u06cc\u0646\u0647&zwnj;\u0627\u06cc \u06a9\u0647 \u0628\u0631\u0627\u06cc \u06cc\u06a9 \u06af\u0648\u0634\u06cc \u0645\u06cc\u0627\u0646&zwnj;\u0631\u062f\u0647 \u067e\u0631\u062f\u0627\u062e\u062a \u0645\u06cc&zwnj;\u06a9\u0646\u0646\u062f \u0635\u0627\u062d\u0628 \u06af\u0648\u0634\u06cc \u0628\u0627 \u0646\u0645\u0627\u06cc\u0634\u06af\u0631 \u0641\u0648\u0642&zwnj;\u0627\u0644\u0639\u0627\u062f\u0647 \u0634\u0648\u0646\u062f. \u062d\u062a\u06cc \u062a\u0631\u0627\u0634\u0647&zwnj;\u0647\u0627\u06cc\u06cc \u0628\u0647&zwnj;\u0631\u0648\u0632 \u0648 \u0628\u0627 \u0642\u062f\u0631\u062a \u062f\u0631 \u0627\u06cc\u0646 \u0633\u0631\u06cc \u0627\u0632 \u0645\u062d\u0635\u0648\u0644\u0627\u062a \u0628\u0647 \u06a9\u0627\u0631 \u06af\u0631\u0641\u062a\u0647 \u0634\u062f\u0646\u062f \u0648 \u062f\u0631 \u0646\u0647\u0627\u06cc\u062a \u0633\u0646\u0633\u0648\u0631\u0647\u0627\u06cc \u0686\u0646\u062f\u06af\u0627\u0646\u0647 \u062f\u0648\u0631\u0628\u06cc\u0646 \u0631\u0648\u06cc \u0627\u06cc\u0646 \u0633\u0631\u06cc A \u0628\u0647 \u062e\u062f\u0645\u062a \u06af\u0631\u0641\u062a\u0647 \u0634\u062f\u0646\u062f. \u0627\u0645\u0627 \u0627\u06cc\u0646 \u067e\u0627\u06cc\u0627\u0646&nbsp; \u06a9\u0627\u0631 \u0646\u06cc\u0633\u062a\u060c Galaxy A9 2018 \u0627\u0646\u0631\u0698\u06cc \u062e\u0648\u062f \u0631\u0627 \u0627\u0632 \u06cc\u06a9 \u0628\u0627\u062a\u0631\u06cc 3800 \u0645\u06cc\u0644\u06cc&zwnj;\u0622\u0645\u067e\u0631\u0633\u0627\u0639\u062a\u06cc \u0645\u06cc&zwnj;\u06af\u06cc\u0631\u062f \u06a9\u0647 \u0628\u0627 \u0642\u0627\u0628\u0644\u06cc\u062a \u0634\u0627\u0631\u0698 \u0633\u0631\u06cc\u0639 \u0647\u0645 \u062f\u0627\u0631\u062f. \u062f\u0631 \u0627\u06cc\u0646 \u0645\u0637\u0644\u0628 \u0627\u06cc\u0646 \u06af\u0648\u0634\u06cc \u0645\u06cc\u0627\u0646&zwnj;\u0631\u062f\u0647 \u0633\u0627\u0645\u0633\u0648\u0646\u06af \u0631\u0627 \u0628\u06cc\u0634\u062a\u0631 \u0645\u0648\u0631\u062f\u0628\u0631\u0631\u0633\u06cc \u0642\u0631\u0627\u0631 \u0645\u06cc&zwnj;\u062f\u0647\u06cc\u0645.</p><p></p></div></section>");
        // Second entry, shown at row 1 and reached from the second tab.
        reviews.add("<section class=\"c-content-expert__article js-expert-article is-active\"><button class=\"c-content-expert__button js-expert-article-button\"></button><h3 class=\"c-content-expert__title\">\u0645\u0642\u062f\u0645\u0647</h3><div class=\"c-content-expert__text\"><p></p><p style=\"text-align:justify\">\u0633\u0627\u0645\u0633\u0648\u0646\u06af \u0628\u0627 \u062a\u0648\u0644\u06cc\u062f \u0633\u0631\u06cc \u06af\u0648\u0634\u06cc&zwnj;\u0647\u0627\u06cc A\u060c \u062a\u0648\u0644\u06cc\u062f\u06a9\u0646\u0646\u062f\u06af\u0627\u0646 \u0686\u06cc\u0646\u06cc \u0645\u0627\u0646\u0646\u062f \u0647\u0648\u0622\u0648\u06cc \u0648 \u0634\u06cc\u0627\u0626\u0648\u0645\u06cc \u0631\u0627 \u062f\u0631 \u06af\u0648\u0634\u06cc&zwnj;\u0647\u0627\u06cc \u0645\u06cc\u0627\u0646&zwnj;\u0631\u062f\u0647 \u0628\u0647 \u0645\u0628\u0627\u0631\u0632\u0647 \u0637\u0644\u0628\u06cc\u062f\u0647 \u0627\u0633\u062a. \u0627\u06cc\u0646 \u062c\u0646\u06af \u067e\u0631 \u0634\u0648\u0631 \u0628\u0627 \u062a\u0648\u0644\u06cc\u062f \u06af\u0648\u0634\u06cc&zwnj;\u0647\u0627\u06cc\u06cc \u06a9\u0647 \u062f\u0627\u0631\u0627\u06cc \u0646\u0645\u0627\u06cc\u0634\u06af\u0631\u0647\u0627\u06cc \u0622\u0645\u0648\u0644\u062f \u0647\u0633\u062a\u0646\u062f\u060c \u0631\u0646\u06af \u0648 \u0628\u0648\u06cc \u062a\u0627\u0632\u0647&zwnj;\u0627\u06cc \u06af\u0631\u0641\u062a\u0647 \u062a\u0627 \u06a9\u0627\u0631\u0628\u0631\u0627\u0646 \u0647\u0645 \u0628\u0627 \u0635\u0631\u0641 \u0647\u0632\u06cc\u0646\u0647&zwnj;\u0627\u06cc \u06a9\u0647 \u0628\u0631\u0627\u06cc \u06cc\u06a9 \u06af\u0648\u0634\u06cc \u0645\u06cc\u0627\u0646&zwnj;\u0631\u062f\u0647 \u067e\u0631\u062f\u0627\u062e\u062a \u0645\u06cc&zwnj;\u06a9\u0646\u0646\u062f \u0635\u0627\u062d\u0628 \u06af\u0648\u0634\u06cc \u0628\u0627 \u0646\u0645\u0627\u06cc\u0634\u06af\u0631 \u0641\u0648\u0642&zwnj;\u0627\u0644\u0639\u0627\u062f\u0647 \u0634\u0648\u0646\u062f. \u062d\u062a\u06cc \u062a\u0631\u0627\u0634\u0647&zwnj;\u0647\u0627\u06cc\u06cc \u0628\u0647&zwnj;\u0631\u0648\u0632 \u0648 \u0628\u0627 \u0642\u062f\u0631\u062a \u062f\u0631 \u0627\u06cc\u0646 \u0633\u0631\u06cc \u0627\u0632 \u0645\u062d\u0635\u0648\u0644\u0627\u062a \u0628\u0647 \u06a9\u0627\u0631 \u06af\u0631\u0641\u062a\u0647 \u0634\u062f\u0646\u062f \u0648 \u062f\u0631 \u0646\u0647\u0627\u06cc\u062a \u0633\u0646\u0633\u0648\u0631\u0647\u0627\u06cc \u0686\u0646\u062f\u06af\u0627\u0646\u0647 \u062f\u0648\u0631\u0628\u06cc\u0646 \u0631\u0648\u06cc \u0627\u06cc\u0646 \u0633\u0631\u06cc A \u0628\u0647 \u062e\u062f\u0645\u062a \u06af\u0631\u0641\u062a\u0647 \u0634\u062f\u0646\u062f. \u0627\u0645\u0627 \u0627\u06cc\u0646 \u067e\u0627\u06cc\u0627\u0646&nbsp; \u06a9\u0627\u0631 \u0646\u06cc\u0633\u062a\u060c Galaxy A9 2018 \u0627\u0646\u0631\u0698\u06cc \u062e\u0648\u062f \u0631\u0627 \u0627\u0632 \u06cc\u06a9 \u0628\u0627\u062a\u0631\u06cc 3800 \u0645\u06cc\u0644\u06cc&zwnj;\u0622\u0645\u067e\u0631\u0633\u0627\u0639\u062a\u06cc \u0645\u06cc&zwnj;\u06af\u06cc\u0631\u062f \u06a9\u0647 \u0628\u0627 \u0642\u0627\u0628\u0644\u06cc\u062a \u0634\u0627\u0631\u0698 \u0633\u0631\u06cc\u0639 \u0647\u0645 \u062f\u0627\u0631\u062f. \u062f\u0631 \u0627\u06cc\u0646 \u0645\u0637\u0644\u0628 \u0627\u06cc\u0646 \u06af\u0648\u0634\u06cc \u0645\u06cc\u0627\u0646&zwnj;\u0631\u062f\u0647 \u0633\u0627\u0645\u0633\u0648\u0646\u06af \u0631\u0627 \u0628\u06cc\u0634\u062a\u0631 \u0645\u0648\u0631\u062f\u0628\u0631\u0631\u0633\u06cc \u0642\u0631\u0627\u0631 \u0645\u06cc&zwnj;\u062f\u0647\u06cc\u0645.</p><p></p></div></section>");



        // A new list is built on every call, so each caller gets its own copy to hand to the
        // adapter.
        return reviews;
    }

    /**
     * Builds the tab titles. Their count of two matches the two reviews, which keeps every tab
     * click inside the review list.
     */
    public final List<Tab> buildTabs() {
        List<Tab> tabTitles = new ArrayList<>();
        // First tab, index 0, paired with the first review.
        tabTitles.add(new Tab("\u0628\u0631\u0631\u0633\u06cc \u0627\u062c\u0645\u0627\u0644\u06cc",0));
        // Second tab, index 1, paired with the second review.
        tabTitles.add(new Tab("\u0628\u0631\u0631\u0633\u06cc \u062a\u062e\u0635\u0635\u06cc",0));

        return tabTitles;
    }
}

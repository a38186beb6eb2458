/*
 * Measures a scrolling view's distance from its top or to its bottom in pixels, for ScrollView,
 * ListView and RecyclerView. Lists are estimated by assuming every row has the height of one
 * visible row, multiplying by the rows scrolled past or still hidden, then correcting by the
 * offset of the edge child.
 */
package com.dalvolin.srvme.slider;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollableViewHelper {

    /**
     * Returns 0 for null, an empty list or an unsupported view type. With fromTop it measures
     * how far the content has scrolled from the top; otherwise it measures how far is left to the
     * bottom.
     */
    public int getScrollableViewScrollPosition(View scrollableView, boolean fromTop) {
        if (scrollableView == null) return 0;

        if (scrollableView instanceof ScrollView) {
            // Content height comes from the single child's bottom, and subtracting the viewport's
            // bottom edge in content coordinates leaves the distance still to scroll.
            return (fromTop)
                    ? scrollableView.getScrollY()
                    : ((ScrollView) scrollableView).getChildAt(0).getBottom() - (scrollableView.getHeight() + scrollableView.getScrollY());

        } else if (scrollableView instanceof ListView
                && ((ListView) scrollableView).getChildCount() > 0) {
            ListView listView = (ListView) scrollableView;

            if (listView.getAdapter() == null) return 0;

            if (fromTop) {
                View topChild = listView.getChildAt(0);
                // Example: first visible position 3, rows of 100 px and the top child at -40 give
                // 3*100 + 40 = 340.
                return listView.getFirstVisiblePosition() * topChild.getHeight() - topChild.getTop();

            } else {
                View bottomChild = listView.getChildAt(listView.getChildCount() - 1);
                // Example: 10 items, last visible position 6, rows of 100 px, the bottom child at
                // 950 and the list bottom at 900 give 3*100 + 950 - 900 = 350.
                return (listView.getAdapter().getCount() - listView.getLastVisiblePosition() - 1)
                        * bottomChild.getHeight() + bottomChild.getBottom() - listView.getBottom();
            }

        } else if (scrollableView instanceof RecyclerView
                && ((RecyclerView) scrollableView).getChildCount() > 0) {
            RecyclerView recyclerView = (RecyclerView) scrollableView;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            if (recyclerView.getAdapter() == null) return 0;

            if (fromTop) {
                View topChild = recyclerView.getChildAt(0);
                // Decorated measurements include item decoration insets, so spacing between rows
                // counts toward the estimate.
                return recyclerView.getChildLayoutPosition(topChild) * layoutManager.getDecoratedMeasuredHeight(topChild)
                        - layoutManager.getDecoratedTop(topChild);

            } else {
                View bottomChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                return (recyclerView.getAdapter().getItemCount() - recyclerView.getChildLayoutPosition(bottomChild) - 1) * layoutManager.getDecoratedMeasuredHeight(bottomChild)
                        + layoutManager.getDecoratedBottom(bottomChild) - recyclerView.getBottom();
            }
        }

        return 0;
    }
}

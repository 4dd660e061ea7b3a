/*
 * ListView that asks its LoadMoreListener for more rows once scrolling shows the last row. The
 * loadingMore flag lets only one request run at a time. The flag is set before loadMore is called
 * and cleared only when the owner calls finishLoading, so an owner that never calls it gets no
 * further requests. For example, with first visible row 8, 5 rows visible and 13 in total, 8+5 >=
 * 13 and a load starts.
 */
package com.raldenex.cutenews.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class AppendableListView extends ListView {

    private LoadMoreListener loadMoreListener;
    /**
     * onScroll fires repeatedly while the end of the list stays visible; this flag stops those
     * calls from starting duplicate loads.
     */
    private boolean loadingMore;

    public AppendableListView(Context context) {
        super(context);
        loadingMore = false;
        setup();
    }

    public AppendableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingMore = false;
        setup();
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void finishLoading() {
        loadingMore = false;
    }

    private void setup() {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True once the last row is visible; an empty list, whose first page is still to
                // come, asks for none.
                if (totalItemCount > 0 && firstVisibleItem+visibleItemCount >= totalItemCount) {
                    if (!loadingMore && loadMoreListener != null) {
                        loadingMore = true;
                        loadMoreListener.loadMore();
                    }
                }
            }
        });
    }
}

/*
 * Callback that AppendableListView invokes when the last row becomes visible and no load is
 * already running.
 */
package com.raldenex.cutenews.list;

public interface LoadMoreListener {

    public void loadMore();
}

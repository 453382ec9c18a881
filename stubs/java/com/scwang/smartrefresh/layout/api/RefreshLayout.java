// Stand-in for the SmartRefreshLayout library, written for this project: only the members the app calls.
package com.scwang.smartrefresh.layout.api;

/** A layout that can pull to refresh and load more; the listeners get it back to end the operation. */
public interface RefreshLayout {
    void finishRefresh(int delayed);

    void finishLoadMore(int delayed);
}

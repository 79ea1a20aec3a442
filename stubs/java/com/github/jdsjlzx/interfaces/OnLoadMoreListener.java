// Stand-in for the LRecyclerView library (com.github.jdsjlzx), written from the app's calls:
// the load-more callback of LRecyclerView.
package com.github.jdsjlzx.interfaces;

/** Called when the user scrolls down to the end of the list. */
public interface OnLoadMoreListener {
    void onLoadMore();
}

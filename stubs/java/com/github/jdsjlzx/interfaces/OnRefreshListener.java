// Stand-in for the LRecyclerView library (com.github.jdsjlzx), written from the app's calls:
// the pull-to-refresh callback of LRecyclerView.
package com.github.jdsjlzx.interfaces;

/** Called when the user pulls the list down past the refresh header and lets go. */
public interface OnRefreshListener {
    void onRefresh();
}

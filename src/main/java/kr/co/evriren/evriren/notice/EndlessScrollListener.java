/*
 * Requests the next page when the list is scrolled to near its top, calling the abstract
 * onLoadMore with a page number that starts at 1 and grows by one per request. The loading flag
 * blocks further requests until the item count exceeds the one recorded before, and init resets
 * counter and flag for a fresh load.
 */
package kr.co.evriren.evriren.notice;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int visibleThreshold;
    private int currentPage;
    private int previousTotal;
    private boolean loading;
    private LinearLayoutManager layoutManager;

    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        init();
    }

    public void init() {
        this.previousTotal = 0;
        this.loading = true;
        this.visibleThreshold = 5;
        this.currentPage = 1;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount= layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        if (loading) {
            // Example: once page 1 brings 20 items, 20 > 0 clears loading and records 20; the next
            // request then waits until the count passes 20.
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }

        // load the next page when the top of the list is reached
        if (!loading && firstVisibleItem < 2) {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    public abstract void onLoadMore(int current_page);
}

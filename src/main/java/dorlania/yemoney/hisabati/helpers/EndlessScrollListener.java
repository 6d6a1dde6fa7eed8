/*
 * Watches an AbsListView's scroll position and calls onLoadMore once the user nears the end of the
 * list. It then waits until the item count grows before it will ask again. loading, previousTotal
 * and currentPage carry that state between onScroll calls; a shrinking list resets the page count
 * so paging starts over.
 */
package dorlania.yemoney.hisabati.helpers;

import android.widget.AbsListView;

public  abstract class EndlessScrollListener implements AbsListView.OnScrollListener
{
    /**
     * A load is requested once the last visible item is within this many items of the end.
     */
    private int visibleThreshold = 1;

    private int currentPage = 0;
    /**
     * Starts at 29, so the first page counts as loaded only after the list holds more than 29
     * items.
     */
    private int previousTotal = 29; //Change it for pagination
    /**
     * Starts true so nothing is requested until the first page has arrived.
     */
    private boolean loading = true;
    private int startingPage = 0;

    @Override
     public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
         // For example, when 30 items show up, loading becomes false, previousTotal becomes 30 and
         // currentPage becomes 1.
         if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
            currentPage++;
         } else if (!loading && totalItemCount < previousTotal) {
            currentPage = startingPage;
            previousTotal = totalItemCount;
             if (totalItemCount == 0) loading = true;
            }

        // request the next page when the end of the list is near
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)){
            // With 30 items, 10 visible and first visible 19, 30 - 10 = 20 <= 19 + 1, so
            // onLoadMore(2, 30) runs. loading is then set so the call is not repeated until the
            // count grows.
            onLoadMore(currentPage + 1, totalItemCount);
            loading = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * page is currentPage + 1 at the time of the request, and totalItemsCount is the item count
     * that triggered it.
     */
    public abstract void onLoadMore(int page, int totalItemsCount);
}

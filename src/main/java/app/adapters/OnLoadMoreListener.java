/*
 * TicketAdapter2 calls onLoadMore once and calls it again only after its list has grown, so an
 * implementation must append items for paging to go on.
 */
package app.adapters;

/**
 * Called by the paging adapters when the list is scrolled near its end.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}

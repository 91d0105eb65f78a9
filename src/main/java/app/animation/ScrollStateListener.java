/*
 * Lets a view report scroll edges and refresh or load-more progress, and receive refresh commands.
 */
package app.animation;

public interface ScrollStateListener {
  boolean canScrollUp();
  boolean canScrollDown();
  
  boolean isRefreshing();
  boolean isLoadingMore();
  void beginRefresh();
  void endRefresh();
  void onHeaderHidden();
  void onFooterHidden();
  void cancelPull();
}

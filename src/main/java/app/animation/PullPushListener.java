/*
 * Callbacks and queries the pull/push handler uses to read scroll state, move or reset header and
 * footer views, and report state changes.
 */
package app.animation;

public interface PullPushListener {

	void notifyHeaderState(int state);

	void notifyFooterState(int state);

	void onHeaderRelease();

	void onFooterRelease();

	void onHeaderHidden();

	void onFooterHidden();

	int getScrollState();

	boolean hasHeader();

	boolean hasFooter();

	/**
	 * Returns the current height of the pull view.
	 */
	int getHeaderHeight();

	void moveHeader(int pos);

	void moveFooter(int pos);

	void resetHeader();

	void resetFooter();
}

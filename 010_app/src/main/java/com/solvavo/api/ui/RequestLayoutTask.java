/*
 * Runnable that asks a tab bar for a new layout when it runs.
 */
package com.solvavo.api.ui;

final class RequestLayoutTask implements Runnable {
  private TabBarView tabBar;

  RequestLayoutTask(TabBarView tabBar) {
      this.tabBar = tabBar;
  }

  public final void run() {
      this.tabBar.requestLayout();
  }
}

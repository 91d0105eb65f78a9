package com.solvavo.api.ui;

/**
 * The view ViewFactory.create makes for a VIEW_TYPE: a grid (GridContentView, CompatContentView), a
 * list (ListContentView) or a plain column (DefaultContentView). No file calls create yet.
 */
public interface ContentView {
}

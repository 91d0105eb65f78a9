package com.solvavo.api.ui;

/**
 * Marks a native view that lays out a widget's items itself (the image gallery and grid views).
 */
public interface ContainerLayout {
}

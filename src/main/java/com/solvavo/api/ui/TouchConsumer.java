/*
 * Single boolean query, consumeTouch, taking no arguments.
 */
package com.solvavo.api.ui;

public interface TouchConsumer {

    boolean consumeTouch();
}

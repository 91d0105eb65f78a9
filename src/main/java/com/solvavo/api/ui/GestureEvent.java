package com.solvavo.api.ui;

/**
 * The listener a form hands its scrolling content for the gestures on it (ScrollHost.setGestureEvent).
 * No caller calls a member of it.
 */
public interface GestureEvent {
}

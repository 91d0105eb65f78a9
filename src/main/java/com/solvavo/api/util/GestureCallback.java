package com.solvavo.api.util;

import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;

import app.animation.FlexContainer;

/**
 * The touch gestures (tap, swipe, long press, pan) registered on one widget for one finger count:
 * callbacks and their setup tables by gesture slot, each fired as a script message with the
 * widget and an event table {gestureType, gesturesetUpParams, gestureX, gestureY, ...}.
 */
public final class GestureCallback extends GestureDetector.SimpleOnGestureListener {
    /** Slots (also the last part of a gesture id): one tap, several taps, swipe, long press, pan. */
    public static final Integer TAP_SINGLE_SUFFIX = 0;
    public static final Integer TAP_MULTI_SUFFIX = 1;
    public static final Integer SWIPE_SUFFIX = 2;
    public static final Integer LONG_PRESS_SUFFIX = 3;
    public static final Integer VELOCITY_SUFFIX = 4;

    public HashMap<Integer, Object> callbacks = new HashMap<Integer, Object>();
    public HashMap<Integer, Object> tables = new HashMap<Integer, Object>();
    public VelocityTracker mVelocityTracker;
    private final int fingerCount;
    private LuaWidget widget;
    private int swipeDistance = 50;
    private int swipeVelocity = 200;

    public GestureCallback(int fingerCount) {
        this.fingerCount = fingerCount;
    }

    public void attach(LuaWidget widget) {
        this.widget = widget;
    }

    /** What the widget adds to each gesture event (a segment row's context), or null. */
    public ScaleGestureHandler.ParamsProvider getParamsProvider() {
        return widget instanceof ScaleGestureHandler.ParamsProvider ? (ScaleGestureHandler.ParamsProvider) widget : null;
    }

    /** The same gestures on another widget (a clone). */
    public GestureCallback forTarget(FlexContainer target) {
        GestureCallback copy = new GestureCallback(fingerCount);
        copy.callbacks = new HashMap<Integer, Object>(callbacks);
        copy.tables = new HashMap<Integer, Object>(tables);
        copy.swipeDistance = swipeDistance;
        copy.swipeVelocity = swipeVelocity;
        copy.widget = target;
        return copy;
    }

    public void removeTarget(FlexContainer target) {
        if (widget == target) {
            widget = null;
        }
    }

    /** Minimum travel (px) and speed (px/s) of a swipe. */
    public void setSwipeDistance(int distance) {
        swipeDistance = distance;
    }

    public void setSwipeVelocity(int velocity) {
        swipeVelocity = velocity;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return !callbacks.isEmpty();
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return fire(TAP_SINGLE_SUFFIX, e, null, "TAP_" + fingerCount);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return fire(TAP_MULTI_SUFFIX, e, null, "DOUBLETAP_" + fingerCount);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        fire(LONG_PRESS_SUFFIX, e, null, "LONGPRESS_" + fingerCount);
    }

    /** A fling far and fast enough is a swipe: 1 left, 2 right, 3 up, 4 down. */
    @Override
    public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
        if (down == null) {
            return false;
        }
        float dx = up.getX() - down.getX();
        float dy = up.getY() - down.getY();
        boolean horizontal = Math.abs(dx) > Math.abs(dy);
        float distance = horizontal ? Math.abs(dx) : Math.abs(dy);
        float velocity = horizontal ? Math.abs(velocityX) : Math.abs(velocityY);
        if (distance < swipeDistance || velocity < swipeVelocity) {
            return false;
        }
        double direction = horizontal ? (dx < 0 ? 1 : 2) : (dy < 0 ? 3 : 4);
        LuaTable extra = new LuaTable();
        extra.setTable("swipeDirection", direction);
        return fire(SWIPE_SUFFIX, up, extra, "SWIPE_" + fingerCount + "_" + (int) direction);
    }

    /** A pan reports the distance moved since the gesture began. */
    @Override
    public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
        if (down == null) {
            return false;
        }
        LuaTable extra = new LuaTable();
        extra.setTable("translationX", (double) (move.getX() - down.getX()));
        extra.setTable("translationY", (double) (move.getY() - down.getY()));
        return fire(VELOCITY_SUFFIX, move, extra, "PAN_" + fingerCount);
    }

    private boolean fire(Integer slot, MotionEvent e, LuaTable extra, String uiEvent) {
        Object function = callbacks.get(slot);
        if (function == null || widget == null) {
            return false;
        }
        LuaTable event = extra != null ? extra : new LuaTable();
        event.setTable("gestureType", (double) (slot == 0 ? 1 : slot));
        event.setTable("gesturesetUpParams", tables.get(slot));
        event.setTable("gestureX", (double) e.getX());
        event.setTable("gestureY", (double) e.getY());
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = function;
        Bundle b = new Bundle(3);
        b.putSerializable("key0", widget);
        b.putSerializable("key1", event);
        ScaleGestureHandler.ParamsProvider provider = getParamsProvider();
        b.putSerializable("key2", provider != null ? provider.provideParams() : null);
        msg.setData(b);
        KonyMain.getHandler().sendMessage(msg);
        widget.reportUIEvent("Gesture", uiEvent);
        return true;
    }
}

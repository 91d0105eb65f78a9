// Stand-in for React Native's com.facebook.react.common.LifecycleState (the real library needs its native runtime).
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}

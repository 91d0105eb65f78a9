// Stand-in for React Native's com.facebook.react.ReactPackage (the real library needs its native runtime).
package com.facebook.react;

/**
 * A set of native modules and view managers added to a React instance.
 */
public interface ReactPackage {
}

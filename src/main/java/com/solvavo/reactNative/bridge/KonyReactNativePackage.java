package com.solvavo.reactNative.bridge;

import com.facebook.react.ReactPackage;

/**
 * The runtime's own package for a hosted React Native app (its bridge module to the app script).
 */
public class KonyReactNativePackage implements ReactPackage {
}

// Stand-in for React Native's com.facebook.react.shell.MainReactPackage (the real library needs its native runtime).
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

/** The core modules package. */
public class MainReactPackage implements ReactPackage {
}

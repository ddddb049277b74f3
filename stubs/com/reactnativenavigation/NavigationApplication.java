// Plain stand-in for react-native-navigation's NavigationApplication (not the library's code; npm serves only its
// Gradle source): an Application that is also a ReactApplication, so that the app's base class has its parent.
package com.reactnativenavigation;

import android.app.Application;

import com.facebook.react.ReactApplication;

/**
 * Empty here, unlike the library's class, which initializes SoLoader in onCreate.
 */
public abstract class NavigationApplication extends Application implements ReactApplication {
}

/*
 * Declares one validity check over resources, package name, token and secret.
 */
package com.norvevik.mobileaccesscore;

import android.content.res.Resources;

interface ConfigChecker {
    boolean isValidConfig(Resources res,  String packageName, String token, String secret);
}

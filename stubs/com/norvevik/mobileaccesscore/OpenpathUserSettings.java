// Working replacement of the mobile access core's OpenpathUserSettings model; the app's module only passes it along.
package com.norvevik.mobileaccesscore;

public class OpenpathUserSettings {
}

// Working replacement of the mobile access core's OpenpathLocationStatus model; the app's module only passes it along.
package com.norvevik.mobileaccesscore;

public class OpenpathLocationStatus {
}

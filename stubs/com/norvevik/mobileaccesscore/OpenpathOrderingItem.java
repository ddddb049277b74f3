// Working replacement of the mobile access core's OpenpathOrderingItem model; the app's module only passes it along.
package com.norvevik.mobileaccesscore;

public class OpenpathOrderingItem {
}

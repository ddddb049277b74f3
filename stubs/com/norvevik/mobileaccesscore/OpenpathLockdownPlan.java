// Working replacement of the mobile access core's OpenpathLockdownPlan model; the app's module only passes it along.
package com.norvevik.mobileaccesscore;

public class OpenpathLockdownPlan {
}

package com.norvevik.mobileaccesscore;

import java.util.ArrayList;

/**
 * Declares unlock start and stop callbacks, region info, location readings, value formatting and
 * token.
 */
interface UnlockContext {
    void onUnlockStart();
    void onUnlockStop();
    AccessCore.Info getRegionInfo();
    ArrayList<Double> getLocationData();
    String formatValue(double value);
    String getAccessToken();
}

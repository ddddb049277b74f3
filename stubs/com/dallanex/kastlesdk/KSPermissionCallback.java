// Working replacement of a Dallanex SDK callback (not the vendor's code): permission state after a permission request.
package com.dallanex.kastlesdk;

import com.dallanex.kastlesdk.permission.KSPermission;

import java.util.List;

public interface KSPermissionCallback {
    void onPermissionStatusUpdate(boolean isGranted, List<KSPermission> missingPermissions);
}

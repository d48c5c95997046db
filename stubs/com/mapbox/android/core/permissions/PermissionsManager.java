// Stand-in for the Mapbox permissions manager (mapbox-android-core); no map exists here, so there is nothing to hand the result to.
package com.mapbox.android.core.permissions;

public class PermissionsManager {

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}

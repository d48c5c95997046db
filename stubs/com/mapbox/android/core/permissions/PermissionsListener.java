// Stand-in for the Mapbox permissions listener (mapbox-android-core); BaseActivity implements it and no member of it is called.
package com.mapbox.android.core.permissions;

public interface PermissionsListener {
}

// Stand-in for the Mapbox map class (mapbox-android-sdk); BaseActivity only declares a field of it.
package com.mapbox.mapboxsdk.maps;

public class MapboxMap {
}

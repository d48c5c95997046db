// Stand-in for the Mapbox map class left under its R8 name (com.mapbox.mapboxsdk.maps.a); BaseActivity only declares a field of it.
package com.mapbox.mapboxsdk.maps;

public class a {
}

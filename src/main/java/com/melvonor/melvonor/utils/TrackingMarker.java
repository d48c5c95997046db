/*
 * Empty marker interface that declares no members and only tags the types that implement it.
 */
package com.melvonor.melvonor.utils;

public interface TrackingMarker {
}

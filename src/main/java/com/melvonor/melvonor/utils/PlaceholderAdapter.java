package com.melvonor.melvonor.utils;

/**
 * Same as EmptyAdapter: a list with no rows.
 */
public class PlaceholderAdapter extends EmptyAdapter {
}

package com.melvonor.melvonor;

/**
 * Shared default values.
 */
public final class AppDefaults {
    public static final String defaultValue = null;

    /**
     * Boolean false.
     */
    public static final Boolean enabledByDefault = false;
}

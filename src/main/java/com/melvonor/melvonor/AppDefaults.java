package com.melvonor.melvonor;

/**
 * Shared default values.
 */
public final class AppDefaults {
    public static final String school = null;

    /**
     * Whether the knowledge base is asked for with the V2 call; false.
     */
    public static final Boolean useCategoriesV2 = false;
}

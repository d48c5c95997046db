/*
 * Supplies the cache expiration interval: twelve hours, 43,200,000 milliseconds.
 */
package com.melvonor.melvonor.utils.config;

public class ExpirationConfig {
    public static Long getExpirationInterval() {
        // 12h
        return 12 * 60 * 60 * 1000L;
    }
}

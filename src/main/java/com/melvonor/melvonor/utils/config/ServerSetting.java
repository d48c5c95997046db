package com.melvonor.melvonor.utils.config;

/**
 * The one setting that points the app at another server, such as the stand-in of stubs/server: the
 * system property campus.server (for example http://127.0.0.1:8080) replaces the scheme and host of
 * the school's URLs. Unset, the URLs stay as the code names them.
 */
public final class ServerSetting {

    private ServerSetting() {
    }

    public static String apply(String url) {
        String server = System.getProperty("campus.server");
        return server == null || server.isEmpty() ? url : url.replaceFirst("^https?://[^/]+", server);
    }
}

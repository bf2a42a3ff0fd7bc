// Stand-in for the thin download manager library (no registry serves it): the policy gives the
// connect and read timeout of a request; this stand-in does not retry.
package com.thin.downloadmanager;

public class DefaultRetryPolicy {
    private static final int DEFAULT_TIMEOUT_MS = 5000;

    public int getCurrentTimeout() {
        return DEFAULT_TIMEOUT_MS;
    }
}

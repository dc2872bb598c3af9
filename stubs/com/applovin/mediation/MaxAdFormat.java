/* Stand-in for AppLovin MAX's MaxAdFormat (not served): an ad format and its display name. */
package com.applovin.mediation;

public class MaxAdFormat {
    private final String displayName;

    public MaxAdFormat(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}

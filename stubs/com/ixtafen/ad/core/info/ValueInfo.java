/* Stand-in for the ad-core library's ValueInfo (not in the project): a remote value and the A/B
 * test it came from. */
package com.ixtafen.ad.core.info;

public class ValueInfo {
    public boolean isABTest;
    public String abTestName;
    private final String value;

    public ValueInfo(String value) {
        this.value = value;
    }

    public String getString() {
        return value;
    }
}

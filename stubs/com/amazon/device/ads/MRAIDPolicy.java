/* Stand-in for Amazon Publisher Services' MRAIDPolicy (not served). */
package com.amazon.device.ads;

/**
 * Only CUSTOM here; Amazon's enum has further policies.
 */
public enum MRAIDPolicy {
    CUSTOM
}

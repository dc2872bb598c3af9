/* Stand-in for Amazon Publisher Services' DTBAdNetwork (not served): the mediation in use. */
package com.amazon.device.ads;

/**
 * Only MAX here; Amazon's enum lists other mediators as well.
 */
public enum DTBAdNetwork {
    MAX
}

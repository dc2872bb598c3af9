/* Stand-in for Amazon Publisher Services' AdError (not served): nothing of it is read. */
package com.amazon.device.ads;

public class AdError {
}

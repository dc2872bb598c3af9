/* Stand-in for Amazon Publisher Services' DTBAdResponse (not served): nothing of it is read. */
package com.amazon.device.ads;

public class DTBAdResponse {
}

/* Stand-in for AppLovin's AppLovinSdkConfiguration (not served): nothing of it is read. */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}

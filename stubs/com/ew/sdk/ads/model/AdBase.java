package com.ew.sdk.ads.model;

/**
 * Stand-in for the ew ad SDK's ad description (not served); it carries nothing.
 */
public class AdBase {
}

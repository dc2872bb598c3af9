/* Stand-in for the Yifants ads SDK's AdsData (not served): the ad's score. */
package com.yifants.nads.model;

public class AdsData {
    public double score;
}

/* Stand-in for the ad-core library's Mime (not in the project): marks a string that holds a MIME
 * type. */
package com.ixtafen.ad.core.info;

public @interface Mime {
}

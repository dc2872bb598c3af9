/*
 * Annotation for type uses, type parameters and methods carrying an ad format name, with the
 * accepted names declared as string constants.
 */
package com.ixtafen.lib.ad.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
public @interface AdType {
    String INTERSTITIAL = "interstitial";
    String BANNER = "banner";
    String VIDEO = "video";
    String INTERSTITIAL_VIDEO = "interstitial_video";
    String NATIVE = "native";
    String SPLASH = "splash";
}

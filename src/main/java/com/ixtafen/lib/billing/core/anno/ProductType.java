/*
 * Limits String parameters to the two Play product types; with source retention the check happens
 * only at compile time.
 */
package com.ixtafen.lib.billing.core.anno;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 内购项类型: 一次性 (inapp) 或 订阅 (subs)
 */
@StringDef({ProductType.INAPP, ProductType.SUBS})
@Retention(RetentionPolicy.SOURCE)
public @interface ProductType {
    String INAPP = "inapp";
    String SUBS = "subs";
}

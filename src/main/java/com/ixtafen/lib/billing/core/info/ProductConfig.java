/*
 * Holds a product's code and type. BillingManager looks registered ones up by code to find a
 * purchase's type, and builds new ones from SKUs.
 */
package com.ixtafen.lib.billing.core.info;

import com.ixtafen.lib.billing.core.anno.ProductType;

/**
 * 内购项: its product code and type
 */
public class ProductConfig {
    private String code;
    @ProductType
    private String type;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @ProductType
    public String getType() {
        return type;
    }

    public void setType(@ProductType String type) {
        this.type = type;
    }
}

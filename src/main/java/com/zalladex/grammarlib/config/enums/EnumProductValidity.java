/*
 * Plain constants with no length in days attached; their ordinals follow the listed order.
 */
package com.zalladex.grammarlib.config.enums;

/**
 * How long a product (SKU) is valid: one month, three months, one year or for ever.
 */
public enum EnumProductValidity {

    VALIDITY_1M, VALIDITY_3M, VALIDITY_1Y, VALIDITY_LIFETIME
}

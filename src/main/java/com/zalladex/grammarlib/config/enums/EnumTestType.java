/*
 * Three plain constants with no data; their ordinals run from 0 to 2.
 */
package com.zalladex.grammarlib.config.enums;

/**
 * Kind of test made by TestFactory: an ordinary exam, a game level or the placement test.
 */
public enum EnumTestType {

    EXAM, GAME, PLACEMENT
}

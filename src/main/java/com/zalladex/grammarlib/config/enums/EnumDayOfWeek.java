/*
 * Plain day constants: ordinal 0 is Monday and 6 is Sunday.
 */
package com.zalladex.grammarlib.config.enums;

/**
 * Week days a study plan can use for its tests, in the order of the week starting on Monday.
 */
public enum EnumDayOfWeek {

    Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday
}

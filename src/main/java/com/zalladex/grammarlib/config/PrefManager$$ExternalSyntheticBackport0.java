/*
 * Declares an empty public final class with no fields, constructors or methods.
 */
package com.zalladex.grammarlib.config;

public final class PrefManager$$ExternalSyntheticBackport0 {}

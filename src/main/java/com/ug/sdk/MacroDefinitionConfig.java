/*
 * Holds a single compile-time boolean, MD_LOGIN_TYPE, set to true.
 */
package com.ug.sdk;

public class MacroDefinitionConfig {
    public static final boolean MD_LOGIN_TYPE = true;
}

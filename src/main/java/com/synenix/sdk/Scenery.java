/*
 * Scene enum with a single value, DEFAULT.
 */
package com.synenix.sdk;

/**
 * Recognition scene of a RecogParam.
 */
public enum Scenery {
    DEFAULT
}

/*
 * Status codes VadProcessor returns: NONE on success, PARAM_INVALID on rejected input.
 */
package com.synenix.sdk.proguard;

public enum ProcessResult {
    NONE,
    PARAM_INVALID,//参数不对
}

package com.synenix.sdk.helper;

/**
 * Has no fields, but initSemanticEngine still requires a non-null instance.
 */
public class SemanticInitParam {
}

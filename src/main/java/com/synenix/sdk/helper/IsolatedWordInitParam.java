/*
 * Carries no settings; InitHelper only checks that an instance is passed in.
 */
package com.synenix.sdk.helper;

public class IsolatedWordInitParam {
}

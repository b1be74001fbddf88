/*
 * Two-value choice between cloud and on-device processing.
 */
package com.synenix.sdk;

/**
 * Where recognition and text understanding run: CLOUD on the speech service, LOCAL on the local
 * engines.
 */
public enum EngineMode {
    CLOUD,
    LOCAL
}

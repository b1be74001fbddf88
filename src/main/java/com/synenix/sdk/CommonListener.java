/*
 * Abstract root of all listeners; its only behaviour is the default UI-thread choice.
 */
package com.synenix.sdk;

/**
 * Base of every listener. Callbacks reach the UI thread unless a listener overrides isRunInUI to
 * return false, which delivers them on the worker thread.
 */
public abstract class CommonListener {
    public boolean isRunInUI() {
        return true;
    }
}

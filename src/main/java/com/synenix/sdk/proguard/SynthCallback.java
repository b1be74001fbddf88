/*
 * Callbacks a synthesizer uses to report start, errors and audio data.
 */
package com.synenix.sdk.proguard;

import com.synenix.sdk.ErrorCode;

public interface SynthCallback {
    void onStart();
    void onError(ErrorCode errorCode);
    boolean onAudioData(int begin, int end, byte[] data);


}

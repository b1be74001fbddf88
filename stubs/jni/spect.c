/*
 * Stand-in for the spectrum front end library (not the real one): one feature a frame, the
 * frame's level.
 */
#include "bursts.h"

JNIEXPORT jint JNICALL Java_com_synenix_audio_spect_SpectProcessor_recogJni(
		JNIEnv *env, jclass cls, jbyteArray audio, jint packtype, jobject result) {
	jsize len = audio == NULL ? 0 : (*env)->GetArrayLength(env, audio);
	int frames = len / (FRAME_SAMPLES * 2);
	jfloat *levels = malloc(sizeof(jfloat) * (frames + 1));
	if (frames > 0) {
		jbyte *bytes = (*env)->GetByteArrayElements(env, audio, NULL);
		short samples[FRAME_SAMPLES];
		for (int f = 0; f < frames; f++) {
			for (int i = 0; i < FRAME_SAMPLES; i++) {
				int at = (f * FRAME_SAMPLES + i) * 2;
				samples[i] = (short) ((bytes[at] & 0xFF) | (bytes[at + 1] << 8));
			}
			levels[f] = frame_level(samples, FRAME_SAMPLES);
		}
		(*env)->ReleaseByteArrayElements(env, audio, bytes, JNI_ABORT);
	}
	jfloatArray feature = (*env)->NewFloatArray(env, frames);
	(*env)->SetFloatArrayRegion(env, feature, 0, frames, levels);
	free(levels);
	call_setter(env, result, "setFeatureNumbers", "(I)V", 1);
	call_setter(env, result, "setFrameNumbers", "(I)V", frames);
	call_setter(env, result, "setFeature", "([F)V", feature);
	return JNI_OK;
}

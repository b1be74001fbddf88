/*
 * Stand-in for the BroadVoice32 fixed-point encoder library (not the real codec): start opens a
 * session, encode hands back a copy of the PCM uncompressed, stop closes the session.
 */
#include "bursts.h"

#define CODEC_PARAM_INVALID 2 /* CodecError.PARAM_INVALID */

static jlong next_handle = 0;

JNIEXPORT jint JNICALL Java_com_synenix_audio_codec_BroadVoice32FixedPointEncoder_startJni(
		JNIEnv *env, jclass cls, jobject param, jobject session) {
	call_setter(env, session, "setHandle", "(J)V", ++next_handle);
	return JNI_OK;
}

JNIEXPORT jint JNICALL Java_com_synenix_audio_codec_BroadVoice32FixedPointEncoder_encodeJni(
		JNIEnv *env, jclass cls, jobject session, jbyteArray raw, jobject result) {
	if (raw == NULL)
		return CODEC_PARAM_INVALID;
	jsize len = (*env)->GetArrayLength(env, raw);
	jbyte *bytes = (*env)->GetByteArrayElements(env, raw, NULL);
	jbyteArray copy = new_bytes(env, (const char *) bytes, len);
	(*env)->ReleaseByteArrayElements(env, raw, bytes, JNI_ABORT);
	call_setter(env, result, "setAudio", "([B)V", copy);
	return JNI_OK;
}

JNIEXPORT jint JNICALL Java_com_synenix_audio_codec_BroadVoice32FixedPointEncoder_stopJni(
		JNIEnv *env, jclass cls, jobject session) {
	return JNI_OK;
}

/*
 * Stand-in for the wake-up word spotter library (not the real engine): on the last package it
 * spots the word of hey.dat that the bursts since the first package pick.
 */
#include "bursts.h"

#define STATUS_UNSPOTTED 0
#define STATUS_WAKEUP_WORD_SPOTTED 2

static int inited = 0;
static struct bursts state;
static struct lines words;

JNIEXPORT jint JNICALL Java_com_synenix_audio_recog_HeyLocalTask_initJni(
		JNIEnv *env, jclass cls, jobject dic, jobject param) {
	lines_from_bytes(&words, env, list_bytes(env, dic, 0));
	inited = words.count > 0;
	return inited ? JNI_OK : JNI_FAILED;
}

JNIEXPORT jint JNICALL Java_com_synenix_audio_recog_HeyLocalTask_releaseJni(JNIEnv *env, jclass cls) {
	lines_free(&words);
	inited = 0;
	return JNI_OK;
}

JNIEXPORT jint JNICALL Java_com_synenix_audio_recog_HeyLocalTask_recogJni(
		JNIEnv *env, jclass cls, jfloatArray feature, jint cols, jint rows, jint packtype,
		jobject heyParam, jobject result) {
	if (!inited)
		return JNI_FAILED;
	if (packtype == 0)
		memset(&state, 0, sizeof(state));
	bursts_feed_features(&state, env, feature, cols);
	const char *word = packtype == 2 ? lines_pick(&words, state.count) : NULL;
	call_setter(env, result, "setStatus", "(I)V", word ? STATUS_WAKEUP_WORD_SPOTTED : STATUS_UNSPOTTED);
	call_setter(env, result, "setResult", "([B)V", text_bytes(env, word));
	if (packtype == 2)
		memset(&state, 0, sizeof(state));
	return JNI_OK;
}

/*
 * Stand-in for the isolated-word spotter library (not the real engine): on the last package it
 * reports the word of the RecogParam's list that the bursts pick, with the loud share of the
 * frames as its confidence.
 */
#include "bursts.h"

#define JNI_DIC_SET_FAILED 2

static int inited = 0;
static struct bursts state;

JNIEXPORT jint JNICALL Java_com_synenix_audio_recog_IsolatedWordTask_initJni(
		JNIEnv *env, jclass cls, jobject dic, jobject param) {
	struct lines sysdic = {0};
	lines_from_bytes(&sysdic, env, list_bytes(env, dic, 0));
	inited = sysdic.count > 0;
	lines_free(&sysdic);
	return inited ? JNI_OK : JNI_DIC_SET_FAILED;
}

JNIEXPORT jint JNICALL Java_com_synenix_audio_recog_IsolatedWordTask_releaseJni(JNIEnv *env, jclass cls) {
	inited = 0;
	return JNI_OK;
}

JNIEXPORT jint JNICALL Java_com_synenix_audio_recog_IsolatedWordTask_recogJni(
		JNIEnv *env, jclass cls, jbyteArray wav, jint packtype, jobject param, jobject results) {
	if (!inited)
		return JNI_FAILED;
	if (packtype == 0)
		memset(&state, 0, sizeof(state));
	bursts_feed_pcm(&state, env, wav);
	if (packtype != 2)
		return JNI_OK;
	jmethodID getWords = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, param), "getIsolatedWords", "()[B");
	struct lines words = {0};
	lines_from_bytes(&words, env, (jbyteArray) (*env)->CallObjectMethod(env, param, getWords));
	const char *word = lines_pick(&words, state.count);
	if (word != NULL) {
		jstring text = gbk_string(env, text_bytes(env, word));
		jclass resultClass = (*env)->FindClass(env, "com/synenix/sdk/speech/IsolatedWordResult");
		jobject item = (*env)->NewObject(env, resultClass,
				(*env)->GetMethodID(env, resultClass, "<init>", "(Ljava/lang/String;F)V"),
				text, (jfloat) state.loud_frames / state.frames);
		jmethodID add = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, results), "add", "(Ljava/lang/Object;)Z");
		(*env)->CallBooleanMethod(env, results, add, item);
	}
	lines_free(&words);
	memset(&state, 0, sizeof(state));
	return JNI_OK;
}

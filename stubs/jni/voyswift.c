/*
 * Stand-in for the local speech recogniser library (not the real engine): it recognises the
 * phrase of graphfn.dat that the bursts pick, partly before the last package and finally on it.
 */
#include "bursts.h"

#define STATUS_IDLE 0
#define STATUS_INTERMEDIATE 1
#define STATUS_FINAL 2

static int inited = 0;
static struct bursts state;
static struct lines phrases;

JNIEXPORT jint JNICALL Java_com_synenix_audio_recog_LocalRecogTask_initJni(
		JNIEnv *env, jclass cls, jobject res, jobject param) {
	jbyteArray amfn = list_bytes(env, res, 0);
	lines_from_bytes(&phrases, env, list_bytes(env, res, 1));
	inited = amfn != NULL && (*env)->GetArrayLength(env, amfn) > 0 && phrases.count > 0;
	return inited ? JNI_OK : JNI_FAILED;
}

JNIEXPORT jint JNICALL Java_com_synenix_audio_recog_LocalRecogTask_releaseJni(JNIEnv *env, jclass cls) {
	lines_free(&phrases);
	inited = 0;
	return JNI_OK;
}

JNIEXPORT jint JNICALL Java_com_synenix_audio_recog_LocalRecogTask_resetSessionJni(JNIEnv *env, jclass cls) {
	memset(&state, 0, sizeof(state));
	return JNI_OK;
}

/* Status 1 (2 on the last package) with the phrase picked, status 0 while no burst was found. */
static void set_result(JNIEnv *env, jobject result, int last) {
	const char *phrase = lines_pick(&phrases, state.count);
	int status = phrase == NULL ? STATUS_IDLE : (last ? STATUS_FINAL : STATUS_INTERMEDIATE);
	call_setter(env, result, "setStatus", "(I)V", status);
	call_setter(env, result, "setResult", "([B)V", text_bytes(env, phrase));
}

JNIEXPORT jint JNICALL Java_com_synenix_audio_recog_LocalRecogTask_recogJni(
		JNIEnv *env, jclass cls, jbyteArray wav, jint packtype, jobject param, jobject result) {
	if (!inited)
		return JNI_FAILED;
	if (packtype == 0)
		memset(&state, 0, sizeof(state));
	bursts_feed_pcm(&state, env, wav);
	set_result(env, result, packtype == 2);
	if (packtype == 2)
		memset(&state, 0, sizeof(state));
	return JNI_OK;
}

JNIEXPORT jint JNICALL Java_com_synenix_audio_recog_LocalRecogTask_recogSpectJni(
		JNIEnv *env, jclass cls, jobject spect, jobject param, jobject result) {
	if (!inited)
		return JNI_FAILED;
	jclass spectClass = (*env)->GetObjectClass(env, spect);
	jfloatArray feature = (jfloatArray) (*env)->CallObjectMethod(env, spect,
			(*env)->GetMethodID(env, spectClass, "getFeature", "()[F"));
	jint cols = (*env)->CallIntMethod(env, spect, (*env)->GetMethodID(env, spectClass, "getFeatureNumbers", "()I"));
	memset(&state, 0, sizeof(state));
	bursts_feed_features(&state, env, feature, cols);
	set_result(env, result, 1);
	memset(&state, 0, sizeof(state));
	return JNI_OK;
}

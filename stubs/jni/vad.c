/*
 * Stand-in for the VAD model library (not the real model): from the first package on, it finds
 * the first frame of the first burst, then the frame where maxTailingSil seconds of quiet after
 * the speech run out.
 */
#include "bursts.h"

static int inited = 0;
static struct bursts state;
static int start_frame = -1;
static int end_frame = -1;

JNIEXPORT jint JNICALL Java_com_synenix_audio_vad_VadEnhancer_initJni(
		JNIEnv *env, jclass cls, jobject resList, jobject param) {
	jbyteArray data = list_bytes(env, resList, 0);
	if (data == NULL || (*env)->GetArrayLength(env, data) == 0)
		return JNI_FAILED;
	inited = 1;
	return JNI_OK;
}

JNIEXPORT jint JNICALL Java_com_synenix_audio_vad_VadEnhancer_releaseJni(JNIEnv *env, jclass cls) {
	inited = 0;
	return JNI_OK;
}

JNIEXPORT jint JNICALL Java_com_synenix_audio_vad_VadEnhancer_processJni(
		JNIEnv *env, jclass cls, jfloatArray feature, jint cols, jint rows, jfloatArray pitch,
		jint pitchRows, jint packType, jobject param, jobject result) {
	if (!inited)
		return JNI_FAILED;
	if (packType == 0) {
		memset(&state, 0, sizeof(state));
		start_frame = end_frame = -1;
	}
	jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, param), "maxTailingSil", "F");
	int tail_frames = (int) ((*env)->GetFloatField(env, param, field) * 100 + 0.5f);
	int start = -1, end = -1;
	jfloat *values = feature == NULL ? NULL : (*env)->GetFloatArrayElements(env, feature, NULL);
	for (int f = 0; values != NULL && f < rows; f++) {
		float level = values[f * cols];
		int frame = state.frames;
		if (bursts_feed_level(&state, level) && start_frame < 0)
			start = start_frame = frame - 4;
		if (start_frame >= 0 && end_frame < 0 && state.quiet_run >= tail_frames)
			end = end_frame = frame;
	}
	if (values != NULL)
		(*env)->ReleaseFloatArrayElements(env, feature, values, JNI_ABORT);
	call_setter(env, result, "setStart", "(I)V", start);
	call_setter(env, result, "setEnd", "(I)V", end);
	return JNI_OK;
}

/*
 * Stand-in helpers shared by the native engine stand-ins of this folder (not the real engines).
 * Audio is 16 kHz mono 16-bit little-endian PCM; a frame is 10 ms (160 samples). A frame's level
 * is 10*log10(mean square), loud at 50 or more. A burst is a run of at least 5 loud frames, ended
 * by at least 10 quiet ones or the end of the audio.
 */
#ifndef STUB_BURSTS_H
#define STUB_BURSTS_H

#include <jni.h>
#include <math.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>

#define JNI_OK 0
#define JNI_FAILED 1
#define FRAME_SAMPLES 160
#define LOUD_LEVEL 50.0f

struct bursts {
	int frames;       /* frames seen */
	int loud_frames;  /* loud frames seen */
	int loud_run;     /* loud frames in a row, outside a burst */
	int quiet_run;    /* quiet frames in a row */
	int in_burst;
	int count;        /* bursts found */
	short pending[FRAME_SAMPLES];
	int npending;
};

static float frame_level(const short *samples, int n) {
	double sum = 0;
	for (int i = 0; i < n; i++)
		sum += (double) samples[i] * samples[i];
	double mean = n > 0 ? sum / n : 0;
	return mean > 1 ? (float) (10 * log10(mean)) : 0.0f;
}

/* Takes one frame's level; returns 1 when this frame is the first of a new burst. */
static int bursts_feed_level(struct bursts *b, float level) {
	int begins = 0;
	b->frames++;
	if (level >= LOUD_LEVEL) {
		b->loud_frames++;
		b->quiet_run = 0;
		if (!b->in_burst && ++b->loud_run >= 5) {
			b->in_burst = 1;
			b->count++;
			begins = 1;
		}
	} else {
		b->loud_run = 0;
		if (++b->quiet_run >= 10)
			b->in_burst = 0;
	}
	return begins;
}

/* Feeds the whole frames of a PCM array, keeping a partial frame for the next call. */
static void bursts_feed_pcm(struct bursts *b, JNIEnv *env, jbyteArray pcm) {
	if (pcm == NULL)
		return;
	jsize len = (*env)->GetArrayLength(env, pcm);
	jbyte *bytes = (*env)->GetByteArrayElements(env, pcm, NULL);
	for (jsize i = 0; i + 1 < len; i += 2) {
		b->pending[b->npending++] = (short) ((bytes[i] & 0xFF) | (bytes[i + 1] << 8));
		if (b->npending == FRAME_SAMPLES) {
			bursts_feed_level(b, frame_level(b->pending, FRAME_SAMPLES));
			b->npending = 0;
		}
	}
	(*env)->ReleaseByteArrayElements(env, pcm, bytes, JNI_ABORT);
}

static void bursts_feed_features(struct bursts *b, JNIEnv *env, jfloatArray feature, int cols) {
	if (feature == NULL || cols <= 0)
		return;
	jsize len = (*env)->GetArrayLength(env, feature);
	jfloat *values = (*env)->GetFloatArrayElements(env, feature, NULL);
	for (jsize i = 0; i + cols <= len; i += cols)
		bursts_feed_level(b, values[i]);
	(*env)->ReleaseFloatArrayElements(env, feature, values, JNI_ABORT);
}

/* A list of lines: the non-blank lines of a text, separated by LF or CRLF. */
struct lines {
	char *text;
	int count;
	char **items;
};

static void lines_free(struct lines *l) {
	free(l->text);
	free(l->items);
	memset(l, 0, sizeof(*l));
}

static void lines_parse(struct lines *l, const char *data, int len) {
	lines_free(l);
	l->text = malloc(len + 1);
	memcpy(l->text, data, len);
	l->text[len] = 0;
	l->items = malloc(sizeof(char *) * (len / 2 + 1));
	for (char *line = strtok(l->text, "\r\n"); line != NULL; line = strtok(NULL, "\r\n")) {
		char *p = line;
		while (*p == ' ' || *p == '\t')
			p++;
		if (*p != 0)
			l->items[l->count++] = line;
	}
}

static void lines_from_bytes(struct lines *l, JNIEnv *env, jbyteArray data) {
	if (data == NULL) {
		lines_free(l);
		return;
	}
	jsize len = (*env)->GetArrayLength(env, data);
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	lines_parse(l, (const char *) bytes, len);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}

/* The entry at position `count` (1 = first; past the end, the last); NULL with no burst or entry. */
static const char *lines_pick(const struct lines *l, int count) {
	if (count <= 0 || l->count == 0)
		return NULL;
	return l->items[(count > l->count ? l->count : count) - 1];
}

/* Element `index` of a java.util.List of byte arrays. */
static jbyteArray list_bytes(JNIEnv *env, jobject list, int index) {
	jclass cls = (*env)->GetObjectClass(env, list);
	jint size = (*env)->CallIntMethod(env, list, (*env)->GetMethodID(env, cls, "size", "()I"));
	if (index >= size)
		return NULL;
	jmethodID get = (*env)->GetMethodID(env, cls, "get", "(I)Ljava/lang/Object;");
	return (jbyteArray) (*env)->CallObjectMethod(env, list, get, index);
}

static jbyteArray new_bytes(JNIEnv *env, const char *data, int len) {
	jbyteArray out = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) data);
	return out;
}

/* The bytes of a C string; none for NULL. */
static jbyteArray text_bytes(JNIEnv *env, const char *text) {
	return new_bytes(env, text ? text : "", text ? strlen(text) : 0);
}

/* A java.lang.String decoded from GBK bytes. */
static jstring gbk_string(JNIEnv *env, jbyteArray gbk) {
	jclass stringClass = (*env)->FindClass(env, "java/lang/String");
	return (jstring) (*env)->NewObject(env, stringClass,
			(*env)->GetMethodID(env, stringClass, "<init>", "([BLjava/lang/String;)V"),
			gbk, (*env)->NewStringUTF(env, "GBK"));
}

static void call_setter(JNIEnv *env, jobject obj, const char *name, const char *sig, ...) {
	va_list args;
	va_start(args, sig);
	jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
	(*env)->CallVoidMethodV(env, obj, method, args);
	va_end(args);
}

#endif

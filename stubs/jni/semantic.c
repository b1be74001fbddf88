/*
 * Stand-in for the local grammar parser library (not the real engine): gramtreefile.dat holds
 * UTF-8 lines "keyword<TAB>scene_name"; a text gets one intent for each line whose keyword it
 * holds, scored by the keyword's share of the text's characters.
 */
#include "bursts.h"

#include <stdio.h>

static int inited = 0;
static struct lines grammar;

/* Characters of a UTF-8 string: the bytes that do not continue a sequence. */
static int utf8_chars(const char *s, int len) {
	int n = 0;
	for (int i = 0; i < len; i++)
		if ((s[i] & 0xC0) != 0x80)
			n++;
	return n;
}

JNIEXPORT jint JNICALL Java_com_synenix_text_semantic_LocalParser_initJni(
		JNIEnv *env, jclass cls, jobject configs, jobject param) {
	lines_from_bytes(&grammar, env, list_bytes(env, configs, 0));
	inited = grammar.count > 0;
	return inited ? JNI_OK : JNI_FAILED;
}

JNIEXPORT jint JNICALL Java_com_synenix_text_semantic_LocalParser_releaseJni(JNIEnv *env, jclass cls) {
	lines_free(&grammar);
	inited = 0;
	return JNI_OK;
}

JNIEXPORT jint JNICALL Java_com_synenix_text_semantic_LocalParser_parseTextJni(
		JNIEnv *env, jclass cls, jbyteArray gbkText, jobject param, jobject result) {
	if (!inited || gbkText == NULL)
		return JNI_FAILED;
	/* GBK to UTF-8 through java.lang.String */
	jstring text = gbk_string(env, gbkText);
	jsize textChars = (*env)->GetStringLength(env, text);
	const char *utf8 = (*env)->GetStringUTFChars(env, text, NULL);

	size_t size = 3;
	for (int i = 0; i < grammar.count; i++)
		size += strlen(grammar.items[i]) * 2 + 96;
	char *json = malloc(size);
	int pos = sprintf(json, "[");
	for (int i = 0; i < grammar.count; i++) {
		char *tab = strchr(grammar.items[i], '\t');
		if (tab == NULL || tab == grammar.items[i])
			continue;
		int keywordLen = tab - grammar.items[i];
		char keyword[keywordLen + 1];
		memcpy(keyword, grammar.items[i], keywordLen);
		keyword[keywordLen] = 0;
		if (strstr(utf8, keyword) == NULL)
			continue;
		double score = textChars > 0 ? (double) utf8_chars(keyword, keywordLen) / textChars : 0;
		pos += sprintf(json + pos, "%s{\"scene_name\":\"%s\",\"score\":%.6g,\"intent\":{\"keyword\":\"%s\"}}",
				pos > 1 ? "," : "", tab + 1, score, keyword);
	}
	pos += sprintf(json + pos, "]");
	(*env)->ReleaseStringUTFChars(env, text, utf8);

	call_setter(env, result, "setResult", "([B)V", new_bytes(env, json, pos));
	free(json);
	return JNI_OK;
}

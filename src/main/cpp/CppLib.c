/* Native part of com.garleto.garleto.CppLib. */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>

JNIEXPORT jint JNICALL Java_com_garleto_garleto_CppLib_initCppLayout(JNIEnv *env, jobject obj)
{
	return 0;
}

/* 64-bit FNV-1a of the file's bytes as 16 lower-case hex digits; "" when the file cannot be read. */
JNIEXPORT jstring JNICALL Java_com_garleto_garleto_CppLib_calcFileHash(JNIEnv *env, jobject obj, jstring filename)
{
	uint64_t hash = 0xcbf29ce484222325ULL;
	unsigned char buf[65536];
	char hex[17] = "";
	const char *path;
	FILE *f;
	size_t n, i;

	if (filename == NULL)
		return (*env)->NewStringUTF(env, "");
	path = (*env)->GetStringUTFChars(env, filename, NULL);
	if (path == NULL)
		return NULL;
	f = fopen(path, "rb");
	(*env)->ReleaseStringUTFChars(env, filename, path);
	if (f == NULL)
		return (*env)->NewStringUTF(env, "");
	while ((n = fread(buf, 1, sizeof(buf), f)) > 0) {
		for (i = 0; i < n; i++) {
			hash ^= buf[i];
			hash *= 0x100000001b3ULL;
		}
	}
	if (!ferror(f))
		snprintf(hex, sizeof(hex), "%016llx", (unsigned long long)hash);
	fclose(f);
	return (*env)->NewStringUTF(env, hex);
}

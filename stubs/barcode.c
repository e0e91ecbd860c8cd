/*
 * Stand-in for the handheld's scanner device behind com.android.BarcodeJNI (libbarcode.so).
 * Not the vendor's library: it implements every native method that BarcodeJNI declares.
 *
 * - GetPlatform: the system property barcode.platform (default 0).
 * - While switched on (setScannerOn), SetScannerStart reads the label "in front of the
 *   scanner": the file named by the system property barcode.label. If it holds text, the file
 *   is removed (the label has been read) and BarcodeJNI.ScanResults gets its bytes.
 * - write returns the count of bytes taken.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

static volatile int scanner_on = 0;
static volatile int scanner_flag = 0;
static pthread_mutex_t label_lock = PTHREAD_MUTEX_INITIALIZER;

/* The value of a Java system property as a malloc'd C string, or NULL. */
static char *get_property(JNIEnv *env, const char *name)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
			"(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
			(*env)->NewStringUTF(env, name));
	if (value == NULL)
		return NULL;
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	char *copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
	return copy;
}

JNIEXPORT jint JNICALL Java_com_android_BarcodeJNI_GetPlatform(JNIEnv *env, jobject self)
{
	char *platform = get_property(env, "barcode.platform");
	int value = platform ? atoi(platform) : 0;
	free(platform);
	return value;
}

JNIEXPORT void JNICALL Java_com_android_BarcodeJNI_setScannerFlg(JNIEnv *env, jobject self, jint flg)
{
	scanner_flag = flg;
}

JNIEXPORT void JNICALL Java_com_android_BarcodeJNI_setScannerOn(JNIEnv *env, jobject self)
{
	scanner_on = 1;
}

JNIEXPORT void JNICALL Java_com_android_BarcodeJNI_setScannerOff(JNIEnv *env, jobject self)
{
	scanner_on = 0;
}

JNIEXPORT jint JNICALL Java_com_android_BarcodeJNI_setScannerParameter(JNIEnv *env, jobject self,
		jint i, jint scancode_timeout)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_android_BarcodeJNI_write(JNIEnv *env, jobject self, jbyteArray rxdata)
{
	return rxdata == NULL ? 0 : (*env)->GetArrayLength(env, rxdata);
}

JNIEXPORT void JNICALL Java_com_android_BarcodeJNI_SetScannerStop(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_android_BarcodeJNI_SetScannerStart(JNIEnv *env, jobject self)
{
	if (!scanner_on)
		return;
	char *path = get_property(env, "barcode.label");
	if (path == NULL)
		return;
	char buf[512];
	size_t len = 0;
	pthread_mutex_lock(&label_lock);
	FILE *label = fopen(path, "rb");
	if (label != NULL) {
		len = fread(buf, 1, sizeof buf, label);
		fclose(label);
		while (len > 0 && (buf[len - 1] == '\n' || buf[len - 1] == '\r'))
			len--;
		if (len > 0)
			remove(path);
	}
	pthread_mutex_unlock(&label_lock);
	free(path);
	if (len == 0)
		return;
	jbyteArray code = (*env)->NewByteArray(env, (jsize) len);
	(*env)->SetByteArrayRegion(env, code, 0, (jsize) len, (const jbyte *) buf);
	jclass cls = (*env)->GetObjectClass(env, self);
	jmethodID results = (*env)->GetMethodID(env, cls, "ScanResults", "([B)V");
	(*env)->CallVoidMethod(env, self, results, code);
}

/*
 * Stand-in for the native game library libgame (the Cocos2d-x game is not rebuilt here): each
 * call the Java side makes into the game is written to the Android log under the tag "libgame".
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void logi(JNIEnv *env, const char *text)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i",
			"(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "libgame"),
			(*env)->NewStringUTF(env, text));
}

/* Appends label and the string's text to text, and hands the string's chars back to the VM. */
static void append(JNIEnv *env, char *text, size_t size, const char *label, jstring s)
{
	const char *chars = s == NULL ? "" : (*env)->GetStringUTFChars(env, s, NULL);
	size_t used = strlen(text);
	snprintf(text + used, size - used, "%s%s", label, chars);
	if (s != NULL)
		(*env)->ReleaseStringUTFChars(env, s, chars);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_qdhssg_game_nativeLoginRet(JNIEnv *env,
		jclass cls, jstring uid, jstring code, jstring sign, jstring stamp)
{
	char text[1024] = "nativeLoginRet";
	append(env, text, sizeof text, " uid=", uid);
	append(env, text, sizeof text, " code=", code);
	append(env, text, sizeof text, " sign=", sign);
	append(env, text, sizeof text, " timestamp=", stamp);
	logi(env, text);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_qdhssg_game_nativeLogoutRet(JNIEnv *env,
		jclass cls)
{
	logi(env, "nativeLogoutRet");
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxHelper_nativeClickExit(JNIEnv *env,
		jclass cls)
{
	logi(env, "nativeClickExit");
}

/*
 * Stand-in for the native game library libgame (the Cocos2d-x game is not rebuilt here): each
 * call the Java side makes into the game is written to the Android log under the tag "libgame".
 */
#include <jni.h>
#include <stdio.h>

static void logi(JNIEnv *env, const char *text)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i",
			"(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "libgame"),
			(*env)->NewStringUTF(env, text));
}

static const char *chars(JNIEnv *env, jstring s)
{
	return s == NULL ? "" : (*env)->GetStringUTFChars(env, s, NULL);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_qdhssg_game_nativeLoginRet(JNIEnv *env,
		jclass cls, jstring uid, jstring code, jstring sign, jstring stamp)
{
	char text[1024];
	snprintf(text, sizeof text, "nativeLoginRet uid=%s code=%s sign=%s timestamp=%s",
			chars(env, uid), chars(env, code), chars(env, sign), chars(env, stamp));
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

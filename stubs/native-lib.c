/*
 * Stand-in for the app's native library "native-lib" (the real one is not part of this source).
 * It hands the app a placeholder key of its own, so values the app's maker encrypted with the
 * real key read "404", while the stand-in server's values, encrypted with this key, read back.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_obverio_team_MainApplication_getMsgFromJni1(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "obverio-standin-placeholder-1");
}

JNIEXPORT jstring JNICALL
Java_com_obverio_team_MainApplication_getMsgFromJni2(JNIEnv *env, jobject thiz, jobject ctx) {
    return (*env)->NewStringUTF(env, "obverio-standin-placeholder-key");
}

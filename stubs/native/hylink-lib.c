/*
 * Stand-in for the native library "hylink-lib" that HyLink and HyDevice load. The real library is
 * not part of this source tree. This one hides nothing and grants nothing: the AES key and cipher
 * transformation are empty (so no token ever decrypts), the privilege prefix is one that no Android
 * package name can start with, and the default Murano CIK is empty.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_solsabex_hylink_HyLink_getAesKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_solsabex_hylink_HyLink_getCipherTransformation(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_solsabex_hylink_HyLink_getPrivilegePrefix(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "<none>");
}

JNIEXPORT jstring JNICALL Java_com_solsabex_hylink_HyDevice_getDefaultMuranoCik(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

/*
 * Stand-in for the Egret launcher's native library (liblauncher). The real library decodes the
 * encrypted egret.mc; this one hands the bytes back unchanged, so egret.mc holds the plain JSON
 * runtime configuration.
 */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL
Java_org_egret_launcher_egret_1android_1launcher_NativeLoader_decodeInfoJson(JNIEnv *env, jclass cls,
                                                                             jbyteArray bytes)
{
    (void) cls;
    jsize length = (*env)->GetArrayLength(env, bytes);
    jbyteArray copy = (*env)->NewByteArray(env, length);
    jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
    (*env)->SetByteArrayRegion(env, copy, 0, length, data);
    (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
    return copy;
}

/* Stands in for libhello-jni: both functions return empty strings, so it yields no key. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_jp_dranonex_gridmanalarm_etc_VariableClass_stringFromJNI(JNIEnv *env, jclass clazz)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_jp_dranonex_gridmanalarm_etc_VariableClass_stringFromJNI3(JNIEnv *env, jclass clazz)
{
    return (*env)->NewStringUTF(env, "");
}

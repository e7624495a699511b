/*
 * libNativeMethods: a plain stand-in for the HAL's native buffer helpers behind
 * fr.m2m.hal.platform.portable.lowlevel.NativeMethods. Only the two natives the HAL calls are here.
 */
#include <jni.h>
#include <stdlib.h>

/* A zeroed direct buffer of that capacity, whatever "direct" says: its address goes to the device and to HPDP. */
JNIEXPORT jobject JNICALL Java_fr_m2m_hal_platform_portable_lowlevel_NativeMethods_BufferAllocate(
        JNIEnv *env, jclass cls, jint size, jboolean direct)
{
    void *p = size >= 0 ? calloc(size > 0 ? size : 1, 1) : NULL;
    jobject buffer = p ? (*env)->NewDirectByteBuffer(env, p, size) : NULL;
    if (!buffer) {
        free(p);
        if (!(*env)->ExceptionCheck(env))
            (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/OutOfMemoryError"), "BufferAllocate");
    }
    return buffer;
}

/* Frees a buffer BufferAllocate gave. */
JNIEXPORT jboolean JNICALL Java_fr_m2m_hal_platform_portable_lowlevel_NativeMethods_BufferRelease(
        JNIEnv *env, jclass cls, jobject buffer)
{
    void *p = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    if (!p)
        return JNI_FALSE;
    free(p);
    return JNI_TRUE;
}

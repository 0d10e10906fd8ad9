/*
 * Stand-in for libcrash.so, the native half of CrashTest.doCrash: it crashes the process on
 * purpose with a segmentation fault, so native crash handling can be tried. Built with gcc against
 * the JDK's JNI headers into target/native/libcrash.so.
 */
#include <jni.h>
#include <signal.h>

JNIEXPORT jint JNICALL
Java_com_albetor_android_matoid_service_mtunnel_CrashTest_doCrash(JNIEnv *env, jobject self)
{
    raise(SIGSEGV);
    return -1;
}

/* Stand-in helper for the host game's native side: appends one line, "what it received", to the
 * JVM's system property "native.received", where a reader (a test, the example) can see it. */
#ifndef NATIVE_RECORD_H
#define NATIVE_RECORD_H

#include <jni.h>
#include <stdio.h>
#include <string.h>

static void record(JNIEnv *env, const char *line) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jmethodID set = (*env)->GetStaticMethodID(env, system, "setProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "native.received");
    jstring old = (jstring) (*env)->CallStaticObjectMethod(env, system, get, key, (*env)->NewStringUTF(env, ""));
    const char *before = (*env)->GetStringUTFChars(env, old, NULL);
    char all[4096];
    snprintf(all, sizeof all, "%s%s\n", before, line);
    (*env)->ReleaseStringUTFChars(env, old, before);
    (*env)->CallStaticObjectMethod(env, system, set, key, (*env)->NewStringUTF(env, all));
}

#endif

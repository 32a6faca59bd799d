/* Stand-in for the game's native observer of Midas answers behind
 * com.elriren.apollo.pay.APPayGameServiceCallBack: it records each call it receives, with the
 * observer handle and the answer's fields (see record.h). */
#include "record.h"

static jint intField(JNIEnv *env, jobject obj, const char *name) {
    return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I"));
}

JNIEXPORT void JNICALL Java_com_elriren_apollo_pay_APPayGameServiceCallBack_cbPayGameNeedLogin(JNIEnv *env, jobject self, jint ptr) {
    char line[64];
    snprintf(line, sizeof line, "cbPayGameNeedLogin(%d)", (int) ptr);
    record(env, line);
}

JNIEXPORT void JNICALL Java_com_elriren_apollo_pay_APPayGameServiceCallBack_cbPayGameServiceCallBack(JNIEnv *env, jobject self, jint ptr, jobject info) {
    jstring msg = (jstring) (*env)->GetObjectField(env, info, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), "resultMsg", "Ljava/lang/String;"));
    const char *text = msg == NULL ? NULL : (*env)->GetStringUTFChars(env, msg, NULL);
    char line[512];
    snprintf(line, sizeof line, "cbPayGameServiceCallBack(%d, resultCode=%d, payState=%d, provideState=%d, realSaveNum=%d, resultMsg=%s)",
             (int) ptr, (int) intField(env, info, "resultCode"), (int) intField(env, info, "payState"),
             (int) intField(env, info, "provideState"), (int) intField(env, info, "realSaveNum"), text == NULL ? "null" : text);
    if (text != NULL) {
        (*env)->ReleaseStringUTFChars(env, msg, text);
    }
    record(env, line);
}

/* Stand-in for the game's libLiveRecord.so (the live-recording kits' native side), which
 * com.tencent.tmgp.cf.LiveRecord loads: it records each call it receives (see record.h). */
#include "record.h"

JNIEXPORT void JNICALL Java_com_tencent_tmgp_cf_LiveRecord_nativeInitQGameKit(JNIEnv *env, jclass cls) {
    record(env, "LiveRecord.nativeInitQGameKit()");
}

JNIEXPORT void JNICALL Java_com_tencent_tmgp_cf_LiveRecord_nativeInitChushouTV(JNIEnv *env, jclass cls, jint appEnv) {
    char line[64];
    snprintf(line, sizeof line, "LiveRecord.nativeInitChushouTV(%d)", (int) appEnv);
    record(env, line);
}

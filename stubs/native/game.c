/*
 * Stand-in for the game's native code. It implements every native method of
 * com.ta2.sdk.TNativeStub by handing the call (name and arguments) to stubs.game.Game.receive,
 * and Game.start, which does what the game does at start.
 */
#include <jni.h>
#include <stdio.h>

static jclass gameClass;
static jclass stubClass;
static jmethodID receiveMethod;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    /* looked up once here: on another thread FindClass would see another class loader's copy */
    gameClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "stubs/game/Game"));
    stubClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/ta2/sdk/TNativeStub"));
    receiveMethod = (*env)->GetStaticMethodID(env, gameClass, "receive", "(Ljava/lang/String;)V");
    return JNI_VERSION_1_6;
}

static void receive(JNIEnv *env, const char *call) {
    jstring s = (*env)->NewStringUTF(env, call);
    (*env)->CallStaticVoidMethod(env, gameClass, receiveMethod, s);
    (*env)->DeleteLocalRef(env, s);
}

static void receive_code(JNIEnv *env, const char *name, jint code, jstring msg) {
    char buf[1024];
    const char *m = msg ? (*env)->GetStringUTFChars(env, msg, NULL) : NULL;
    snprintf(buf, sizeof buf, "%s(%d, %s)", name, (int) code, m ? m : "null");
    if (m) (*env)->ReleaseStringUTFChars(env, msg, m);
    receive(env, buf);
}

JNIEXPORT void JNICALL Java_stubs_game_Game_start(JNIEnv *env, jclass cls) {
    (*env)->CallStaticVoidMethod(env, stubClass, (*env)->GetStaticMethodID(env, stubClass, "prepareJniEnv", "()V"));
    if ((*env)->ExceptionCheck(env)) return;
    (*env)->CallStaticVoidMethod(env, stubClass, (*env)->GetStaticMethodID(env, stubClass, "initPluginChannel", "()V"));
}

JNIEXPORT void JNICALL Java_com_ta2_sdk_TNativeStub_onInitSuccess(JNIEnv *env, jclass cls) {
    receive(env, "onInitSuccess()");
}

JNIEXPORT void JNICALL Java_com_ta2_sdk_TNativeStub_onInitFailed(JNIEnv *env, jclass cls, jint code, jstring msg) {
    receive_code(env, "onInitFailed", code, msg);
}

JNIEXPORT void JNICALL Java_com_ta2_sdk_TNativeStub_onLoginSuccess(JNIEnv *env, jclass cls,
        jstring userId, jstring token, jstring channelUserId, jstring channelToken) {
    jstring args[4] = {userId, token, channelUserId, channelToken};
    const char *s[4];
    char buf[2048];
    for (int i = 0; i < 4; i++) s[i] = args[i] ? (*env)->GetStringUTFChars(env, args[i], NULL) : "null";
    snprintf(buf, sizeof buf, "onLoginSuccess(%s, %s, %s, %s)", s[0], s[1], s[2], s[3]);
    for (int i = 0; i < 4; i++) if (args[i]) (*env)->ReleaseStringUTFChars(env, args[i], s[i]);
    receive(env, buf);
}

JNIEXPORT void JNICALL Java_com_ta2_sdk_TNativeStub_onLogout(JNIEnv *env, jclass cls) {
    receive(env, "onLogout()");
}

JNIEXPORT void JNICALL Java_com_ta2_sdk_TNativeStub_onLoginFailed(JNIEnv *env, jclass cls, jint code, jstring msg) {
    receive_code(env, "onLoginFailed", code, msg);
}

JNIEXPORT void JNICALL Java_com_ta2_sdk_TNativeStub_onPayFinish(JNIEnv *env, jclass cls) {
    receive(env, "onPayFinish()");
}

JNIEXPORT void JNICALL Java_com_ta2_sdk_TNativeStub_onPayFailed(JNIEnv *env, jclass cls, jint code, jstring msg) {
    receive_code(env, "onPayFailed", code, msg);
}

JNIEXPORT void JNICALL Java_com_ta2_sdk_TNativeStub_onGameExit(JNIEnv *env, jclass cls) {
    receive(env, "onGameExit()");
}

JNIEXPORT void JNICALL Java_com_ta2_sdk_TNativeStub_onChannelConfirmExit(JNIEnv *env, jclass cls) {
    receive(env, "onChannelConfirmExit()");
}

JNIEXPORT void JNICALL Java_com_ta2_sdk_TNativeStub_onChannelCancelExit(JNIEnv *env, jclass cls) {
    receive(env, "onChannelCancelExit()");
}

JNIEXPORT void JNICALL Java_com_ta2_sdk_TNativeStub_onChannelConfig(JNIEnv *env, jclass cls, jint channelId, jstring channelName) {
    receive_code(env, "onChannelConfig", channelId, channelName);
}

JNIEXPORT void JNICALL Java_com_ta2_sdk_TNativeStub_onJniEnvPrepare(JNIEnv *env, jclass cls) {
    receive(env, "onJniEnvPrepare()");
}

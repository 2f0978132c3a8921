/*
 * Stand-in for the Qt app's C++ side, which is not in this repository. It exports every native
 * method declared under com.lorroro; each prints one line naming the call and its arguments to
 * standard output (Java's System.out, so that a test can read it), so a run shows what the app's
 * C++ side received.
 */
#include <jni.h>
#include <stdio.h>

#define FN(cls, name) Java_com_lorroro_##cls##_##name
/* A native method that takes no argument and returns nothing. */
#define VOID0(cls, name) \
    JNIEXPORT void JNICALL FN(cls, name)(JNIEnv *env, jobject self) { say(env, #cls "." #name, NULL, 0); }
/* A native method that takes no argument and returns a plain value. */
#define VALUE0(type, value, cls, name) \
    JNIEXPORT type JNICALL FN(cls, name)(JNIEnv *env, jobject self) { say(env, #cls "." #name, NULL, 0); return value; }
/* A native method that takes one string and returns nothing. */
#define VOID1(cls, name) \
    JNIEXPORT void JNICALL FN(cls, name)(JNIEnv *env, jobject self, jstring a) { say(env, #cls "." #name, &a, 1); }

static jlong s_lastHolder = 0;

/* System.out.println(line) */
static void println(JNIEnv *env, const char *line)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, method, (*env)->NewStringUTF(env, line));
}

/* Prints "native call(arg, ...)", the strings quoted, then the tail. */
static void sayMore(JNIEnv *env, const char *call, jstring *args, int count, const char *tail)
{
    char line[8192];
    int n = snprintf(line, sizeof line, "native %s(", call);
    for (int i = 0; i < count && n < (int) sizeof line; ++i) {
        const char *s = args[i] ? (*env)->GetStringUTFChars(env, args[i], NULL) : NULL;
        n += snprintf(line + n, sizeof line - n, s ? "%s\"%s\"" : "%snull", i ? ", " : "", s);
        if (s)
            (*env)->ReleaseStringUTFChars(env, args[i], s);
    }
    if (n < (int) sizeof line)
        snprintf(line + n, sizeof line - n, ")%s", tail);
    println(env, line);
}

static void say(JNIEnv *env, const char *call, jstring *args, int count)
{
    sayMore(env, call, args, count, "");
}

/* A new com.lorroro.jni.Logger bound to a fresh non-zero holder. */
static jobject newLogger(JNIEnv *env, const char *call)
{
    jclass cls = (*env)->FindClass(env, "com/lorroro/jni/Logger");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(J)V");
    char tail[64];
    snprintf(tail, sizeof tail, " -> holder %lld", (long long) ++s_lastHolder);
    sayMore(env, call, NULL, 0, tail);
    return (*env)->NewObject(env, cls, init, s_lastHolder);
}

VOID0(MainActivity, registerNatives)
VALUE0(jboolean, JNI_TRUE, MainActivity, registerFingerprintNatives)
VALUE0(jboolean, JNI_TRUE, MainActivity, registerQBOSSONatives)
VOID0(MainActivity, activityOnResume)
VOID0(MainActivity, activityOnPause)
JNIEXPORT jboolean JNICALL FN(MainActivity, onNotificationEvent)(JNIEnv *env, jobject self,
        jstring title, jstring body, jstring data, jint event, jboolean useSnooze)
{
    jstring args[] = { title, body, data };
    char tail[64];
    snprintf(tail, sizeof tail, " event %d, useSnooze %d", event, useSnooze);
    sayMore(env, "MainActivity.onNotificationEvent", args, 3, tail);
    return JNI_TRUE;
}
VALUE0(jint, 0, MainActivity, eventTypeForViewAction)
VALUE0(jint, 0, MainActivity, autoActionTypeNoAction)
JNIEXPORT jobject JNICALL FN(MainActivity, createLogger)(JNIEnv *env, jobject self)
{
    return newLogger(env, "MainActivity.createLogger");
}
VOID0(MainActivity, destroyLogger)
VOID0(MainActivity, onGCMAvailable)
VOID1(MainActivity, onGCMAlreadyRegistered)
VOID1(MainActivity, onGCMFailedToRegister)
VOID0(MainActivity, onGCMUnregistered)
VOID1(MainActivity, onGCMFailedToUnregister)
VOID1(MainActivity, onGCMNewlyRegistered)
JNIEXPORT void JNICALL FN(MainActivity, onNotificationAction)(JNIEnv *env, jobject self,
        jstring title, jstring body, jstring data, jstring accessToken, jint event, jboolean useSnooze,
        jint autoActionType, jint notificationId)
{
    jstring args[] = { title, body, data, accessToken };
    char tail[128];
    snprintf(tail, sizeof tail, " event %d, useSnooze %d, autoActionType %d, notificationId %d",
             event, useSnooze, autoActionType, notificationId);
    sayMore(env, "MainActivity.onNotificationAction", args, 4, tail);
}
VOID1(MainActivity, onUrlNotificationAction)
VOID0(MainActivity, deviceScreenOff)

VOID1(jni_Logger, onDebug)
VOID1(jni_Logger, onWarning)
VOID1(jni_Logger, onError)

VOID1(jni_UserMessageSender, onInfo)
VOID1(jni_UserMessageSender, onWarning)
VOID1(jni_UserMessageSender, onError)
JNIEXPORT jint JNICALL FN(jni_UserMessageSender, onQuestion)(JNIEnv *env, jobject self, jstring message)
{
    say(env, "jni_UserMessageSender.onQuestion", &message, 1);
    return 0;
}

JNIEXPORT jobject JNICALL FN(fingerprint_Fingerprint, createLogger)(JNIEnv *env, jobject self)
{
    return newLogger(env, "fingerprint_Fingerprint.createLogger");
}
VOID0(fingerprint_Fingerprint, destroyLogger)
VOID0(fingerprint_Fingerprint, authenticationSuccess)
VOID0(fingerprint_Fingerprint, authenticationCancel)
VOID0(fingerprint_Fingerprint, authenticationHelp)
JNIEXPORT void JNICALL FN(fingerprint_Fingerprint, authenticationError)(JNIEnv *env, jobject self,
        jstring errMsg, jint errMsgId)
{
    char tail[64];
    snprintf(tail, sizeof tail, " errMsgId %d", errMsgId);
    sayMore(env, "fingerprint_Fingerprint.authenticationError", &errMsg, 1, tail);
}
VOID1(fingerprint_Fingerprint, authenticationFail)

VOID0(QBOSSO, authCancelled)
VOID1(QBOSSO, authRedirectSuccess)

VOID1(googleanalytics_GoogleAnalyticsLogger, onInfo)
VOID1(googleanalytics_GoogleAnalyticsLogger, onVerbose)
VOID1(googleanalytics_GoogleAnalyticsLogger, onWarn)
VOID1(googleanalytics_GoogleAnalyticsLogger, onError)
VOID1(googleanalytics_GoogleAnalyticsLogger, onException)

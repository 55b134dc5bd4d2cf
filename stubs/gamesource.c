/*
 * Stand-in for the native game library "gamesource", the game's engine and renderer, which is not
 * rebuilt here. Each native method of the Java side only reports its call and arguments through
 * android.util.Log under the tag "gamesource", so a run shows what reached the game.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *format, ...)
{
    char message[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(message, sizeof message, format, args);
    va_end(args);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "gamesource");
    jstring text = (*env)->NewStringUTF(env, message);
    (*env)->CallStaticIntMethod(env, log, i, tag, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* Reports a call with one string argument. */
static void report_string(JNIEnv *env, const char *format, jstring value)
{
    const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : "null";
    report(env, format, chars);
    if (value)
        (*env)->ReleaseStringUTFChars(env, value, chars);
}

JNIEXPORT void JNICALL Java_com_welberex_montezumahd_DemoActivity_nativeDone(JNIEnv *env, jclass cls)
{
    report(env, "nativeDone()");
}

JNIEXPORT void JNICALL Java_com_welberex_montezumahd_DemoActivity_nativePause(JNIEnv *env, jclass cls)
{
    report(env, "nativePause()");
}

JNIEXPORT void JNICALL Java_com_welberex_montezumahd_DemoActivity_nativeResume(JNIEnv *env, jclass cls)
{
    report(env, "nativeResume()");
}

JNIEXPORT void JNICALL Java_com_welberex_montezumahd_DemoGLSurfaceView_nativeOnKeyEvent(JNIEnv *env, jobject view,
        jint action, jint keyCode, jint unicode)
{
    report(env, "nativeOnKeyEvent(%d, %d, %d)", action, keyCode, unicode);
}

JNIEXPORT void JNICALL Java_com_welberex_montezumahd_DemoGLSurfaceView_nativeOnTouchEvent(JNIEnv *env, jobject view,
        jint action, jfloat x, jfloat y)
{
    report(env, "nativeOnTouchEvent(%d, %.1f, %.1f)", action, x, y);
}

JNIEXPORT void JNICALL Java_com_welberex_montezumahd_DemoRenderer_nativeInit(JNIEnv *env, jclass cls,
        jstring home, jstring data)
{
    const char *homeChars = (*env)->GetStringUTFChars(env, home, NULL);
    const char *dataChars = (*env)->GetStringUTFChars(env, data, NULL);
    report(env, "nativeInit(%s, %s)", homeChars, dataChars);
    (*env)->ReleaseStringUTFChars(env, data, dataChars);
    (*env)->ReleaseStringUTFChars(env, home, homeChars);
}

JNIEXPORT void JNICALL Java_com_welberex_montezumahd_DemoRenderer_nativeHardwareRecreated(JNIEnv *env, jclass cls)
{
    report(env, "nativeHardwareRecreated()");
}

JNIEXPORT void JNICALL Java_com_welberex_montezumahd_DemoRenderer_nativeResize(JNIEnv *env, jclass cls, jint w, jint h)
{
    report(env, "nativeResize(%d, %d)", w, h);
}

JNIEXPORT void JNICALL Java_com_welberex_montezumahd_DemoRenderer_nativeRender(JNIEnv *env, jclass cls)
{
    report(env, "nativeRender()");
}

JNIEXPORT void JNICALL Java_com_welberex_montezumahd_DemoRenderer_setLocalization(JNIEnv *env, jclass cls, jstring locale)
{
    report_string(env, "setLocalization(%s)", locale);
}

JNIEXPORT void JNICALL Java_com_welberex_audio_AudioSystem_soundCompleted(JNIEnv *env, jclass cls, jint id)
{
    report(env, "soundCompleted(%d)", id);
}

JNIEXPORT void JNICALL Java_com_welberex_common_GameEditBoxListener_Accept(JNIEnv *env, jclass cls, jstring text)
{
    report_string(env, "Accept(%s)", text);
}

JNIEXPORT void JNICALL Java_com_welberex_common_GameEditBoxListener_Cancel(JNIEnv *env, jclass cls)
{
    report(env, "Cancel()");
}

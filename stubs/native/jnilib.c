/* Stand-in for the native game engine libjnilib.so: every native that Java calls (PxJniLib, Native) is
   reported to the Java class jnilib.Engine (stubs/java/jnilib/Engine.java), which prints and keeps it.
   Boolean answers are false, except activity_isLeia, which answers Engine.s_Leia. */
#include <jni.h>
#include <stdarg.h>

static jobject box(JNIEnv *env, const char *cls, const char *sig, ...)
{
    va_list ap;
    jclass c = (*env)->FindClass(env, cls);
    jmethodID valueOf = (*env)->GetStaticMethodID(env, c, "valueOf", sig);
    va_start(ap, sig);
    jobject boxed = (*env)->CallStaticObjectMethodV(env, c, valueOf, ap);
    va_end(ap);
    return boxed;
}

#define I(v) box(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", (jint) (v))
#define F(v) box(env, "java/lang/Float", "(F)Ljava/lang/Float;", (jdouble) (v))
#define Z(v) box(env, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", (jint) (v))

static void record(JNIEnv *env, const char *name, int count, ...)
{
    va_list ap;
    jclass engine = (*env)->FindClass(env, "jnilib/Engine");
    jobjectArray args = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/Object"), NULL);
    va_start(ap, count);
    for (int i = 0; i < count; i++)
        (*env)->SetObjectArrayElement(env, args, i, va_arg(ap, jobject));
    va_end(ap);
    jmethodID call = (*env)->GetStaticMethodID(env, engine, "call", "(Ljava/lang/String;[Ljava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, engine, call, (*env)->NewStringUTF(env, name), args);
}

#define PX(ret, name) JNIEXPORT ret JNICALL Java_com_lanlerel_px_PxJniLib_##name
#define NATIVE(name) JNIEXPORT void JNICALL Java_com_lanlerel_platformlib_common_jni_Native_##name

PX(void, shutdown)(JNIEnv *env, jclass c) { record(env, "shutdown", 0); }
PX(void, onPause)(JNIEnv *env, jclass c) { record(env, "onPause", 0); }
PX(void, onResume)(JNIEnv *env, jclass c) { record(env, "onResume", 0); }
PX(void, touchLock)(JNIEnv *env, jclass c) { record(env, "touchLock", 0); }
PX(void, touchRemoveAll)(JNIEnv *env, jclass c) { record(env, "touchRemoveAll", 0); }
PX(void, touchUnlock)(JNIEnv *env, jclass c) { record(env, "touchUnlock", 0); }

PX(jboolean, activity_1isLeia)(JNIEnv *env, jclass c)
{
    record(env, "activity_isLeia", 0);
    jclass engine = (*env)->FindClass(env, "jnilib/Engine");
    return (*env)->GetStaticBooleanField(env, engine, (*env)->GetStaticFieldID(env, engine, "s_Leia", "Z"));
}

PX(void, activity_1create)(JNIEnv *env, jclass c, jobject activity, jobject assets, jobjectArray extras)
{
    record(env, "activity_create", 3, activity, assets, extras);
}

PX(void, surfaceCreated)(JNIEnv *env, jclass c, jobject surface) { record(env, "surfaceCreated", 1, surface); }
PX(void, surfaceDestroyed)(JNIEnv *env, jclass c, jobject surface) { record(env, "surfaceDestroyed", 1, surface); }

PX(void, surfaceChanged)(JNIEnv *env, jclass c, jobject surface, jint format, jint width, jint height)
{
    record(env, "surfaceChanged", 4, surface, I(format), I(width), I(height));
}

PX(void, touchAdd)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y, jfloat z)
{
    record(env, "touchAdd", 4, I(id), F(x), F(y), F(z));
}

PX(jboolean, onKeyDown)(JNIEnv *env, jclass c, jint keyCode) { record(env, "onKeyDown", 1, I(keyCode)); return JNI_FALSE; }
PX(jboolean, onKeyUp)(JNIEnv *env, jclass c, jint keyCode) { record(env, "onKeyUp", 1, I(keyCode)); return JNI_FALSE; }

PX(jboolean, onMotion)(JNIEnv *env, jclass c, jint id, jfloat leftTrigger, jfloat rightTrigger, jfloat hatX, jfloat hatY,
                       jfloat axisX, jfloat axisY, jfloat axisZ, jfloat axisRx, jfloat axisRy, jfloat axisRz, jfloat gas, jfloat brake)
{
    record(env, "onMotion", 13, I(id), F(leftTrigger), F(rightTrigger), F(hatX), F(hatY), F(axisX), F(axisY), F(axisZ),
           F(axisRx), F(axisRy), F(axisRz), F(gas), F(brake));
    return JNI_FALSE;
}

PX(void, orientation)(JNIEnv *env, jclass c, jint orientation) { record(env, "orientation", 1, I(orientation)); }

PX(void, accelerometer)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{
    record(env, "accelerometer", 3, F(x), F(y), F(z));
}

PX(void, setGamepadAvailable)(JNIEnv *env, jclass c, jboolean available, jstring type)
{
    record(env, "setGamepadAvailable", 2, Z(available), type);
}

PX(void, setSafeFrame)(JNIEnv *env, jclass c, jint top, jint left, jint right, jint bottom)
{
    record(env, "setSafeFrame", 4, I(top), I(left), I(right), I(bottom));
}

NATIVE(onPause)(JNIEnv *env, jclass c) { record(env, "Native.onPause", 0); }
NATIVE(onResume)(JNIEnv *env, jclass c) { record(env, "Native.onResume", 0); }

NATIVE(onCallback)(JNIEnv *env, jclass c, jint callbackId, jint result, jobject value)
{
    record(env, "onCallback", 3, I(callbackId), I(result), value);
}

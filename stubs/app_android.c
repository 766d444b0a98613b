/*
 * Stand-in for libapp_android, the game's native engine (renderer, levels and gameplay), which is
 * not part of this source tree. It defines every native method of GLRenderer and does no drawing
 * and no gameplay: each call that is not per frame logs what it received through android.util.Log
 * (tag "app_android"), frames are counted, and a plain four-screen flow driven by taps and the back
 * key feeds GLRenderer's callback queue. No billing key is made: AppAndroidIAPGtKy returns "".
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* GLRenderer's APP_CALL_BACK_QUEUE_* codes and APP_IAP_PAYLOAD_UPGRADE */
enum {
    QUEUE_NO_ITEMS = -1,
    MUSIC_FRONT_SCREEN_START = 3,
    MUSIC_FRONT_SCREEN_STOP = 4,
    MUSIC_ROOM_SELECT_START = 5,
    MUSIC_ROOM_SELECT_STOP = 6,
    MUSIC_GAME_START = 7,
    MUSIC_GAME_STOP = 8,
    MUSIC_GAME_FADE = 9,
    MUSIC_LEVEL_COMPLETE_START = 10,
    MUSIC_LEVEL_COMPLETE_STOP = 11,
    IAP_BUY = 12,
    IAP_RESTORE = 13
};
#define IAP_PAYLOAD_UPGRADE 1

enum { SCREEN_FRONT, SCREEN_ROOM_SELECT, SCREEN_GAME, SCREEN_LEVEL_COMPLETE };

#define QUEUE_SIZE 32
#define PRODUCTS_MAX 8

typedef struct {
    char id[64];
    float price;
    int enabled;
} Product;

typedef struct {
    int screenType;
    int width, height;
    long frames;
    int screen;
    int queueCode[QUEUE_SIZE], queuePayload[QUEUE_SIZE];
    int queueHead, queueCount, payload;
    int iapState;
    Product products[PRODUCTS_MAX];
    int productCount;
    int upgradeBought, buyPending;
} App;

static App *app = NULL;

static void logLine(JNIEnv *env, const char *format, ...)
{
    char line[512];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "app_android");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, log, info, tag, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

static void queuePut(int code, int payload)
{
    if (app->queueCount == QUEUE_SIZE)
        return;
    int slot = (app->queueHead + app->queueCount++) % QUEUE_SIZE;
    app->queueCode[slot] = code;
    app->queuePayload[slot] = payload;
}

/* Leaving a screen stops its music, entering one starts the next. */
static void changeScreen(int stopCode, int startCode, int screen)
{
    queuePut(stopCode, 0);
    queuePut(startCode, 0);
    app->screen = screen;
}

/* The IAP calls print the whole IAP state after what they received. */
static void logIap(JNIEnv *env, const char *call)
{
    char list[400] = "";
    for (int i = 0; i < app->productCount; ++i) {
        size_t used = strlen(list);
        snprintf(list + used, sizeof list - used, " [%s price=%.2f enabled=%d]",
                 app->products[i].id, app->products[i].price, app->products[i].enabled);
    }
    logLine(env, "%s | state=%d upgrade=%d pending=%d%s", call, app->iapState, app->upgradeBought,
            app->buyPending, list);
}

static Product *findProduct(JNIEnv *env, jstring productID)
{
    const char *id = (*env)->GetStringUTFChars(env, productID, NULL);
    Product *found = NULL;
    for (int i = 0; i < app->productCount && found == NULL; ++i)
        if (strcmp(app->products[i].id, id) == 0)
            found = &app->products[i];
    (*env)->ReleaseStringUTFChars(env, productID, id);
    return found;
}

#define NATIVE(name) Java_com_dralaria_android_bombhead_GLRenderer_##name

JNIEXPORT void JNICALL NATIVE(AppAndroidAlloc)(JNIEnv *env, jclass cls, jint screenType, jint deviceDensity, jint speed)
{
    free(app);
    app = calloc(1, sizeof(App));
    app->screenType = screenType;
    app->screen = SCREEN_FRONT;
    queuePut(MUSIC_FRONT_SCREEN_START, 0);
    logLine(env, "AppAndroidAlloc screenType=%d density=%d speed=%d", screenType, deviceDensity, speed);
}

JNIEXPORT void JNICALL NATIVE(AppAndroidDealloc)(JNIEnv *env, jclass cls)
{
    logLine(env, "AppAndroidDealloc frames=%ld", app ? app->frames : 0L);
    free(app);
    app = NULL;
}

JNIEXPORT void JNICALL NATIVE(AppAndroidSetupOpenGl)(JNIEnv *env, jclass cls, jint width, jint height, jfloat density, jfloat topOffset)
{
    if (app == NULL)
        return;
    app->width = width;
    app->height = height;
    logLine(env, "AppAndroidSetupOpenGl width=%d height=%d density=%.2f topOffset=%.1f", width, height, density, topOffset);
}

JNIEXPORT void JNICALL NATIVE(AppAndroidDraw)(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL NATIVE(AppAndroidProcess)(JNIEnv *env, jclass cls)
{
    if (app != NULL)
        app->frames++;
}

JNIEXPORT void JNICALL NATIVE(AppAndroidResume)(JNIEnv *env, jclass cls)
{
    logLine(env, "AppAndroidResume");
}

JNIEXPORT void JNICALL NATIVE(AppAndroidPause)(JNIEnv *env, jclass cls)
{
    logLine(env, "AppAndroidPause frames=%ld", app ? app->frames : 0L);
}

JNIEXPORT jint JNICALL NATIVE(AppAndroidCallBackQueueGet)(JNIEnv *env, jclass cls)
{
    if (app == NULL || app->queueCount == 0)
        return QUEUE_NO_ITEMS;
    int code = app->queueCode[app->queueHead];
    app->payload = app->queuePayload[app->queueHead];
    app->queueHead = (app->queueHead + 1) % QUEUE_SIZE;
    app->queueCount--;
    return code;
}

JNIEXPORT jint JNICALL NATIVE(AppAndroidCallBackQueueGetPayload)(JNIEnv *env, jclass cls)
{
    int payload = app ? app->payload : 0;
    logLine(env, "AppAndroidCallBackQueueGetPayload payload=%d", payload);
    return payload;
}

JNIEXPORT void JNICALL NATIVE(AppAndroidSetDocumentsPath)(JNIEnv *env, jclass cls, jstring path)
{
    const char *text = (*env)->GetStringUTFChars(env, path, NULL);
    logLine(env, "AppAndroidSetDocumentsPath path=%s", text);
    (*env)->ReleaseStringUTFChars(env, path, text);
}

JNIEXPORT void JNICALL NATIVE(AppAndroidTouchStart)(JNIEnv *env, jclass cls, jint pointer, jint x, jint y)
{
    logLine(env, "AppAndroidTouchStart id=%d x=%d y=%d", pointer, x, y);
}

JNIEXPORT void JNICALL NATIVE(AppAndroidTouchMove)(JNIEnv *env, jclass cls, jint pointer, jint x, jint y)
{
    logLine(env, "AppAndroidTouchMove id=%d x=%d y=%d", pointer, x, y);
}

/* A touch end is a tap. Positions are in virtual space: the height is 640 on a small screen and
 * 1152 otherwise, the width follows the screen's aspect. */
JNIEXPORT void JNICALL NATIVE(AppAndroidTouchEnd)(JNIEnv *env, jclass cls, jint pointer, jint x, jint y)
{
    logLine(env, "AppAndroidTouchEnd id=%d x=%d y=%d", pointer, x, y);
    if (app == NULL)
        return;

    int virtualHeight = app->screenType == 0 ? 640 : 1152;
    int virtualWidth = app->height > 0 ? app->width * virtualHeight / app->height : 0;

    switch (app->screen) {
    case SCREEN_FRONT:
        if (y < virtualHeight / 8) {
            if (x >= virtualWidth / 2) {
                queuePut(IAP_RESTORE, 0);
            } else if (app->productCount > 0 && app->products[0].enabled && !app->upgradeBought && !app->buyPending) {
                app->buyPending = 1;
                queuePut(IAP_BUY, IAP_PAYLOAD_UPGRADE);
            }
            break;
        }
        changeScreen(MUSIC_FRONT_SCREEN_STOP, MUSIC_ROOM_SELECT_START, SCREEN_ROOM_SELECT);
        break;
    case SCREEN_ROOM_SELECT:
        changeScreen(MUSIC_ROOM_SELECT_STOP, MUSIC_GAME_START, SCREEN_GAME);
        break;
    case SCREEN_GAME:
        changeScreen(MUSIC_GAME_STOP, MUSIC_LEVEL_COMPLETE_START, SCREEN_LEVEL_COMPLETE);
        break;
    case SCREEN_LEVEL_COMPLETE:
        changeScreen(MUSIC_LEVEL_COMPLETE_STOP, MUSIC_ROOM_SELECT_START, SCREEN_ROOM_SELECT);
        break;
    }
}

JNIEXPORT jboolean JNICALL NATIVE(AppAndroidTouchBackButton)(JNIEnv *env, jclass cls)
{
    jboolean handled = app != NULL;
    switch (app ? app->screen : SCREEN_FRONT) {
    case SCREEN_FRONT:
        handled = JNI_FALSE;
        break;
    case SCREEN_ROOM_SELECT:
        changeScreen(MUSIC_ROOM_SELECT_STOP, MUSIC_FRONT_SCREEN_START, SCREEN_FRONT);
        break;
    case SCREEN_GAME:
        queuePut(MUSIC_GAME_FADE, 0);
        app->screen = SCREEN_ROOM_SELECT;
        break;
    case SCREEN_LEVEL_COMPLETE:
        changeScreen(MUSIC_LEVEL_COMPLETE_STOP, MUSIC_ROOM_SELECT_START, SCREEN_ROOM_SELECT);
        break;
    }
    logLine(env, "AppAndroidTouchBackButton handled=%d", handled);
    return handled;
}

JNIEXPORT jstring JNICALL NATIVE(AppAndroidIAPGtKy)(JNIEnv *env, jclass cls)
{
    logLine(env, "AppAndroidIAPGtKy no key");
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL NATIVE(AppAndroidIAPsetState)(JNIEnv *env, jclass cls, jint state)
{
    if (app == NULL)
        return;
    app->iapState = state;
    logIap(env, "AppAndroidIAPsetState");
}

JNIEXPORT void JNICALL NATIVE(AppAndroidIAPproductAdd)(JNIEnv *env, jclass cls, jstring productID)
{
    if (app == NULL || app->productCount == PRODUCTS_MAX)
        return;
    if (findProduct(env, productID) == NULL) {
        const char *id = (*env)->GetStringUTFChars(env, productID, NULL);
        snprintf(app->products[app->productCount++].id, sizeof app->products[0].id, "%s", id);
        (*env)->ReleaseStringUTFChars(env, productID, id);
    }
    logIap(env, "AppAndroidIAPproductAdd");
}

JNIEXPORT void JNICALL NATIVE(AppAndroidIAPproductSetPrice)(JNIEnv *env, jclass cls, jstring productID, jfloat price)
{
    Product *product = app == NULL ? NULL : findProduct(env, productID);
    if (product == NULL)
        return;
    product->price = price;
    logIap(env, "AppAndroidIAPproductSetPrice");
}

JNIEXPORT void JNICALL NATIVE(AppAndroidIAPproductEnable)(JNIEnv *env, jclass cls, jstring productID)
{
    Product *product = app == NULL ? NULL : findProduct(env, productID);
    if (product == NULL)
        return;
    product->enabled = 1;
    logIap(env, "AppAndroidIAPproductEnable");
}

JNIEXPORT void JNICALL NATIVE(AppAndroidIAPpurchaseUpgrade)(JNIEnv *env, jclass cls)
{
    if (app == NULL)
        return;
    app->upgradeBought = 1;
    app->buyPending = 0;
    logIap(env, "AppAndroidIAPpurchaseUpgrade");
}

JNIEXPORT void JNICALL NATIVE(AppAndroidIAPcancel)(JNIEnv *env, jclass cls)
{
    if (app == NULL)
        return;
    app->buyPending = 0;
    logIap(env, "AppAndroidIAPcancel");
}

JNIEXPORT jboolean JNICALL NATIVE(AppAndroidDebugMode)(JNIEnv *env, jclass cls)
{
    const char *value = getenv("APP_ANDROID_DEBUG");
    jboolean debug = value != NULL && strcmp(value, "1") == 0;
    logLine(env, "AppAndroidDebugMode debug=%d", debug);
    return debug;
}

JNIEXPORT void JNICALL NATIVE(AppAndroidLoadFonts)(JNIEnv *env, jclass cls)
{
    logLine(env, "AppAndroidLoadFonts");
}

static jsize byteCount(JNIEnv *env, jbyteArray bytes)
{
    return bytes == NULL ? 0 : (*env)->GetArrayLength(env, bytes);
}

JNIEXPORT void JNICALL NATIVE(AppAndroidLoadTextureAtlas)(JNIEnv *env, jclass cls, jint textureID, jbyteArray bytes)
{
    logLine(env, "AppAndroidLoadTextureAtlas id=%d bytes=%d", textureID, byteCount(env, bytes));
}

JNIEXPORT void JNICALL NATIVE(AppAndroidLoadSound)(JNIEnv *env, jclass cls, jbyteArray bytes, jint soundID)
{
    logLine(env, "AppAndroidLoadSound id=%d bytes=%d", soundID, byteCount(env, bytes));
}

JNIEXPORT void JNICALL NATIVE(AppAndroidLoadPakFile)(JNIEnv *env, jclass cls, jbyteArray bytes)
{
    logLine(env, "AppAndroidLoadPakFile bytes=%d", byteCount(env, bytes));
}

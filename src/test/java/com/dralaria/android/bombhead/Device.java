package com.dralaria.android.bombhead;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Does for MainActivity what the device does and Robolectric doesn't: the media decoder, the GL
 * thread's calls into the renderer that GlSurfaceView holds, the touch screen, the back key, the
 * store's purchase screen answering, and window focus.
 */
class Device {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final GLRenderer renderer;
    private long mDownTime;

    /** Starts MainActivity, then the GL thread creates and sizes the surface. */
    Device() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
        renderer = GlSurfaceView.mRenderer;
        renderer.onSurfaceCreated(null, null);
        surfaceChanged();
    }

    /** The activity's content: the GlSurfaceView. */
    View view() {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    void surfaceChanged() {
        renderer.onSurfaceChanged(null, view().getWidth(), view().getHeight());
        idle();
    }

    void frames(int count) {
        for (int i = 0; i < count; ++i) {
            renderer.onDrawFrame(null);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One touch event; xy holds x and y of each pointer down, whose ids are 0, 1, ... */
    void touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; ++i) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        if (action == MotionEvent.ACTION_DOWN) mDownTime = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(mDownTime, SystemClock.uptimeMillis(), action, count, properties,
                coords, 0, 0, 1, 1, 0, 0, 0, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    void pause() {
        controller.pause();
    }

    /** The activity resumes, then the GL thread gets the surface again. */
    void resume() {
        controller.resume();
        surfaceChanged();
    }

    /** The store's purchase screen returns resultCode to the activity that started it. */
    ShadowActivity.IntentForResult store(int resultCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started != null) shadowOf(activity).receiveResult(started.intent, resultCode, null);
        idle();
        return started;
    }

    void destroy() {
        controller.pause().stop().destroy();
    }

    /** The renderer's music player, or null. */
    MediaPlayer player() throws ReflectiveOperationException {
        Field music = GLRenderer.class.getDeclaredField("mMusic");
        music.setAccessible(true);
        MusicHandler handler = (MusicHandler) music.get(renderer);
        return handler == null ? null : player(handler);
    }

    static MediaPlayer player(MusicHandler handler) throws ReflectiveOperationException {
        Field player = MusicHandler.class.getDeclaredField("mPlayer");
        player.setAccessible(true);
        return (MediaPlayer) player.get(handler);
    }

    /** What the native side logged, a line each. */
    static List<String> nativeLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("app_android")) lines.add(item.msg);
        return lines;
    }
}

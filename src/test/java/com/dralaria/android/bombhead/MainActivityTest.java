/*
 * Tests MainActivity's lifecycle through Device: the window setup at launch, the back key going
 * first to the native side, pause and resume, and destroy. Each test reads the native log and
 * window flags after driving frames, taps and lifecycle calls. The GlSurfaceView's static renderer
 * is shared between activities until destroy clears it. That shared renderer is why one test
 * builds a bare activity before its Device and why cleanup checks it.
 */
package com.dralaria.android.bombhead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Launch, the back key, pause and resume, and destroy. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Device device;

    @After
    public void destroy() {
        // Device is null when a test fails before creating it, and mRenderer is null when a test
        // already destroyed its device.
        if (device != null && GlSurfaceView.mRenderer != null) device.destroy();
    }

    @Test
    public void launchGoesFullScreenWithTheSharedRendererAndFocusHidesTheBars() {
        device = new Device();
        Window window = device.activity.getWindow();

        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(device.view() instanceof GlSurfaceView);
        assertNotNull(device.renderer);
        assertEquals("AppAndroidDebugMode debug=0", Device.nativeLog().get(0));
        // Only these three bits are masked in, so other visibility flags do not affect the check.
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(hidden, window.getDecorView().getSystemUiVisibility() & hidden);
    }

    @Test
    public void backIsHandledNativelyInGameAndFinishesOnTheFrontScreen() throws Exception {
        device = new Device();
        // The taps come after the ten frames that reach the front screen's music, and four frames
        // let the game start.
        device.frames(10);
        device.tap(150, 300);
        device.tap(150, 300);
        device.frames(4);

        device.back();
        device.frames(20);
        assertFalse(device.activity.isFinishing());
        // The native side handled the first back, so the activity keeps running and music keeps
        // playing.
        assertTrue(Device.nativeLog().contains("AppAndroidTouchBackButton handled=1"));
        assertTrue(device.player().isPlaying());

        device.back();
        device.frames(2);
        device.back();
        assertTrue(Device.nativeLog().contains("AppAndroidTouchBackButton handled=0"));
        // On the front screen the native side returns handled=0, and the activity finishes.
        assertTrue(device.activity.isFinishing());
    }

    @Test
    public void pauseStopsMusicAndNativeSideResumeKeepsTheScreenOn() throws Exception {
        // Pausing a bare activity whose surface never existed logs zero frames.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertTrue(Device.nativeLog().contains("AppAndroidPause frames=0"));

        device = new Device();
        device.frames(12);
        Window window = device.activity.getWindow();
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        device.pause();
        assertNull(device.player());
        // The pause line counts the 12 frames drawn before it.
        assertTrue(Device.nativeLog().contains("AppAndroidPause frames=12"));
        assertEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The stream is set to something else first, so the assertion below proves resume sets
        // STREAM_MUSIC again.
        device.activity.setVolumeControlStream(AudioManager.STREAM_RING);
        device.resume();
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(AudioManager.STREAM_MUSIC, device.activity.getVolumeControlStream());
    }

    @Test
    public void destroyStopsBillingFreesTheNativeSideAndTheNextViewBuildsANewRenderer() {
        device = new Device();
        device.frames(1);
        GLRenderer first = device.renderer;
        device.destroy();

        List<String> log = Device.nativeLog();
        // On destroy, billing is stopped through a setState line with state 0.
        assertTrue(log.contains("AppAndroidIAPsetState | state=0 upgrade=0 pending=0 [bomb_head_upgrade price=1.99 enabled=1]"));
        assertEquals("AppAndroidDealloc frames=1", log.get(log.size() - 1));
        // Destroy clears the shared renderer, so the next activity builds its own.
        assertNull(GlSurfaceView.mRenderer);

        device = new Device();
        assertNotSame(first, device.renderer);
    }

    @Test
    public void billingIsKeptWhenDestroyedDuringAPurchase() {
        device = new Device();
        device.frames(1);
        // This tap opens the purchase screen, as in BillingTest, and destroy comes while it is
        // open.
        device.tap(20, 20);
        device.frames(1);
        device.destroy();

        List<String> log = Device.nativeLog();
        // Two frames: one before the tap and one after it.
        assertTrue(log.contains("AppAndroidDealloc frames=2"));
        // With a purchase open, no setState with state 0 is ever logged, so billing stays up.
        for (String line : log) assertFalse(line, line.startsWith("AppAndroidIAPsetState | state=0"));
    }
}

/*
 * Tests GLRenderer through Device by comparing the native log with fixed lines and by reading the
 * music player's shadow. Device builds MainActivity and calls the renderer's surface and frame
 * methods as the GL thread would. Frames advance the native side, which in turn starts, swaps and
 * fades music through MusicHandler. Taps, back presses and raw touch events drive screens and
 * touch handling, and each test ends with destroy.
 */
package com.dralaria.android.bombhead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The first surface, frames with their music callbacks, and touch. */
@RunWith(RobolectricTestRunner.class)
public class GLRendererTest {
    private Device device;

    @After
    public void destroy() {
        device.destroy();
    }

    /**
     * Gives the raw resource id of the track while a player exists and is playing, else 0. This
     * lets one assertion cover both "no player" and "stopped".
     */
    private int music() throws ReflectiveOperationException {
        MediaPlayer player = device.player();
        return player == null || !player.isPlaying() ? 0 : shadowOf(player).getSourceResId();
    }

    @Test
    public void firstSurfaceInitialisesTheNativeSideOnceAndLaterChangesOnlyResume() throws Exception {
        device = new Device();
        List<String> log = Device.nativeLog();

        // Right after start, before any frame, the player holds blank_sound.
        assertEquals(R.raw.blank_sound, music());
        String filesDir = device.activity.getFilesDir().toString();
        List<String> expected = List.of(
                "AppAndroidAlloc screenType=0 density=2 speed=2",
                "AppAndroidSetDocumentsPath path=" + filesDir,
                "AppAndroidSetupOpenGl width=320 height=470 density=1.00 topOffset=0.0",
                "AppAndroidLoadTextureAtlas id=0 bytes=79",
                "AppAndroidLoadTextureAtlas id=1 bytes=79",
                "AppAndroidLoadTextureAtlas id=2 bytes=79",
                "AppAndroidLoadFonts",
                "AppAndroidLoadSound id=0 bytes=444");
        // Index 0 is the AppAndroidDebugMode line, so the startup sequence is compared from index
        // 1.
        assertEquals(expected, log.subList(1, 9));
        // The count uses distinct lines, so a repeated identical load line is counted once.
        assertEquals(91, log.stream().filter(line -> line.startsWith("AppAndroidLoadSound")).distinct().count());
        // Just after the pak file loads, billing setup logs its key line, then the native side
        // resumes, then the product is added.
        int pak = log.indexOf("AppAndroidLoadPakFile bytes=16");
        assertEquals(List.of("AppAndroidIAPGtKy no key", "AppAndroidResume"), log.subList(pak + 1, pak + 3));
        assertTrue(log.get(pak + 3).startsWith("AppAndroidIAPproductAdd"));

        // A second surface change logs only a Resume, and AppAndroidAlloc stays at one line.
        device.surfaceChanged();
        log = Device.nativeLog();
        assertEquals("AppAndroidResume", log.get(log.size() - 1));
        assertEquals(1, log.stream().filter(line -> line.startsWith("AppAndroidAlloc")).count());
    }

    @Test
    public void screenTypeAndVirtualScaleFollowTheScreenSize() {
        // Qualifiers must be set before Device, because the activity reads the screen
        // configuration when it starts.
        RuntimeEnvironment.setQualifiers("xlarge-land");
        device = new Device();
        device.tap(100, 20);

        List<String> log = Device.nativeLog();
        assertTrue(log.contains("AppAndroidAlloc screenType=2 density=2 speed=2"));
        assertTrue(log.contains("AppAndroidSetupOpenGl width=960 height=720 density=1.00 topOffset=0.0"));
        // Tapping 100,20 gives 160,32: both axes scale by the same 1.6 on this screen.
        assertTrue(log.contains("AppAndroidTouchEnd id=0 x=160 y=32"));
        device.destroy();

        RuntimeEnvironment.setQualifiers("large-port");
        device = new Device();
        assertTrue(Device.nativeLog().contains("AppAndroidAlloc screenType=1 density=2 speed=2"));
    }

    @Test
    public void framesTakeOneCallbackEachAndDriveTheMusic() throws Exception {
        device = new Device();
        // Nine frames still give no music. The tenth starts front_screen.
        device.frames(9);
        assertEquals(0, music());
        device.frames(1);
        assertEquals(R.raw.front_screen, music());

        device.tap(150, 300);
        device.frames(1);
        // One frame after the tap the old player is already released, and the new track appears
        // only on the next frame.
        assertNull(device.player());
        device.frames(1);
        assertEquals(R.raw.room_select, music());

        device.tap(150, 300);
        device.frames(2);
        assertEquals(R.raw.game, music());

        device.tap(150, 300);
        device.frames(2);
        assertEquals(R.raw.level_complete, music());

        device.back();
        device.frames(2);
        device.tap(150, 300);
        device.frames(2);
        device.back();
        device.frames(101);
        // After 101 frames the left volume lies strictly between 0.7 and 0.8. This matches
        // MusicHandlerTest's slow fade (0.5 after 200 calls) more than the fast one, which
        // releases by 101.
        float volume = shadowOf(device.player()).getLeftVolume();
        assertTrue(volume > 0.7f && volume < 0.8f);
        // After 300 more frames the fade has run out and the player is released.
        device.frames(300);
        assertNull(device.player());
    }

    @Test
    public void touchReachesTheNativeSideInVirtualSpace() {
        device = new Device();
        device.touch(MotionEvent.ACTION_DOWN, 10, 20);
        // OR-ing the shifted index 1 makes the event a pointer-down for the second pointer, with
        // id 1.
        device.touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 150, 300);
        device.touch(MotionEvent.ACTION_MOVE, 11, 21, 151, 301);
        device.touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 11, 21, 151, 301);
        device.touch(MotionEvent.ACTION_UP, 12, 22);
        device.touch(MotionEvent.ACTION_DOWN, 10, 20);
        // CANCEL ends every pointer in the event, so both ids get TouchEnd.
        device.touch(MotionEvent.ACTION_CANCEL, 100, 200, 200, 400);

        List<String> log = Device.nativeLog();
        List<String> touches = log.subList(log.size() - 9, log.size());
        // Expected values equal the input times about 1.36 with the fraction dropped: 150 gives
        // 204, 22 gives 29, 400 gives 544.
        assertEquals(List.of(
                "AppAndroidTouchStart id=0 x=13 y=27",
                "AppAndroidTouchStart id=1 x=204 y=408",
                "AppAndroidTouchMove id=0 x=14 y=28",
                "AppAndroidTouchMove id=1 x=205 y=409",
                "AppAndroidTouchEnd id=1 x=205 y=409",
                "AppAndroidTouchEnd id=0 x=16 y=29",
                "AppAndroidTouchStart id=0 x=13 y=27",
                "AppAndroidTouchEnd id=0 x=136 y=272",
                "AppAndroidTouchEnd id=1 x=272 y=544"), touches);
        assertFalse(device.activity.isFinishing());
    }
}

/*
 * Runs the app headless for manual checks instead of asserting. It starts a Device, lets frames
 * run, then applies each step from the "steps" property in order. After each step it runs a fixed
 * number of frames and prints the music state and whether the activity is finishing. Native log
 * lines go to standard output alongside the reports, so the output shows what the native side did
 * for each step.
 */
package com.dralaria.android.bombhead;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: runs MainActivity under Robolectric as the device would (see Device), then the user's
 * steps from the system property "steps", separated by ';':
 * tap X Y, drag X1 Y1 X2 Y2, two X1 Y1 X2 Y2, back, pause, resume, store ok|cancel.
 * The system property "screen" picks the screen by Robolectric qualifiers, such as xlarge-land.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * Frames run after the start and after each step, letting the native side react before the
     * report.
     */
    private static final int FRAMES_PER_STEP = 30;

    @Test
    public void run() throws Exception {
        // Sends Robolectric's log, including the native side's lines, to standard output as it is
        // written.
        ShadowLog.stream = System.out;
        String screen = System.getProperty("screen", "");
        // The qualifiers must be set before Device builds the activity, or the default screen is
        // used.
        if (!screen.isEmpty()) RuntimeEnvironment.setQualifiers(screen);

        Device device = new Device();
        device.frames(FRAMES_PER_STEP);
        report(device, "start");

        // An unset property splits into one empty string, which the check below skips.
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] words = step.trim().split("\\s+");
            // Blank steps, such as after a trailing ';', give an empty first word and are skipped
            // without frames or a report.
            if (words[0].isEmpty()) continue;
            switch (words[0]) {
                case "tap":
                    // A missing or non-numeric coordinate throws from number and ends the run.
                    device.tap(number(words, 1), number(words, 2));
                    break;
                case "drag":
                    device.touch(MotionEvent.ACTION_DOWN, number(words, 1), number(words, 2));
                    device.touch(MotionEvent.ACTION_MOVE, number(words, 3), number(words, 4));
                    device.touch(MotionEvent.ACTION_UP, number(words, 3), number(words, 4));
                    break;
                case "two":
                    float[] down = {number(words, 1), number(words, 2), number(words, 3), number(words, 4)};
                    // Both fingers move 10 pixels right and down before they lift, second finger
                    // first.
                    float[] moved = {down[0] + 10, down[1] + 10, down[2] + 10, down[3] + 10};
                    device.touch(MotionEvent.ACTION_DOWN, down[0], down[1]);
                    device.touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down);
                    device.touch(MotionEvent.ACTION_MOVE, moved);
                    device.touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), moved);
                    device.touch(MotionEvent.ACTION_UP, moved[0], moved[1]);
                    break;
                case "back":
                    device.back();
                    break;
                case "pause":
                    device.pause();
                    break;
                case "resume":
                    device.resume();
                    break;
                case "store":
                    // Any word but "ok", or none at all, answers as cancelled.
                    boolean ok = words.length > 1 && words[1].equals("ok");
                    if (device.store(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED) == null) {
                        System.out.println("the store's purchase screen is not open");
                    }
                    break;
                default:
                    System.out.println("unknown step: " + step.trim());
                    // Unknown steps skip the frames and the report.
                    continue;
            }
            // Frames stop once the activity is finishing, but the report still runs.
            if (!device.activity.isFinishing()) device.frames(FRAMES_PER_STEP);
            report(device, step.trim());
        }
        device.destroy();
        report(device, "pause, stop, destroy");
    }

    private static float number(String[] words, int index) {
        return Float.parseFloat(words[index]);
    }

    private static void report(Device device, String step) throws ReflectiveOperationException {
        MediaPlayer player = device.player();
        String music = "no music player";
        if (player != null) {
            ShadowMediaPlayer shadow = shadowOf(player);
            // Prints the resource name of the player's source, its left volume and whether it
            // plays.
            music = "music " + device.activity.getResources().getResourceEntryName(shadow.getSourceResId())
                    + String.format(" volume %.2f", shadow.getLeftVolume())
                    + (player.isPlaying() ? " playing" : " not playing");
        }
        System.out.println("after " + step + ": " + music + ", finishing " + device.activity.isFinishing());
    }
}

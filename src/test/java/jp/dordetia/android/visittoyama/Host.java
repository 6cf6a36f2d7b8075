package jp.dordetia.android.visittoyama;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;

/** Plays the Android host's part: runs the main looper while the app's threads work for real. */
final class Host {

    private Host() {
    }

    /** Runs the main looper until the activity starts another one, finishes or shows a dialog that is still up; returns the intent. */
    static Intent runUntilNext(Activity activity) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (next != null || activity.isFinishing() || (dialog != null && dialog.isShowing())) {
                return next;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the app did not move on");
    }
}

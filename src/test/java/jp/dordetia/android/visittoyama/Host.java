package jp.dordetia.android.visittoyama;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Plays the Android host's part: runs the main looper while the app's threads work for real. */
final class Host {

    private Host() {
    }

    /** Runs the main looper until the activity starts another one, finishes or shows a dialog that is still up; returns the intent. */
    static Intent runUntilNext(Activity activity) {
        // Bounds the wait, so a stuck flow fails instead of hanging.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Advances the looper clock by 100 ms, so messages posted with a delay also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Returns null when the activity finished or only showed a dialog.
            if (next != null || activity.isFinishing() || (dialog != null && dialog.isShowing())) {
                return next;
            }
            try {
                // Gives the app's background threads real time between looper turns.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the app did not move on");
    }

    /** Cuts the stand-in off until close(): every socket, to a name or an address, goes through a proxy that refuses. */
    static AutoCloseable cutOff() {
        // Kept, so close() puts the earlier selector back.
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // A SOCKS proxy applies to plain sockets as well as HTTP, so no connection goes
                // straight to its host.
                return List.of(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return () -> ProxySelector.setDefault(before);
    }
}

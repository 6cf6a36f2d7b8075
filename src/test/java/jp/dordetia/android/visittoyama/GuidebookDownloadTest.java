/*
 * Robolectric tests of MapDownloadWebActivity talking to the guide API at API. Each test first
 * registers a user through SplashActivity and then opens the screen in one of two ways: bare, so
 * it posts the search form, or with a PublishId, so it loads a detail page. The Browser shadow
 * records posted forms, and the tests call the WebViewClient callbacks themselves in place of real
 * page loads. The download runs on the app's own threads, so until and answer pump the main looper
 * in short steps until the expected dialog appears. Results are then checked on disk, in
 * DatabaseHelper's guidebook row and among the dialogs shown.
 */
package jp.dordetia.android.visittoyama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.dordetia.android.visittoyama.sqlite.DatabaseHelper;
import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.vo.RegistPublishItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

/** MapDownloadWebActivity: the search and detail pages, and a guidebook's download against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GuidebookDownloadTest.Browser.class)
public class GuidebookDownloadTest {

    /**
     * Base of every URL the tests expect; the app has to build its requests from the same base, or
     * the URL assertions fail.
     */
    static final String API = "https://api.example/toyama/";
    /**
     * The sample guidebook that Guidebook lays out.
     */
    static final String ID = Guidebook.ID;

    /** The browser under the WebView: keeps the page a form was posted to (Robolectric's WebView drops it). */
    @Implements(WebView.class)
    public static class Browser extends ShadowWebView {
        /**
         * Null until a form is posted; only the latest post is kept.
         */
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            // Decoded as UTF-8 so it can be compared with the expected form string.
            postedData = new String(postData, StandardCharsets.UTF_8);
            // Adding the posted page to the shadow's history gives a later goBack from a detail
            // page somewhere to return to.
            pushEntryToHistory(url);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** Registers a new user with the stand-in through the app's start screen; returns the user id. */
    static String register() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen registers the user on its own threads, and reaching TopActivity shows
        // that registration has finished.
        assertEquals(TopActivity.class.getName(), Host.runUntilNext(splash).getComponent().getClassName());
        // The stored auth code serves as the user id, which the expected URLs carry as Code.
        return FileUtil.getAuthCode(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper while the app's threads work, until done holds (at most 30 s). */
    static void until(BooleanSupplier done) {
        // A 30 s deadline. Each round advances the looper's clock by 100 ms and then sleeps 20 ms
        // of real time, so the app's threads can get on.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("the app did not get there", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The message of the alert dialog on screen, or null. */
    static String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null for a dismissed dialog too, so until waits for a dialog that is actually
        // showing with the wanted message.
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }

    /** Waits for the alert dialog with this message and presses its button. */
    static void answer(String message, int button) {
        // Waiting for the exact message keeps the press from landing on an earlier dialog that is
        // still the latest.
        until(() -> message.equals(shownMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The external storage holds this many free 4 KB blocks. */
    static void freeBlocks(int blocks) {
        // The total is fixed at 1000000 blocks. Both the free and the available counts take the
        // argument, so whichever count the app reads, it sees the same space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, blocks, blocks);
    }

    private static String fetch(String url, String form) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        // Sending a body makes this a POST, as the WebView posts the search form.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            // Returns the whole search page, which the Robolectric WebView never actually fetches.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private View buttons(MapDownloadWebActivity activity) {
        return activity.findViewById(R.id.mapDownloadWebLayoutButtons);
    }

    private Browser browser(MapDownloadWebActivity activity) {
        // Extract yields Browser because the class's Config installs it as the WebView shadow.
        return Shadow.extract(activity.findViewById(R.id.mapDownloadWebView));
    }

    /** Opens the detail page of a guidebook with its PublishId, as the guidebook list does, and lets it load. */
    private MapDownloadWebActivity openDetail(String user, String id) {
        MapDownloadWebActivity activity = Robolectric.buildActivity(MapDownloadWebActivity.class,
                new Intent(app, MapDownloadWebActivity.class).putExtra("PublishId", id)).setup().get();
        Browser browser = browser(activity);
        String url = API + "md/pg_map_dl_detail.php?Code=" + user + "&pcode=" + id + "&locale=1";
        assertEquals(url, browser.getLastLoadedUrl());
        assertEquals(View.GONE, buttons(activity).getVisibility());
        // The shadow does not load pages, so the test reports the finished load itself; only then
        // does the button bar appear.
        browser.getWebViewClient().onPageFinished((WebView) activity.findViewById(R.id.mapDownloadWebView), url);
        assertEquals(View.VISIBLE, buttons(activity).getVisibility());
        return activity;
    }

    private void download(MapDownloadWebActivity activity) {
        activity.findViewById(R.id.mapDownloadWebBtnDownload).performClick();
        // The download starts only after its confirmation dialog is accepted.
        answer(app.getString(R.string.map_download_web_dialog_message_download_confirm), AlertDialog.BUTTON_POSITIVE);
    }

    private File zip(String id) {
        // Where the downloaded zip is written before it is unpacked and deleted.
        return new File(app.getExternalFilesDir(null), id + ".zip");
    }

    @Test
    public void searchPageLeadsToADetailPageWhoseDownloadRegistersTheGuidebook() throws IOException {
        String user = register();
        // Enough free blocks for the unpacked guidebook.
        freeBlocks(1000000);
        // Without a PublishId, the screen starts on the search page by posting the user's code.
        MapDownloadWebActivity activity = Robolectric.buildActivity(MapDownloadWebActivity.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.mapDownloadWebView);
        Browser browser = browser(activity);
        assertEquals(API + "md/publish_search.php", browser.postedUrl);
        assertEquals("Code=" + user + "&locale=1", browser.postedData);
        assertEquals(View.GONE, buttons(activity).getVisibility());

        // The user follows the search page's link to the guidebook: it loads inside, and the bar comes up.
        Matcher link = Pattern.compile("href=\"(pg_map_dl_detail\\.php\\?[^\"]*pcode=" + ID + "[^\"]*)\"")
                .matcher(fetch(browser.postedUrl, browser.postedData));
        assertTrue(link.find());
        // The link is relative to md/ and HTML-escaped, so every &amp; is turned back into &
        // before the URL is used.
        String detail = API + "md/" + link.group(1).replace("&amp;", "&");
        WebViewClient client = browser.getWebViewClient();
        // False lets the WebView load pages of the guide site itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, detail));
        // The shadow keeps no history unless told, so the detail page is pushed as if it had
        // loaded.
        browser.pushEntryToHistory(detail);
        client.onPageFinished(webView, detail);
        assertEquals(View.VISIBLE, buttons(activity).getVisibility());

        // Cancel goes back to the search page and hides the bar; the link again brings it back.
        activity.findViewById(R.id.mapDownloadWebBtnCancel).performClick();
        // With history behind it, Cancel goes back once instead of finishing the screen.
        assertEquals(1, browser.getGoBackInvocations());
        assertEquals(View.GONE, buttons(activity).getVisibility());
        assertFalse(activity.isFinishing());
        browser.pushEntryToHistory(detail);
        client.onPageFinished(webView, detail);

        // A link off the guide site asks first, then opens the browser.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.example.org/toyama"));
        answer(app.getString(R.string.dialog_message_network_confirm_for_browser), AlertDialog.BUTTON_POSITIVE);
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse("http://www.example.org/toyama"), outside.getData());
        // Started from an activity context, the browser intent still carries NEW_TASK.
        assertTrue((outside.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        download(activity);
        answer(app.getString(R.string.map_download_web_dialog_message_complete), AlertDialog.BUTTON_POSITIVE);
        Intent top = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), top.getComponent().getClassName());
        // CLEAR_TOP brings back the existing TopActivity instead of stacking another one.
        assertTrue((top.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());

        // The database went inside, the rest outside, the zip is gone and the guidebook is registered.
        assertTrue(new File(app.getFilesDir(), ID + "/spot.sqlite").isFile());
        assertFalse(new File(app.getExternalFilesDir(null), ID + "/spot.sqlite").exists());
        assertTrue(new File(app.getExternalFilesDir(null), ID + "/map/1_0_0.png").isFile());
        assertTrue(new File(app.getExternalFilesDir(null), ID + "/info/index.html").isFile());
        assertFalse(zip(ID).exists());
        RegistPublishItem row = new DatabaseHelper(app).getPublishItem(ID);
        assertEquals("Toyama City Walk", row.getPublishName());
        // The series is stored as the publish type name.
        assertEquals("City Walk Guides", row.getPublishTypeName());
        assertEquals("1.0", row.getVersion());
        assertTrue(row.getDownloaded());
        // The zip came in with its progress counted to the end.
        boolean counted = false;
        // Every progress dialog is checked, dismissed or not; ShadowDialog keeps each one that was
        // shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                ProgressDialog progress = (ProgressDialog) dialog;
                counted |= progress.getMax() > 0 && progress.getProgress() == progress.getMax();
            }
        }
        assertTrue(counted);
    }

    @Test
    public void detailPageFromTheListClosesOnCancelWithoutHistory() {
        String user = register();
        MapDownloadWebActivity activity = openDetail(user, ID);
        // Opened straight on a detail page, the screen has no page to go back to, so Cancel
        // finishes it.
        activity.findViewById(R.id.mapDownloadWebBtnCancel).performClick();
        assertTrue(activity.isFinishing());

        activity = openDetail(user, ID);
        activity.findViewById(R.id.mapDownloadWebBtnClose).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tooLittleFreeSpaceStopsBeforeUnpackingAndSaysHowMuchIsNeeded() {
        String user = register();
        // One free block is far too little, so the download has to stop on the space check.
        freeBlocks(1);
        MapDownloadWebActivity activity = openDetail(user, ID);
        download(activity);
        answer(app.getString(R.string.map_dialog_error_message_storage_is_shortage_capacity, "0"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // Nothing is left behind: no zip, neither folder and no registration row.
        assertFalse(zip(ID).exists());
        assertFalse(new File(app.getExternalFilesDir(null), ID).exists());
        assertFalse(new File(app.getFilesDir(), ID).exists());
        assertNull(new DatabaseHelper(app).getPublishItem(ID));
    }

    @Test
    public void failedDownloadDeletesTheZipAndShowsTheFailure() throws Exception {
        String user = register();
        // A guidebook the server does not know: its download has no zip; a zip left from an earlier try goes too.
        String unknown = "9784000000999";
        // A file left from an earlier attempt, created first so its removal shows that a failure
        // cleans it up.
        assertTrue(zip(unknown).createNewFile());
        MapDownloadWebActivity activity = openDetail(user, unknown);
        download(activity);
        answer(app.getString(R.string.map_download_web_dialog_message_download_failed), AlertDialog.BUTTON_POSITIVE);
        assertFalse(zip(unknown).exists());
        // After the failure notice, the screen returns to TopActivity.
        assertEquals(TopActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(new DatabaseHelper(app).getPublishItem(unknown));

        // The server can't be reached.
        activity = openDetail(user, ID);
        // Every connection is refused inside the block. Closing it restores the proxy selector so
        // later tests can reach the server.
        try (AutoCloseable cut = Host.cutOff()) {
            download(activity);
            // The wait stays inside the block so that the download fails while the server is cut
            // off.
            until(() -> app.getString(R.string.map_download_web_dialog_message_download_failed).equals(shownMessage()));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only the failure alert may still be showing; the progress dialog must have been
            // dismissed.
            assertTrue(dialog == ShadowAlertDialog.getLatestAlertDialog() || !dialog.isShowing());
        }
        assertFalse(zip(ID).exists());
        assertNull(new DatabaseHelper(app).getPublishItem(ID));
    }
}

/*
 * Robolectric tests of InformationActivity and the InformationWebActivity its rows open. start
 * sets the language, and click returns the activity a row started, or null when the row showed a
 * dialog or toast instead. Offline is simulated by clearing the active network on the
 * ConnectivityManager shadow, and dialogs are answered by pressing their buttons and idling the
 * main looper. The web screen's URL is read from the WebView shadow, and the online test also
 * requests that URL over HTTP to check that the server answers.
 */
package jp.dordetia.android.visittoyama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The information screen's rows and the web page screen they open, offline and online. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    /**
     * Kept in the same order as the pages in the online test; reordering one without the other
     * pairs rows with the wrong pages.
     */
    private static final int[] ONLINE_ROWS = {R.id.informationTxtTermsOfUse, R.id.informationTxtPrivacyPolicy,
            R.id.informationTxtCredits};

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the screen as the top screen does, in the given language. */
    private InformationActivity start(String language) {
        // The default locale covers code that reads it, and the qualifiers select the resource
        // strings; both stay set for later calls in the same test.
        Locale.setDefault(new Locale(language));
        RuntimeEnvironment.setQualifiers(language);
        return Robolectric.buildActivity(InformationActivity.class, new Intent(app, InformationActivity.class))
                .setup().get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent click(InformationActivity info, int id) {
        info.findViewById(id).performClick();
        // Null when the click only showed a dialog or toast.
        return shadowOf(info).getNextStartedActivity();
    }

    private InformationWebActivity open(Intent intent) {
        assertEquals(InformationWebActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(InformationWebActivity.class, intent).setup().get();
    }

    private String loadedUrl(InformationWebActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.informationWebView)).getLastLoadedUrl();
    }

    @Test
    public void showsTheVersionAndTheRowsAndCloseGoesBack() {
        InformationActivity info = start("en");
        assertEquals("Visit Toyama version 1.0", text(info, R.id.informationTxtVersion));
        assertEquals("How to use", text(info, R.id.informationTxtManual));
        assertEquals("Contact us", text(info, R.id.informationTxtContact));
        assertEquals("Terms of use", text(info, R.id.informationTxtTermsOfUse));
        assertEquals("Privacy policy", text(info, R.id.informationTxtPrivacyPolicy));
        assertEquals("Credits", text(info, R.id.informationTxtCredits));

        // Close starts nothing and just finishes the screen.
        assertNull(click(info, R.id.informationBtnClose));
        assertTrue(info.isFinishing());
    }

    @Test
    public void manualOpensTheBundledPageOfTheLanguageWithoutTheNetwork() throws Exception {
        // Splash keeps the device language when it is Japanese or Chinese, else English; the
        // screens have no Japanese strings.
        String[][] titles = {{"en", "How to use"}, {"zh", "使用说明"}, {"ja", "How to use"}};
        for (String[] language : titles) {
            // Each language gets a fresh screen, built after its locale is set.
            InformationActivity info = start(language[0]);
            // With no network, the manual still opens because it is bundled with the app.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            InformationWebActivity web = open(click(info, R.id.informationTxtManual));
            assertEquals(language[1], text(web, R.id.informationWebTxtTitle));
            String url = "file:///android_asset/manual/" + language[0] + "/index.html";
            assertEquals(url, loadedUrl(web));
            try (InputStream page = app.getAssets().open(url.substring(22))) {
                assertTrue(new String(page.readAllBytes(), "UTF-8").contains("<h1>"));
            }
        }
    }

    @Test
    public void offlineTheWebRowsSayThereIsNoNetwork() {
        InformationActivity info = start("en");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline, each of the three rows shows the network error instead of starting anything.
        for (int row : ONLINE_ROWS) {
            assertNull(click(info, row));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(info.getString(R.string.error_message_network_1), shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void onlineTheWebRowsAskThenOpenTheServerPageWithTheLocale() throws Exception {
        InformationActivity info = start("en");
        String[] pages = {"kiyaku", "privacy", "credit"};
        for (int i = 0; i < pages.length; i++) {
            assertNull(click(info, ONLINE_ROWS[i]));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(info.getString(R.string.dialog_message_network_confirm), shadowOf(dialog).getMessage().toString());
            // Declining the network confirmation starts nothing.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(info).getNextStartedActivity());

            assertNull(click(info, ONLINE_ROWS[i]));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            InformationWebActivity web = open(shadowOf(info).getNextStartedActivity());
            // The web screen's title repeats the text of the row that opened it.
            assertEquals(text(info, ONLINE_ROWS[i]), text(web, R.id.informationWebTxtTitle));
            String url = "https://api.example/toyama/" + pages[i] + "/?header=0&locale=1";
            assertEquals(url, loadedUrl(web));
            // The page the browser would get from the API.
            assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

            WebView view = (WebView) web.findViewById(R.id.informationWebView);
            // The page is loaded with JavaScript on and with the app's own user agent.
            assertTrue(view.getSettings().getJavaScriptEnabled());
            assertEquals("Android mapviewer", view.getSettings().getUserAgentString());
            web.findViewById(R.id.informationWebBtnClose).performClick();
            assertTrue(web.isFinishing());
        }
    }

    @Test
    public void contactOpensTheMailApp() {
        // With no checks on installed activities, the mail intent simply starts.
        Intent mail = click(start("en"), R.id.informationTxtContact);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@contact.example", mail.getData().toString());

        // On a device without a mail app it says so.
        shadowOf(app).checkActivities(true);
        InformationActivity info = start("en");
        info.findViewById(R.id.informationTxtContact).performClick();
        assertEquals(app.getString(R.string.error_message_no_mail_app), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(info).getNextStartedActivity());
    }
}

/*
 * Robolectric tests for the guidebook list screen. The rows show a cover, series, name and a
 * status icon, built from the server's list and from what is installed on the device. Tapping a
 * row opens the download page or the menu, or shows a dialog, depending on that status. Offline,
 * the list is built from the cached list, and an empty list is handled separately. addToList puts
 * ids on the server list through MapDownloadParser, and open builds the activity and waits for its
 * adapter. row, statusIcon and tap read fresh views from the adapter; tap returns the next started
 * intent, or null when the tap only shows a dialog.
 */
package jp.dordetia.android.visittoyama;

import static jp.dordetia.android.visittoyama.GuidebookDownloadTest.ID;
import static jp.dordetia.android.visittoyama.GuidebookDownloadTest.answer;
import static jp.dordetia.android.visittoyama.GuidebookDownloadTest.register;
import static jp.dordetia.android.visittoyama.GuidebookDownloadTest.shownMessage;
import static jp.dordetia.android.visittoyama.GuidebookDownloadTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import jp.dordetia.android.visittoyama.adapter.PublishListAdapter;
import jp.dordetia.android.visittoyama.parser.MapDownloadParser;
import jp.dordetia.android.visittoyama.sqlite.DatabaseHelper;
import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.vo.MapDownloadInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** PublishListActivity: the user's guidebooks, online and offline, and what a tap on each does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogs.class)
public class PublishListTest {

    /**
     * The second guidebook in these tests, and also used by PublishEditListTest. Its row shows the
     * term-over icon and its tap shows the expiration dialog.
     */
    static final String EXPIRED = "9784000000002";

    /**
     * The Robolectric application. Its resources give the expected messages, and it is the context
     * for the database, the files and the connectivity service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Puts the guidebooks on the user's list at the server, as the download page's first step does. */
    static void addToList(String... ids) {
        for (String id : ids) {
            // Each parse must answer with the id it was given; otherwise set-up fails here rather
            // than later as a wrong row count.
            assertEquals(id, new MapDownloadParser(RuntimeEnvironment.getApplication()).parse(id, 1).getPublishId());
        }
    }

    /** Opens the list as the top screen does and waits until it is filled. */
    private PublishListActivity open() {
        PublishListActivity list = Robolectric.buildActivity(PublishListActivity.class).setup().get();
        ListView view = (ListView) list.findViewById(R.id.publishListView);
        // The adapter can appear after setup returns, so callers never see an unfilled list.
        until(() -> view.getAdapter() != null);
        return list;
    }

    /** True while a cover loader thread of the list's adapter runs. */
    private static boolean coverLoading() {
        // Scans every live thread's stack for a frame whose class name starts with the adapter's
        // name, which also matches its nested and anonymous classes. It reports only the moment of
        // the scan.
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(PublishListAdapter.class.getName())));
    }

    private View row(PublishListActivity list, int position) {
        ListView view = (ListView) list.findViewById(R.id.publishListView);
        // A null convert view gives a newly bound row each time. For the cover, this also starts
        // another loader.
        return view.getAdapter().getView(position, null, view);
    }

    private int statusIcon(PublishListActivity list, int position) {
        ImageView icon = (ImageView) row(list, position).findViewById(R.id.publishListRowImgMapStatus);
        // Robolectric records the resource id that a drawable was created from, so the icon is
        // compared by drawable id and not by pixels.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private Intent tap(PublishListActivity list, int position) {
        ListView view = (ListView) list.findViewById(R.id.publishListView);
        // The position doubles as the row id. A row whose tap only opens a dialog starts nothing,
        // so the caller gets null.
        view.performItemClick(row(list, position), position, position);
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void onlineListShowsEachGuidebookWithCoverSeriesNameAndStatus() throws IOException {
        register();
        addToList(ID, EXPIRED);
        PublishListActivity list = open();
        assertEquals(2, ((ListView) list.findViewById(R.id.publishListView)).getCount());
        // No message appears while online and the list is not empty.
        assertNull(shownMessage());
        // The edit button is visible only online; the offline test expects it to be INVISIBLE.
        assertEquals(View.VISIBLE, list.findViewById(R.id.publishListBtnEdit).getVisibility());
        // The server's list is saved locally with each id in an isbn_code element. The offline
        // test builds its list from that cache.
        assertTrue(FileUtil.getMagazineListXml(app).contains("<isbn_code>" + EXPIRED + "</isbn_code>"));

        View row = row(list, 0);
        assertEquals("City Walk Guides", ((TextView) row.findViewById(R.id.publishListRowTxtSeriesName)).getText().toString());
        assertEquals("Toyama City Walk", ((TextView) row.findViewById(R.id.publishListRowTxtPublishName)).getText().toString());
        // Listed but not installed gives the not-downloaded icon, and EXPIRED gives the term-over
        // icon.
        assertEquals(R.drawable.map_status_icon_not_downloaded, statusIcon(list, 0));
        assertEquals(R.drawable.map_status_icon_term_over, statusIcon(list, 1));

        // The cover comes from the server once and is kept for the next time. Each bind of a row
        // starts its own loader, so the rows above may still be fetching it at the same time.
        until(() -> !coverLoading());
        File kept = new File(FileUtil.getPublishImageDirectory(app), "L9784000000001.jpg");
        // The saved cover must match the server's stub image byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/publish_image/L9784000000001.jpg")), Files.readAllBytes(kept.toPath()));
        ImageView cover = (ImageView) row(list, 0).findViewById(R.id.publishListRowImgFrontCover);
        // The row is rebound, and the image is set once its loader has decoded the saved cover.
        until(() -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 200);

        Guidebook.install(app);
        list = open();
        // After installation, a reopened list shows the downloaded icon for the same guidebook.
        assertEquals(R.drawable.map_status_icon_downloaded, statusIcon(list, 0));

        // Back and the edit button leave the list.
        list.findViewById(R.id.publishListBtnEdit).performClick();
        assertEquals(PublishEditListActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // The edit button both starts the edit screen and finishes the list.
        assertTrue(list.isFinishing());
        list = open();
        list.findViewById(R.id.publishListBtnBack).performClick();
        Intent top = shadowOf(list).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), top.getComponent().getClassName());
        // Checks the FLAG_ACTIVITY_CLEAR_TOP bit by masking, so other flags on the intent do not
        // matter.
        assertTrue((top.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The hardware Back key also goes to the top screen and finishes the list, like the
        // on-screen button.
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(TopActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    @Test
    public void tappingAGuidebookDoesWhatItsStatusSays() throws IOException {
        register();
        addToList(ID, EXPIRED);
        PublishListActivity list = open();
        Intent download = tap(list, 0);
        assertEquals(MapDownloadWebActivity.class.getName(), download.getComponent().getClassName());
        // The download page is told which guidebook to fetch through the PublishId extra.
        assertEquals(ID, download.getStringExtra("PublishId"));

        // An expired guidebook starts nothing. The dialog names its series and name as two
        // arguments.
        assertNull(tap(list, 1));
        answer(app.getString(R.string.publish_list_dialog_message_expiration, "Season Guides", "Toyama Winter Festival 2019"),
                AlertDialog.BUTTON_POSITIVE);

        Guidebook.install(app);
        // A fresh list is opened after installation, so the row's status is the downloaded one.
        Intent menu = tap(open(), 0);
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(ID, menu.getStringExtra("PublishId"));
        // The menu is given the cover's file name, the id with an L prefix and a .jpg suffix, as
        // saved by the list.
        assertEquals("L9784000000001.jpg", menu.getStringExtra("frontCoverImageName"));

        // An older version on the device: the user is asked first; Yes downloads, No opens what is there.
        MapDownloadInfoVo older = new MapDownloadInfoVo();
        older.setPublishId(ID);
        older.setPublishName("Toyama City Walk");
        older.setSeries("City Walk Guides");
        older.setVersion("0.9");
        // Registering a lower version for the same id gives the has-update icon below.
        assertTrue(new DatabaseHelper(app).registPublishData(older));
        list = open();
        assertEquals(R.drawable.map_status_icon_has_update, statusIcon(list, 0));
        // With an update pending, the tap starts nothing until the user answers the dialog.
        assertNull(tap(list, 0));
        answer(app.getString(R.string.publish_list_dialog_message_version_up), AlertDialog.BUTTON_POSITIVE);
        download = shadowOf(list).getNextStartedActivity();
        assertEquals(MapDownloadWebActivity.class.getName(), download.getComponent().getClassName());
        assertEquals(ID, download.getStringExtra("PublishId"));
        tap(list, 0);
        // The same row is tapped again, and the negative answer opens the installed version's menu
        // instead of downloading.
        answer(app.getString(R.string.publish_list_dialog_message_version_up), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(MenuActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineTheListComesFromTheCacheAndSaysSo() throws IOException {
        register();
        addToList(ID);
        Guidebook.install(app);
        // The controller is kept so that this online activity can be paused and resumed after the
        // network goes down.
        ActivityController<PublishListActivity> online = Robolectric.buildActivity(PublishListActivity.class).setup();
        until(() -> ((ListView) online.get().findViewById(R.id.publishListView)).getAdapter() != null);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a disconnected Wi-Fi network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // The list opened online says so too when it comes back to the front.
        online.pause().resume();
        until(() -> app.getString(R.string.publish_list_dialog_message_conectivity_disabled).equals(shownMessage()));
        assertEquals(View.INVISIBLE, online.get().findViewById(R.id.publishListBtnEdit).getVisibility());
        // A list opened offline shows the same message and hides the edit button from the start.
        PublishListActivity list = open();
        assertEquals(app.getString(R.string.publish_list_dialog_message_conectivity_disabled), shownMessage());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.publishListBtnEdit).getVisibility());
        // The offline row comes from the cached list, and because the guidebook is installed, its
        // tap still opens the menu.
        assertEquals("Toyama City Walk",
                ((TextView) row(list, 0).findViewById(R.id.publishListRowTxtPublishName)).getText().toString());
        assertEquals(MenuActivity.class.getName(), tap(list, 0).getComponent().getClassName());
    }

    @Test
    public void withoutGuidebooksItSaysSoAndGoesBack() {
        // Nothing is added to the server list, so the list comes back empty.
        register();
        PublishListActivity list = Robolectric.buildActivity(PublishListActivity.class).setup().get();
        until(() -> app.getString(R.string.publish_list_dialog_message_no_guidebooks).equals(shownMessage()));
        // The dialog cannot be cancelled, so its button is the only way out.
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
        answer(app.getString(R.string.publish_list_dialog_message_no_guidebooks), AlertDialog.BUTTON_POSITIVE);
        // Accepting the message finishes the list.
        assertTrue(list.isFinishing());
    }
}

/*
 * Robolectric tests for the guidebook edit screen. The screen is reached through the guidebook
 * list's edit button. The tests check that its rows show series, name, size and end date, that
 * Back leads to the list, and that a deletion removes the guidebook from the database, from both
 * storage folders and from the server's list. The helpers open the screen from an intent and wait
 * for its adapter, build a row view, read a row's text, and run a deletion through both dialogs.
 * Every deletion finishes the screen, so the test reopens it from the intent that the deletion
 * returns before it checks anything else.
 */
package jp.dordetia.android.visittoyama;

import static jp.dordetia.android.visittoyama.GuidebookDownloadTest.ID;
import static jp.dordetia.android.visittoyama.GuidebookDownloadTest.answer;
import static jp.dordetia.android.visittoyama.GuidebookDownloadTest.register;
import static jp.dordetia.android.visittoyama.GuidebookDownloadTest.until;
import static jp.dordetia.android.visittoyama.PublishListTest.EXPIRED;
import static jp.dordetia.android.visittoyama.PublishListTest.addToList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jp.dordetia.android.visittoyama.parser.MagazineListParser;
import jp.dordetia.android.visittoyama.sqlite.DatabaseHelper;
import jp.dordetia.android.visittoyama.vo.RegistPublishItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** PublishEditListActivity: the guidebooks with size and end date, and deleting one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogs.class)
public class PublishEditListTest {

    /**
     * The Robolectric application. Its resources give the expected dialog texts, and its files and
     * external files folders are where the guidebook files are checked.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private PublishEditListActivity open(Intent intent) {
        // Fails at once when the intent names another screen, so a wrong target is reported here
        // rather than as a later missing view.
        assertEquals(PublishEditListActivity.class.getName(), intent.getComponent().getClassName());
        PublishEditListActivity edit = Robolectric.buildActivity(PublishEditListActivity.class, intent).setup().get();
        ListView view = (ListView) edit.findViewById(R.id.publishEditListView);
        // The adapter can be set after setup returns, so rows are read only once it is non-null.
        until(() -> view.getAdapter() != null);
        return edit;
    }

    private View row(PublishEditListActivity edit, int position) {
        ListView view = (ListView) edit.findViewById(R.id.publishEditListView);
        // A null convert view asks the adapter for a fresh row, so the row reflects the adapter's
        // current data and not a recycled view.
        return view.getAdapter().getView(position, null, view);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Deletes the guidebook in the row as the user does and closes the success message; returns the screen started next. */
    private Intent delete(PublishEditListActivity edit, int position, String series, String name) {
        row(edit, position).findViewById(R.id.publishEditListBtnDelete).performClick();
        // The confirmation takes the series and the name as two arguments.
        answer(app.getString(R.string.publish_edit_delete_dialog_message_delete_confirm, series, name), AlertDialog.BUTTON_POSITIVE);
        // The success message takes one argument, the series and name joined with no space between
        // them, for example "City Walk GuidesToyama City Walk".
        answer(app.getString(R.string.publish_edit_delete_success_message, series + name), AlertDialog.BUTTON_POSITIVE);
        // A successful deletion finishes this screen and starts the next one, and the caller opens
        // that one to see the list as it is after the deletion.
        assertTrue(edit.isFinishing());
        return shadowOf(edit).getNextStartedActivity();
    }

    @Test
    public void deleteRemovesTheGuidebookFromTheDeviceAndTheServerList() throws IOException {
        register();
        // Two guidebooks are on the server list, but only ID is installed below. The edit screen
        // is reached through the list's edit button, so its intent is the one the app builds.
        addToList(ID, EXPIRED);
        Guidebook.install(app);
        PublishListActivity list = Robolectric.buildActivity(PublishListActivity.class).setup().get();
        until(() -> ((ListView) list.findViewById(R.id.publishListView)).getAdapter() != null);
        list.findViewById(R.id.publishListBtnEdit).performClick();
        Intent fromList = shadowOf(list).getNextStartedActivity();
        PublishEditListActivity edit = open(fromList);

        // Both server entries have a row, including EXPIRED, which is not on the device.
        assertEquals(2, ((ListView) edit.findViewById(R.id.publishEditListView)).getCount());
        View row = row(edit, 0);
        assertEquals("City Walk Guides", text(row, R.id.publishEditListTxtSreiseName));
        assertEquals("Toyama City Walk", text(row, R.id.publishEditListTxtPublishName));
        assertEquals("54 KB", text(row, R.id.publishEditListTxtSize));
        // The end date is shown after a wave dash, and the view must be visible for this
        // guidebook.
        assertEquals("～2099-12-31", text(row, R.id.publishEditListTxtExpiration));
        assertEquals(View.VISIBLE, row.findViewById(R.id.publishEditListTxtExpiration).getVisibility());

        // Back returns to the guidebook list.
        edit.findViewById(R.id.publishEditListBtnBack).performClick();
        // Back starts the list rather than only finishing.
        assertEquals(PublishListActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(edit.isFinishing());

        // A zip whose name only contains the guidebook's id stays.
        File other = new File(app.getExternalFilesDir(null), "1" + ID + ".zip");
        // The file name puts an extra digit before the id. If the deletion matched files on any
        // name containing the id, this file would go, and the exists check below would fail.
        assertTrue(other.createNewFile());
        edit = open(fromList);
        // Reopens from the same list intent, deletes the first row, then opens whatever screen the
        // deletion started.
        edit = open(delete(edit, 0, "City Walk Guides", "Toyama City Walk"));
        assertTrue(other.exists());
        // The deletion clears the database record and the folder named by the id in both internal
        // and external storage.
        assertNull(new DatabaseHelper(app).getPublishItem(ID));
        assertFalse(new File(app.getFilesDir(), ID).exists());
        assertFalse(new File(app.getExternalFilesDir(null), ID).exists());
        // Parsing the server list again shows that only EXPIRED is left, so the deletion also took
        // ID off the user's list at the server.
        List<RegistPublishItem> left = new MagazineListParser(app).parse();
        assertEquals(1, left.size());
        assertEquals(EXPIRED, left.get(0).getPublishId());
        assertEquals(1, ((ListView) edit.findViewById(R.id.publishEditListView)).getCount());
        // The remaining row is now at position 0, and it shows the second guidebook.
        assertEquals("Toyama Winter Festival 2019", text(row(edit, 0), R.id.publishEditListTxtPublishName));

        // With the last one deleted, the screen says there are none and closes.
        edit = open(delete(edit, 0, "Season Guides", "Toyama Winter Festival 2019"));
        // Once the deletion has removed the only remaining row, the reopened screen shows the
        // no-guidebooks message, and accepting it finishes the screen.
        answer(app.getString(R.string.publish_list_dialog_message_no_guidebooks), AlertDialog.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
    }
}

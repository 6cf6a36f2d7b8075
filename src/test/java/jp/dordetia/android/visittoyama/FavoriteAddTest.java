/*
 * Drives the favourite-add screen under Robolectric. Each test starts it with a fixed position and
 * the guidebook's publication ID, clicks icons and buttons and answers dialogs. It then reads
 * LocalDb to see what was actually stored. The helpers idle the main looper after each click, key
 * or answer, so posted dialogs and finishing happen before the next assertion. Dialogs are
 * shadowed through ManagedDialogs, as set in @Config.
 */
package jp.dordetia.android.visittoyama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import java.util.List;

import jp.dordetia.android.visittoyama.sqlite.LocalDb;
import jp.dordetia.android.visittoyama.util.Constants;
import jp.dordetia.android.visittoyama.util.PointD;
import jp.dordetia.android.visittoyama.vo.BookmarkVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Adding a place as a favourite from the map's long-press pin. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogs.class)
public class FavoriteAddTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The add screen as the map's pin button starts it. */
    private FavoriteAddActivity start() {
        // The extras Latitude, Longitude and PublishId carry the position and the publication, and
        // the stored place is later checked against 36.7011 and 137.2133.
        Intent intent = new Intent(app, FavoriteAddActivity.class).putExtra("Latitude", 36.7011)
                .putExtra("Longitude", 137.2133).putExtra("PublishId", Guidebook.ID);
        // setup() takes the activity through create, start and resume, so its views exist before
        // any click.
        return Robolectric.buildActivity(FavoriteAddActivity.class, intent).setup().get();
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the tasks posted by the click, so any dialog or finish has taken effect before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks the open dialog's message and presses one of its buttons. */
    private void answer(String message, int button) {
        // Always takes the most recent AlertDialog, so each answer must directly follow the click
        // or answer that opened it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A selected icon is recognised by a favorite_checked_mark view inside it; null means the icon
     * is not marked.
     */
    private boolean checked(Activity activity, int icon) {
        return activity.findViewById(icon).findViewById(R.id.favorite_checked_mark) != null;
    }

    /**
     * Reads straight from LocalDb, so the assertions see what was saved, not what the screen
     * shows.
     */
    private List<BookmarkVo> favourites() {
        return new LocalDb(app).getBookmarkList(Guidebook.ID, new PointD(0, 0), false);
    }

    /**
     * Sends both the down and the up event, making a full back press.
     */
    private void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tapping icon 3 and then the hotel icon leaves only the hotel marked, so the last tap wins.
     * After both dialogs are accepted, the screen finishes with RESULT_OK and exactly one user
     * place is stored with the typed name, the hotel icon and the launch position.
     */
    @Test
    public void storesThePlaceWithItsNameAndTheLastTappedIcon() {
        FavoriteAddActivity add = start();
        click(add, R.id.favoriteIcon3);
        assertTrue(checked(add, R.id.favoriteIcon3));
        click(add, R.id.favoriteIconHotel);
        assertTrue(checked(add, R.id.favoriteIconHotel));
        assertFalse(checked(add, R.id.favoriteIcon3));
        ((EditText) add.findViewById(R.id.addFavoriteEtName)).setText("Hotel Lobby");

        click(add, R.id.addFavoriteBtnRegist);
        // Two dialogs come in turn, a confirmation and then the registered notice, and both are
        // accepted with the positive button.
        answer(app.getString(R.string.add_favorite_dialog_message_confirm), DialogInterface.BUTTON_POSITIVE);
        answer(app.getString(R.string.add_favorite_regist), DialogInterface.BUTTON_POSITIVE);
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        List<BookmarkVo> stored = favourites();
        assertEquals(1, stored.size());
        BookmarkVo place = stored.get(0);
        assertEquals("Hotel Lobby", place.getSpotName());
        assertEquals("spot_icon_hotel", place.getPhotoName());
        assertEquals(Constants.Database.BOOKMARK_CATEGORY_USER, place.getCategoryCode());
        // A user place is stored with spot ID 0.
        assertEquals(0, place.getSpotId());
        // The memo is stored as the text memo even though the test types none.
        assertEquals("memo", place.getMemo());
        assertEquals(36.7011, place.getLatitude(), 0);
        assertEquals(137.2133, place.getLongitude(), 0);
    }

    /**
     * Registering with no icon shows an error dialog. With an icon but no name, the positive
     * answer returns to editing and saves nothing, while the negative answer goes on and saves the
     * default name with spot_icon_star.
     */
    @Test
    public void withoutIconItSaysSoAndWithoutNameItOffersTheDefaultName() {
        FavoriteAddActivity add = start();
        click(add, R.id.addFavoriteBtnRegist);
        assertEquals(app.getString(R.string.dialog_title_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        answer(app.getString(R.string.add_favorite_dialog_message_no_select_icon), DialogInterface.BUTTON_POSITIVE);

        click(add, R.id.favoriteIconStar);
        click(add, R.id.addFavoriteBtnRegist);
        answer(app.getString(R.string.add_favorite_dialog_message_no_name), DialogInterface.BUTTON_POSITIVE);
        assertTrue(favourites().isEmpty());
        // The screen stays open, so the name can still be typed.
        assertFalse(add.isFinishing());

        click(add, R.id.addFavoriteBtnRegist);
        // Here the negative button is the one that proceeds: it accepts the default name, and then
        // the registered notice appears.
        answer(app.getString(R.string.add_favorite_dialog_message_no_name), DialogInterface.BUTTON_NEGATIVE);
        answer(app.getString(R.string.add_favorite_regist), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(app.getString(R.string.add_favorite_spot_name_default_value), favourites().get(0).getSpotName());
        assertEquals("spot_icon_star", favourites().get(0).getPhotoName());
    }

    /**
     * With a typed name, back asks first; the positive answer keeps the screen and the negative
     * one leaves without saving. With nothing typed, back and the close button both leave at once.
     */
    @Test
    public void backWithEditsAsksAndCloseLeaves() {
        FavoriteAddActivity add = start();
        ((EditText) add.findViewById(R.id.addFavoriteEtName)).setText("Bus stop");
        back(add);
        answer(app.getString(R.string.add_favorite_dialog_message), DialogInterface.BUTTON_POSITIVE);
        assertFalse(add.isFinishing());
        back(add);
        answer(app.getString(R.string.add_favorite_dialog_message), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(add.isFinishing());
        assertTrue(favourites().isEmpty());

        // A fresh screen has no edits, so back finishes it with no dialog.
        add = start();
        back(add);
        assertTrue(add.isFinishing());
        add = start();
        click(add, R.id.addFavoriteBtnClose);
        assertTrue(add.isFinishing());
    }
}

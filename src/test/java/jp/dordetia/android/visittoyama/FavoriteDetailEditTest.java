/*
 * Covers the favourite detail screen opened by bookmark sequence, deleting a place from it, and
 * the edit screen it starts for result. Before each test one place is stored through
 * FavoriteListTest.favourite and its sequence is kept. Each edit screen is built from the intent
 * the detail started. Its result code and data are then handed back to the detail with
 * receiveResult, and the outcome is checked against LocalDb.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.dordetia.android.visittoyama.sqlite.LocalDb;
import jp.dordetia.android.visittoyama.util.PointD;
import jp.dordetia.android.visittoyama.vo.BookmarkVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** A place's detail (as the map's balloon opens it), its deletion and its edit screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogs.class)
public class FavoriteDetailEditTest {

    /**
     * Robolectric's application context, used for the database, the intents and the string
     * lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The sequence of the place added in addPlace; each test opens the detail with it as seq_id.
     */
    private int seq;

    /**
     * Runs before each test, so every test starts with the place stored; get(0) relies on it being
     * the only favourite for the guidebook.
     */
    @Before
    public void addPlace() {
        FavoriteListTest.favourite(Guidebook.ID, 2, 0, "My Hotel", 36.70, 137.21, "spot_icon_hotel");
        seq = favourites().get(0).getSeq();
    }

    private List<BookmarkVo> favourites() {
        return new LocalDb(app).getBookmarkList(Guidebook.ID, new PointD(0, 0), false);
    }

    /**
     * Starts the detail screen with the sequence as its only extra.
     */
    private FavoriteDetailActivity detail() {
        Intent intent = new Intent(app, FavoriteDetailActivity.class).putExtra("seq_id", seq);
        return Robolectric.buildActivity(FavoriteDetailActivity.class, intent).setup().get();
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks the open dialog's message and presses one of its buttons. */
    private void answer(int message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the drawable resource the ImageView was created from, so it can be compared with
     * R.drawable IDs.
     */
    private int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Close finishes the detail. Delete asks first: the negative answer keeps the row, and the
     * positive one removes it and shows the deleted notice. Accepting that notice finishes the
     * detail with RESULT_OK.
     */
    @Test
    public void showsThePlaceAndDeleteAsksThenRemovesIt() {
        FavoriteDetailActivity detail = detail();
        assertEquals("My Hotel", ((TextView) detail.findViewById(R.id.favoriteDetailTxtName)).getText().toString());
        // The stored icon name spot_icon_hotel is shown as the favorite_icon_hotel drawable.
        assertEquals(R.drawable.favorite_icon_hotel, icon(detail, R.id.favoriteDetailImgIcon));
        click(detail, R.id.favoriteDetailBtnClose);
        assertTrue(detail.isFinishing());

        detail = detail();
        click(detail, R.id.favoriteDetailBtnDelete);
        answer(R.string.details_favorite_delete_confirm_message, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, favourites().size());
        click(detail, R.id.favoriteDetailBtnDelete);
        answer(R.string.details_favorite_delete_confirm_message, DialogInterface.BUTTON_POSITIVE);
        // The row is already gone before the notice is answered, so removal happens on
        // confirmation, not on closing the notice.
        assertTrue(favourites().isEmpty());
        answer(R.string.details_favorite_del_text, DialogInterface.BUTTON_POSITIVE);
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    /**
     * Leaving the edit screen through back keeps the detail open. A confirmed save finishes both
     * screens with RESULT_OK and changes only the name and the icon.
     */
    @Test
    public void editShowsTheNameAndIconAndSavesTheChangesThroughTheDetail() {
        FavoriteDetailActivity detail = detail();
        click(detail, R.id.favoriteDetailBtnEdit);
        // The captured intent is reused to build each edit screen, carrying whatever extras the
        // detail passed.
        Intent toEdit = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(FavoriteEditActivity.class.getName(), toEdit.getComponent().getClassName());
        FavoriteEditActivity edit = Robolectric.buildActivity(FavoriteEditActivity.class, toEdit).setup().get();
        EditText name = (EditText) edit.findViewById(R.id.editFavoriteEtName);
        assertEquals("My Hotel", name.getText().toString());
        assertTrue(edit.findViewById(R.id.favoriteIconHotel).findViewById(R.id.favorite_checked_mark) != null);
        // Leaving the edit screen keeps the detail open.
        click(edit, R.id.editFavoriteBtnBack);
        assertTrue(edit.isFinishing());
        // Hands the edit screen's result code and data to the detail, as a real return would.
        shadowOf(detail).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertFalse(detail.isFinishing());

        // A second edit screen built from the same intent starts again from the stored values.
        edit = Robolectric.buildActivity(FavoriteEditActivity.class, toEdit).setup().get();
        name = (EditText) edit.findViewById(R.id.editFavoriteEtName);
        name.setText("Grand Hotel");
        click(edit, R.id.favoriteIconStar);
        assertTrue(edit.findViewById(R.id.favoriteIconStar).findViewById(R.id.favorite_checked_mark) != null);
        // Selecting the star removes the mark from the previously selected hotel icon.
        assertTrue(edit.findViewById(R.id.favoriteIconHotel).findViewById(R.id.favorite_checked_mark) == null);
        click(edit, R.id.editFavoriteBtnRegist);
        answer(R.string.edit_favorite_dialog_message_confirm, DialogInterface.BUTTON_POSITIVE);
        answer(R.string.edit_favorite_updete_text, DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        shadowOf(detail).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        BookmarkVo place = favourites().get(0);
        assertEquals("Grand Hotel", place.getSpotName());
        assertEquals("spot_icon_star", place.getPhotoName());
        // The edit leaves the latitude as stored.
        assertEquals(36.70, place.getLatitude(), 0);
    }
}

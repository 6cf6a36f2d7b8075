/*
 * Robolectric tests of the favourites list of one installed guidebook. Each test stores bookmark
 * rows through LocalDb with favourite, opens MenuActivity, clicks its favourites button, and
 * builds FavoriteListActivity from the intent the menu started for a result. Helpers read the
 * laid-out rows as "name distance" strings, tap rows and press dialog buttons, idling the main
 * looper after each press so posted work runs. Results are passed on by hand: the test feeds each
 * child's result code and intent to its parent with receiveResult, first from detail to list and
 * then from list to menu, and the menu then starts MapActivity.
 */
package jp.dordetia.android.visittoyama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.dordetia.android.visittoyama.sqlite.LocalDb;
import jp.dordetia.android.visittoyama.util.Constants;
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

/** The favourites list of the sample guidebook: rows, opening them, stale spots and no data. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogs.class)
public class FavoriteListTest {

    /**
     * Shared by every helper and test; favourite reads the same application from
     * RuntimeEnvironment because it is static.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void install() throws Exception {
        // Runs before every test, so the spot database files and the registered guidebook row are
        // in place before any activity is built.
        Guidebook.install(app);
    }

    /** Stores a favourite as the spot detail (category 1) or the add screen (category 2) does. */
    static void favourite(String publishId, int category, int spotId, String name, double lat, double lon, String photo) {
        BookmarkVo vo = new BookmarkVo();
        vo.setMagazineId(publishId);
        vo.setCategoryCode(category);
        vo.setSpotId(spotId);
        vo.setSpotName(name);
        vo.setLatitude(lat);
        vo.setLongitude(lon);
        vo.setPhotoName(photo);
        // Rows of the user category carry a memo and all other rows carry an empty one, as the two
        // screens store them.
        vo.setMemo(category == Constants.Database.BOOKMARK_CATEGORY_USER ? "memo" : "");
        // Stamped with the current time; no test depends on the date.
        vo.setAddDate(new Date());
        // Asserting the insert stops a test at its setup, instead of letting a lost row show up
        // later as a wrong list.
        assertTrue(new LocalDb(RuntimeEnvironment.getApplication()).addBookmark(vo));
    }

    private MenuActivity menu() {
        // Unlike Screens.openMenu, this menu is given no position, so lists opened from it show
        // blank distances.
        Intent intent = new Intent(app, MenuActivity.class).putExtra("PublishId", Guidebook.ID);
        return Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
    }

    private FavoriteListActivity list(MenuActivity menu) {
        menu.findViewById(R.id.menuBtnFavorite).performClick();
        // peek leaves the request in the menu's queue, so that toMenu can later take it with
        // getNextStartedActivityForResult and answer it. Taking it here would leave toMenu with
        // nothing.
        Intent intent = shadowOf(menu).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FavoriteListActivity.class, intent).setup().get();
    }

    private List<String> rows(FavoriteListActivity list) {
        ListView view = (ListView) list.findViewById(R.id.listview);
        List<String> rows = new ArrayList<String>();
        // Only children that are laid out are counted. A blank distance still adds the separating
        // space, e.g. "My Hotel ".
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.searchListItemTxtName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.searchListItemTxtDistance)).getText());
        }
        return rows;
    }

    private void tap(FavoriteListActivity list, int position) {
        ListView view = (ListView) list.findViewById(R.id.listview);
        // The position doubles as the row id. Idling afterwards lets a dialog or started activity
        // posted by the click take effect.
        view.performItemClick(view.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answer(int button) {
        // Idling after the click lets the listener's follow-up run, such as the next dialog or the
        // reload of the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String message() {
        // Reads the newest alert dialog even if it has already been dismissed, so it must be
        // called before the next dialog appears.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void listsTheGuidebooksFavouritesNearestFirstWithDistanceAndIcon() {
        favourite(Guidebook.ID, 1, 1002, "City Glass Gallery", 36.689, 137.212, "p1002.jpg");
        favourite(Guidebook.ID, 2, 0, "My Hotel", 36.70, 137.21, "spot_icon_hotel");
        favourite(Guidebook.ID, 1, 1003, "Canal Promenade", 36.715, 137.208, null);
        // Belongs to another PublishId, so it is left out although it lies among the others.
        favourite("9784000000002", 2, 0, "Elsewhere", 36.712, 137.209, "spot_icon_1");
        FavoriteListActivity list = list(Screens.openMenu());
        // Rows are ordered nearest first. Distances under one kilometre are shown in metres and
        // longer ones in kilometres with one decimal, as 344m and 1.3km show.
        assertEquals("[Canal Promenade 344m, My Hotel 1.3km, City Glass Gallery 2.6km]", rows(list).toString());
        ListView view = (ListView) list.findViewById(R.id.listview);
        // Row 0 is Canal Promenade, a spot with no photo, so it shows its genre icon from the
        // guidebook's icon folder.
        String genre = shadowOf(icon(view, 0).getBitmap()).getCreatedFromPath();
        assertTrue(genre, genre.endsWith(Guidebook.ID + "/icon/icon_01@2x.png"));
        // Row 1 is the user place, whose photo name selects a bundled drawable instead of a file.
        assertEquals(R.drawable.favorite_icon_hotel, shadowOf(icon(view, 1)).getCreatedFromResId());
        String photo = shadowOf(icon(view, 2).getBitmap()).getCreatedFromPath();
        // Row 2's photo was stored as p1002.jpg, but the list loads the .png of that name from
        // spot/list.
        assertTrue(photo, photo.endsWith(Guidebook.ID + "/spot/list/p1002.png"));
    }

    private BitmapDrawable icon(ListView view, int position) {
        // The cast holds only for bitmap drawables; any other drawable in a row would throw
        // ClassCastException here.
        return (BitmapDrawable) ((ImageView) view.getChildAt(position).findViewById(R.id.searchListItemImgSpot)).getDrawable();
    }

    @Test
    public void aSpotOpensItsDetailAndAPlaceGoesBackToTheMenusMap() {
        favourite(Guidebook.ID, 1, 1002, "City Glass Gallery", 36.689, 137.212, "p1002.jpg");
        favourite(Guidebook.ID, 2, 0, "My Hotel", 36.70, 137.21, "spot_icon_hotel");
        MenuActivity menu = menu();
        FavoriteListActivity list = list(menu);
        // Without a position the distance stays blank (the order is then measured from 0, 0).
        assertEquals("[My Hotel , City Glass Gallery ]", rows(list).toString());

        // Row 1 is City Glass Gallery in the order asserted just above.
        tap(list, 1);
        Intent toDetail = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(SpotDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals(1002, toDetail.getIntExtra("spot_id", -1));
        // The detail opened from the list is told that it was not opened from the map.
        assertFalse(toDetail.getBooleanExtra("isFromMap", true));
        SpotDetailActivity detail = Robolectric.buildActivity(SpotDetailActivity.class, toDetail).setup().get();
        detail.findViewById(R.id.SpotDetailBtnDisplayMap).performClick();
        // Display Map sets the detail's result, and handing it to the list makes the list finish
        // with RESULT_OK.
        shadowOf(list).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent toMap = toMenu(menu, list);
        assertEquals(1002, toMap.getIntExtra("spot_id", -1));
        // A spot row reaches the map marked as a searched spot under its spot id.
        assertTrue(toMap.getBooleanExtra("isSearchSpot", false));

        // Each list call clicks the menu button again, which queues a fresh request for toMenu to
        // take.
        list = list(menu);
        tap(list, 0);
        // Tapping a user place finishes the list at once, without opening a detail screen.
        assertTrue(list.isFinishing());
        toMap = toMenu(menu, list);
        // The user place carries no spot id, so its bookmark seq is sent instead. Reading with the
        // same 0, 0 origin puts My Hotel first here, as it is in the list.
        assertEquals(new LocalDb(app).getBookmarkList(Guidebook.ID, new PointD(0, 0), false).get(0).getSeq(), toMap.getIntExtra("spot_id", -1));
        assertFalse(toMap.getBooleanExtra("isSearchSpot", true));

        list = list(menu);
        list.findViewById(R.id.favoriteListBtnBack).performClick();
        assertTrue(list.isFinishing());
    }

    /** Hands the list's result to the menu, which opens the map; returns the map's intent. */
    private Intent toMenu(MenuActivity menu, FavoriteListActivity list) {
        // Takes the request that list() only peeked. Each toMenu call therefore consumes exactly
        // one list() call's request.
        Intent request = shadowOf(menu).getNextStartedActivityForResult().intent;
        shadowOf(menu).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // The menu opens the map with a plain startActivity, so it is read from the ordinary
        // started-activity queue.
        Intent toMap = shadowOf(menu).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), toMap.getComponent().getClassName());
        return toMap;
    }

    @Test
    public void aSpotRemovedInItsDetailLeavesTheListOnReturn() {
        favourite(Guidebook.ID, 1, 1002, "City Glass Gallery", 36.689, 137.212, "p1002.jpg");
        favourite(Guidebook.ID, 2, 0, "My Hotel", 36.70, 137.21, "spot_icon_hotel");
        FavoriteListActivity list = list(menu());
        tap(list, 1);
        Intent toDetail = shadowOf(list).getNextStartedActivityForResult().intent;
        SpotDetailActivity detail = Robolectric.buildActivity(SpotDetailActivity.class, toDetail).setup().get();
        // Pressing favourite on a bookmarked spot asks for confirmation, and the positive answer
        // removes the bookmark.
        detail.findViewById(R.id.SpotDetailBtnFavorite).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        detail.findViewById(R.id.spotDetailBtnBack).performClick();
        shadowOf(list).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // Coming back after a removal keeps the list open, unlike returning from Display Map.
        assertFalse(list.isFinishing());
        // The list reloads through posted work, so its rows are read only after the looper has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[My Hotel ]", rows(list).toString());
    }

    @Test
    public void withNoFavouritesItSaysSoAndCloseGoesBack() {
        // The only bookmark belongs to another guidebook, so this guidebook's list is empty.
        favourite("9784000000002", 2, 0, "Elsewhere", 36.69, 137.21, "spot_icon_1");
        FavoriteListActivity list = list(menu());
        assertEquals(list.getString(R.string.favorite_list_dialog_message_no_data), message());
        // The empty list stays open until the dialog's button is pressed.
        assertFalse(list.isFinishing());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(list.isFinishing());
    }

    @Test
    public void eachStaleSpotAsksAndDeletesItselfAndItsOwnRow() {
        // Spots 9901 and 9902 are not in the guidebook's spot DB (any more).
        favourite(Guidebook.ID, 1, 9901, "Old Tower", 36.7121, 137.2091, null);
        favourite(Guidebook.ID, 1, 1002, "City Glass Gallery", 36.689, 137.212, "p1002.jpg");
        favourite(Guidebook.ID, 1, 9902, "Old Bridge", 36.75, 137.25, null);
        // This menu has a position, so the stale rows still show distances measured from their
        // stored coordinates.
        FavoriteListActivity list = list(Screens.openMenu());
        assertEquals("[Old Tower 14m, City Glass Gallery 2.6km, Old Bridge 5.6km]", rows(list).toString());

        // A spot missing from the spot database offers to delete its bookmark instead of opening a
        // detail screen.
        tap(list, 0);
        assertEquals(list.getString(R.string.map_dialog_confirm_message_delete_bookmark, "Old Tower"), message());
        // Declining keeps all three rows.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, rows(list).size());
        tap(list, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Accepting deletes the bookmark and then shows a second dialog; pressing its button
        // reloads the list.
        assertEquals(list.getString(R.string.spot_detail_toast_del_data), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[City Glass Gallery 2.6km, Old Bridge 5.6km]", rows(list).toString());

        // After the reload, Old Bridge sits at index 1. The dialog has to name the spot of the
        // tapped row, not the first stale one.
        tap(list, 1);
        assertEquals(list.getString(R.string.map_dialog_confirm_message_delete_bookmark, "Old Bridge"), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The first press confirms the deletion, and the second closes the notice that it was
        // done.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[City Glass Gallery 2.6km]", rows(list).toString());
        // Only one row is left, so the 0, 0 origin does not affect what is read back.
        List<BookmarkVo> left = new LocalDb(app).getBookmarkList(Guidebook.ID, new PointD(0, 0), false);
        assertEquals(1, left.size());
        assertEquals(1002, left.get(0).getSpotId());
    }
}

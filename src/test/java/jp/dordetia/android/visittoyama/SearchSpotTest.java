/*
 * Robolectric tests for spot search inside an installed guidebook, starting from its menu. They
 * cover the search screen's page, keyword and genre rows, the middle category screen, the page and
 * keyword forms, and the result list with distances and images. Each screen is reached by a click
 * or tap on the one before. The intent it produces is checked with assertSearch and then started
 * through Screens, so a wrong extra fails before the next screen is built. One test edits the
 * guidebook's SQLite database first, to cover disabled rows and genres without middle categories.
 */
package jp.dordetia.android.visittoyama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.dordetia.android.visittoyama.util.Constants;
import jp.dordetia.android.visittoyama.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Spot search from a guidebook's menu: the search menu, genres, middle categories, page and keyword, and the result list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogs.class)
public class SearchSpotTest {

    private static SearchSpotActivity search() throws Exception {
        // Screens.menu installs the sample guidebook and gives the device a position. Clicking the
        // menu's spot search button and starting the resulting intent opens the search screen.
        return Screens.start(Screens.click(Screens.menu(), R.id.menuBtnSpotSearch));
    }

    private static void assertSearch(Intent intent, Class<?> screen, int searchType) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(Guidebook.ID, intent.getStringExtra("PublishId"));
        // getIntExtra falls back to 0, so an expected 0 also passes when the screen sets no
        // SearchType.
        assertEquals(searchType, intent.getIntExtra("SearchType", 0));
        // A delta of 0 requires the exact position Screens simulated, carried through unchanged.
        assertEquals(Screens.LAT, intent.getDoubleExtra("Latitude", 0), 0);
        assertEquals(Screens.LON, intent.getDoubleExtra("Longitude", 0), 0);
    }

    /** Each row of the result list as "name distance" and the width of its image. */
    private static List<String> rows(SearchSpotListActivity list) {
        ListView view = (ListView) list.findViewById(R.id.listview);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // A null convert view makes the adapter bind a fresh row for each position.
            View row = view.getAdapter().getView(i, null, view);
            BitmapDrawable image = (BitmapDrawable) ((ImageView) row.findViewById(R.id.searchListItemImgSpot)).getDrawable();
            // Each row becomes "name distance width", for example "Canal Promenade 344m 48". The
            // image width tells the two kinds of row image apart.
            rows.add(((TextView) row.findViewById(R.id.searchListItemTxtName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.searchListItemTxtDistance)).getText() + " " + image.getBitmap().getWidth());
        }
        return rows;
    }

    private static String total(SearchSpotListActivity list) {
        // The list's total line, such as "4 spots".
        return ((TextView) list.findViewById(R.id.listPage)).getText().toString();
    }

    @Test
    public void theMenuOffersPageKeywordAndEachGenreWhichOpensItsMiddleCategories() throws Exception {
        SearchSpotActivity search = search();
        Screens.tap(search.findViewById(R.id.searchSpotPageLayout));
        // Screens.tap sends a touch down and up. The page row starts its screen with no search
        // type, so 0 is expected.
        assertSearch(shadowOf(search).getNextStartedActivity(), SearchSpotFromPageActivity.class, 0);
        Screens.tap(search.findViewById(R.id.searchSpotKeywordLayout));
        assertSearch(shadowOf(search).getNextStartedActivity(), SearchSpotFromKeywordActivity.class, 0);
        // A row per large genre, each after a separator line; the database has middle categories.
        assertEquals(6, ((ViewGroup) search.findViewById(R.id.searchSpotJunreLayout)).getChildCount());
        // Screens.row throws an AssertionError when no row shows the name, so these lookups alone
        // assert that the genres are present.
        Screens.row(search, R.id.searchSpotJunreLayout, "Sightseeing");
        Screens.row(search, R.id.searchSpotJunreLayout, "Shopping");
        // Food has middle categories, so its tap starts the middle category screen for a result,
        // not the list.
        Screens.tap(Screens.row(search, R.id.searchSpotJunreLayout, "Food"));
        IntentForResult genre = shadowOf(search).getNextStartedActivityForResult();
        assertSearch(genre.intent, SearchSpotMiddleCategoryActivity.class, Constants.SearchType.GENRE);
        // The Food row passes large category code 2.
        assertEquals(2, genre.intent.getIntExtra("LargeCategoryCode", 0));
        // The request code is the one shared with the spot detail opened from the list.
        assertEquals(Constants.RequestCode.SPOT, genre.requestCode);
        search.findViewById(R.id.searchSpotBtnBack).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void disabledRowsIgnoreTapsAndWithoutMiddleCategoriesAGenreListsItsSpotsNearestFirst() throws Exception {
        Screens.install();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FileUtil.getDbFilePath(RuntimeEnvironment.getApplication(), Guidebook.ID), null,
                SQLiteDatabase.OPEN_READWRITE);
        // sView = 0 hides the page row, deleting the 'text' rows removes the keyword search, and
        // clearing gCtg02 leaves every genre without middle categories.
        db.execSQL("UPDATE mst_search_set SET sView = 0 WHERE sType = 'page'");
        db.execSQL("DELETE FROM mst_search_set WHERE sType = 'text'");
        db.execSQL("UPDATE mst_junre SET gCtg02 = NULL");
        // The edits are written and the connection closed before any screen opens the same
        // database file.
        db.close();
        // openMenu is used because menu() would run install again after these edits.
        SearchSpotActivity search = Screens.start(Screens.click(Screens.openMenu(), R.id.menuBtnSpotSearch));
        Screens.tap(search.findViewById(R.id.searchSpotPageLayout));
        Screens.tap(search.findViewById(R.id.searchSpotKeywordLayout));
        // A null intent shows that neither tap started a screen; the rows take the touch without a
        // click.
        assertNull(shadowOf(search).getNextStartedActivity());

        Screens.tap(Screens.row(search, R.id.searchSpotJunreLayout, "Sightseeing"));
        // Without middle categories, the genre's tap goes straight to the result list.
        Intent genre = shadowOf(search).getNextStartedActivity();
        assertSearch(genre, SearchSpotListActivity.class, Constants.SearchType.GENRE);
        assertEquals(1, genre.getIntExtra("LargeCategoryCode", 0));
        SearchSpotListActivity list = Screens.start(genre);
        assertEquals("4 spots", total(list));
        // Spots come nearest first: 344m, 1.8km, 2.6km, 5.3km. Distances under a kilometre are
        // shown in metres, and longer ones in kilometres with one decimal.
        assertEquals("[Canal Promenade 344m 48, Castle Park 1.8km 120, City Glass Gallery 2.6km 120, Folk Crafts Museum 5.3km 120]",
                rows(list).toString());
    }

    @Test
    public void aMiddleCategoryListsItsSpotsAndASpotOpensItsDetail() throws Exception {
        SearchSpotActivity search = search();
        Screens.tap(Screens.row(search, R.id.searchSpotJunreLayout, "Sightseeing"));
        // With middle categories intact, Sightseeing opens the middle category screen.
        SearchSpotMiddleCategoryActivity middle = Screens.start(shadowOf(search).getNextStartedActivity());
        Screens.row(middle, R.id.searchSpotMiddleCategoryLayout, "Indoors");
        Screens.tap(Screens.row(middle, R.id.searchSpotMiddleCategoryLayout, "Outdoors"));
        Intent category = shadowOf(middle).getNextStartedActivity();
        assertSearch(category, SearchSpotListActivity.class, Constants.SearchType.GENRE);
        assertEquals(1, category.getIntExtra("LargeCategoryCode", 0));
        // The list gets both the large code 1 and the middle code 2 of "Outdoors".
        assertEquals(2, category.getIntExtra("MiddleCategoryCode", 0));

        SearchSpotListActivity list = Screens.start(category);
        assertEquals("2 spots", total(list));
        // The list has two of the four sightseeing spots, in the same nearest-first order.
        assertEquals("[Canal Promenade 344m 48, Castle Park 1.8km 120]", rows(list).toString());
        ((ListView) list.findViewById(R.id.listview)).performItemClick(null, 1, 0);
        IntentForResult detail = shadowOf(list).getNextStartedActivityForResult();
        assertSearch(detail.intent, SpotDetailActivity.class, 0);
        // The detail is told which spot to show through spot_id.
        assertEquals(1001, detail.intent.getIntExtra("spot_id", 0));
        assertEquals(Constants.RequestCode.SPOT, detail.requestCode);

        middle.findViewById(R.id.searchSpotMiddleCategoryBtnBack).performClick();
        assertTrue(middle.isFinishing());
        list.findViewById(R.id.searchSpotListBtnBack).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void aPageNumberListsTheSpotsPrintedOnThatPage() throws Exception {
        SearchSpotFromPageActivity page = Screens.start(Screens.click(search(), R.id.searchSpotPageLayout));
        Spinner magazines = (Spinner) page.findViewById(R.id.selectSpinner);
        // This guidebook has one printed magazine to choose a page from.
        assertEquals(1, magazines.getCount());
        assertEquals("City Walk Guide (print edition)", magazines.getSelectedItem());
        View button = page.findViewById(R.id.searchBtnRegist);
        // The search button stays disabled until a page number is typed.
        assertFalse(button.isEnabled());
        ((EditText) page.findViewById(R.id.etNum)).setText("22");
        assertTrue(button.isEnabled());

        Intent found = Screens.click(page, R.id.searchBtnRegist);
        assertSearch(found, SearchSpotListActivity.class, Constants.SearchType.PAGE);
        assertEquals(1, found.getIntExtra("PageType", 0));
        // The typed text "22" reaches the list as an integer PageNum, along with PageType 1 for
        // the only magazine.
        assertEquals(22, found.getIntExtra("PageNum", 0));
        // The list shows the two spots printed on page 22, nearest first.
        assertEquals("[Station Noodle Bar 1.3km 48, Harbour Seafood Diner 2.2km 120]", rows(Screens.start(found)).toString());

        ((EditText) page.findViewById(R.id.etNum)).setText("");
        // Clearing the number disables the button again.
        assertFalse(button.isEnabled());
        page.findViewById(R.id.searchSpotFromPageBtnBack).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aKeywordFindsSpotsByNameOrReading() throws Exception {
        SearchSpotFromKeywordActivity keyword = Screens.start(Screens.click(search(), R.id.searchSpotKeywordLayout));
        ((EditText) keyword.findViewById(R.id.searchSpotFromKeywordEtText)).setText("ing");
        Intent found = Screens.click(keyword, R.id.searchSpotFromKeywordBtnSearch);
        assertSearch(found, SearchSpotListActivity.class, Constants.SearchType.KEYWORD);
        // The keyword is passed on as typed.
        assertEquals("ing", found.getStringExtra("Keyword"));
        SearchSpotListActivity list = Screens.start(found);
        // "Folk Crafts Museum" has no "ing" in its shown name, so the search must also match a
        // field other than the name.
        assertEquals("[Morning Market 4.5km 48, Folk Crafts Museum 5.3km 120]", rows(list).toString());
    }

    @Test
    public void anEmptyKeywordAsksForOneAndAKeywordWithoutSpotsGoesBack() throws Exception {
        SearchSpotFromKeywordActivity keyword = Screens.start(Screens.click(search(), R.id.searchSpotKeywordLayout));
        // An empty keyword starts nothing and shows a dialog instead.
        assertNull(Screens.click(keyword, R.id.searchSpotFromKeywordBtnSearch));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(keyword.getString(R.string.search_spot_from_keyword_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the dismissal caused by the button click happen before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Closing the dialog leaves the keyword screen open for another try.
        assertFalse(keyword.isFinishing());

        ((EditText) keyword.findViewById(R.id.searchSpotFromKeywordEtText)).setText("volcano");
        // A keyword with no spots still opens the list, which then shows its own dialog.
        SearchSpotListActivity list = Screens.start(Screens.click(keyword, R.id.searchSpotFromKeywordBtnSearch));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.search_spot_notfound), shadowOf(dialog).getMessage().toString());
        // The dialog's only way out is a Back button.
        assertEquals(list.getString(R.string.dialog_button_back), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing that Back button finishes the list.
        assertTrue(list.isFinishing());

        keyword.findViewById(R.id.searchSpotFromKeywordBtnBack).performClick();
        // The keyword screen's own Back button finishes it.
        assertTrue(keyword.isFinishing());
    }
}

/*
 * Opens the guidebook menu through the Screens helper and follows where each button leads,
 * checking the target activity, the request code and the extras each feature receives. Passing
 * results back is simulated: a finished activity's result code and intent are fed with
 * receiveResult to the activity that started it, step by step back to the menu. A last test
 * registers the guidebook with an empty series to check how the menu's labels react.
 */
package jp.dordetia.android.visittoyama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import jp.dordetia.android.visittoyama.sqlite.DatabaseHelper;
import jp.dordetia.android.visittoyama.util.Constants;
import jp.dordetia.android.visittoyama.vo.MapDownloadInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The menu of a downloaded guidebook: what it shows, where its buttons lead, and a chosen spot on the map. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Search, favourites and the map opened on a chosen spot each get the guidebook id and the
     * exact Screens.LAT and Screens.LON position.
     */
    private static void assertPosition(Intent intent) {
        assertEquals(Guidebook.ID, intent.getStringExtra("PublishId"));
        assertEquals(Screens.LAT, intent.getDoubleExtra("Latitude", 0), 0);
        assertEquals(Screens.LON, intent.getDoubleExtra("Longitude", 0), 0);
    }

    /**
     * The click listener runs synchronously, so the intent it started is already recorded when it
     * is read here.
     */
    private static IntentForResult clickForResult(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void showsTheGuidebookAndItsButtonsOpenEachFeature() throws Exception {
        MenuActivity menu = Screens.menu();
        BitmapDrawable cover = (BitmapDrawable) ((ImageView) menu.findViewById(R.id.menuImgFrontCover)).getDrawable();
        // The cover is loaded as a bitmap, checked by its 200-pixel width.
        assertEquals(200, cover.getBitmap().getWidth());
        assertEquals("City Walk Guides", ((TextView) menu.findViewById(R.id.menuTxtSeriesName)).getText().toString());
        assertEquals("Toyama City Walk", ((TextView) menu.findViewById(R.id.menuTxtPublishName)).getText().toString());

        IntentForResult search = clickForResult(menu, R.id.menuBtnSpotSearch);
        assertEquals(SearchSpotActivity.class.getName(), search.intent.getComponent().getClassName());
        assertEquals(Constants.RequestCode.SPOT, search.requestCode);
        assertPosition(search.intent);
        IntentForResult favorite = clickForResult(menu, R.id.menuBtnFavorite);
        assertEquals(FavoriteListActivity.class.getName(), favorite.intent.getComponent().getClassName());
        assertEquals(Constants.RequestCode.BOOKMARK, favorite.requestCode);
        assertPosition(favorite.intent);
        Intent map = Screens.click(menu, R.id.menuBtnViewMap);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The map opened from the menu is checked for the guidebook id only.
        assertEquals(Guidebook.ID, map.getStringExtra("PublishId"));

        InformationWebActivity info = Screens.start(Screens.click(menu, R.id.menuBtnTravelInformation));
        assertEquals(menu.getString(R.string.travel_information_title),
                ((TextView) info.findViewById(R.id.informationWebTxtTitle)).getText().toString());
        String page = shadowOf((WebView) info.findViewById(R.id.informationWebView)).getLastLoadedUrl();
        assertTrue(page, page.endsWith("/" + Guidebook.ID + "/info/index.html"));
        // The page's URL must point to a file that exists on disk, under the guidebook's own info
        // folder.
        assertTrue(new File(Uri.parse(page).getPath()).isFile());

        assertFalse(menu.isFinishing());
        menu.findViewById(R.id.menuBtnBack).performClick();
        // The back button finishes the menu.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void aSpotChosenInSearchOrFavouritesOpensTheMapOnIt() throws Exception {
        MenuActivity menu = Screens.menu();
        SearchSpotActivity search = Screens.start(Screens.click(menu, R.id.menuBtnSpotSearch));
        // Rows are picked by their visible text, leading from genre to middle category to the
        // list.
        Screens.tap(Screens.row(search, R.id.searchSpotJunreLayout, "Sightseeing"));
        SearchSpotMiddleCategoryActivity middle = Screens.start(shadowOf(search).getNextStartedActivity());
        Screens.tap(Screens.row(middle, R.id.searchSpotMiddleCategoryLayout, "Outdoors"));
        SearchSpotListActivity list = Screens.start(shadowOf(middle).getNextStartedActivity());
        ListView rows = (ListView) list.findViewById(R.id.listview);
        // Clicks the first row of the Outdoors list, which must open the Canal Promenade.
        rows.performItemClick(null, 0, 0);
        SpotDetailActivity detail = Screens.start(shadowOf(list).getNextStartedActivity());
        assertEquals("Canal Promenade", ((TextView) detail.findViewById(R.id.SpotDetailsTitle)).getText().toString());
        detail.findViewById(R.id.SpotDetailBtnDisplayMap).performClick();

        // Each screen hands the spot up to the one that started it, and closes.
        Activity[] callers = {list, middle, search, menu};
        Activity done = detail;
        // Walking up from the detail screen: each screen must be finishing before its result is
        // given to its caller, which then becomes the next screen to check.
        for (Activity caller : callers) {
            assertTrue(done.isFinishing());
            shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            done = caller;
        }
        // The menu stays open and starts the map itself.
        assertFalse(menu.isFinishing());
        Intent map = shadowOf(menu).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertPosition(map);
        // 1003 is the Canal Promenade's id.
        assertEquals(1003, map.getIntExtra("spot_id", -1));
        // The default of false makes this fail if the extra is missing.
        assertTrue(map.getBooleanExtra("isSearchSpot", false));

        // A point of the user's own, chosen in the favourites.
        Intent favorites = Screens.click(menu, R.id.menuBtnFavorite);
        // Simulates the favourites screen returning one of the user's own points, id 7, with
        // isSearchSpot false.
        shadowOf(menu).receiveResult(favorites, Activity.RESULT_OK, new Intent().putExtra("spot_id", 7).putExtra("isSearchSpot", false)
                .putExtra("Latitude", Screens.LAT).putExtra("Longitude", Screens.LON));
        map = shadowOf(menu).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertPosition(map);
        assertEquals(7, map.getIntExtra("spot_id", -1));
        // The default of true makes this fail if the extra is missing.
        assertFalse(map.getBooleanExtra("isSearchSpot", true));
    }

    @Test
    public void anEmptySeriesIsHidden() throws Exception {
        Screens.install();
        MapDownloadInfoVo vo = new MapDownloadInfoVo();
        vo.setPublishId(Guidebook.ID);
        vo.setPublishName("Toyama City Walk");
        vo.setSeries("");
        vo.setVersion("1.0");
        // Registers the guidebook's publish data again with an empty series.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).registPublishData(vo);
        MenuActivity menu = Screens.openMenu();
        // The empty series label is hidden, while the publish name still shows.
        assertEquals(View.GONE, menu.findViewById(R.id.menuTxtSeriesName).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menuTxtPublishName).getVisibility());
    }
}

/*
 * Drives the map screen through the MapScreen helper under Robolectric with native graphics, and
 * judges it by list contents, button colours and rendered pixels. Each test opens a fresh map from
 * the menu's map button in setUp, lets it settle for 500 ms, and closes it in tearDown. Search
 * results and pins appear asynchronously, so actions are followed by await or frame, which wait
 * for a condition on the screen or on a drawn frame before the test goes on.
 */
package jp.dordetia.android.visittoyama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.vo.GenreMasterVo;
import jp.dordetia.android.visittoyama.vo.SearchResultVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Search around, favourites on the map, and selecting a result from the list or its pin. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MapScreen.Surface.class)
public class MapSearchTest {

    /**
     * The colour a footer button shows while its results are on the map; the tests compare it with
     * the white seen once those results are cleared.
     */
    private static final int RED = Color.rgb(198, 40, 40);

    private MapScreen screen;

    @Before
    public void setUp() throws Exception {
        MapScreen.device();
        screen = MapScreen.fromMenu(R.id.menuBtnViewMap, null);
        // Lets the map finish its first layout and drawing before any test taps it or samples its
        // pixels.
        screen.idle(500);
    }

    @After
    public void tearDown() {
        // JUnit runs this even when a test fails, so the screen opened in setUp is always handed
        // to MapScreen.close.
        MapScreen.close(screen);
    }

    /**
     * Reads the result names in adapter order, which is the order the list shows them, so a test
     * can assert the ranking directly.
     */
    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < screen.list.getAdapter().getCount(); i++) {
            names.add(((SearchResultVo) screen.list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * Samples the button at pixel (10, 20), inside its icon, to tell the highlighted colour (RED)
     * from the idle one (white).
     */
    private int shown(int button) {
        return MapScreen.colour(screen.view(button), 10, 20);
    }

    @Test
    public void searchAroundListsTheNearestSpotsOfAGenreWithTheirPins() {
        List<View> buttons = screen.searchAroundButtons();
        List<String> genres = new ArrayList<String>();
        for (View button : buttons) {
            genres.add(((GenreMasterVo) button.getTag()).getName());
        }
        // Each button carries its GenreMasterVo as its tag, and the order follows the guidebook's
        // genres, so index 1 is Food in every test here.
        assertEquals(List.of("Sightseeing", "Food", "Shopping"), genres);
        // the guidebook's icons, darker when pressed
        View food = buttons.get(1);
        assertEquals(Color.rgb(239, 108, 0), MapScreen.colour(food, 10, 20));
        food.setPressed(true);
        assertEquals(Color.rgb(138, 62, 0), MapScreen.colour(food, 10, 20));
        // Resetting the pressed state before the click keeps the darker colour from leaking into
        // later pixel checks.
        food.setPressed(false);
        food.performClick();
        screen.await(s -> s.list.hasData());
        // A search around must leave no dialog showing.
        assertFalse(MapScreen.dialog().isShowing());

        // nearest to the middle of the screen first, with photo or genre icon, name and distance
        assertEquals(List.of("Station Noodle Bar", "Riverside Terrace Cafe", "Harbour Seafood Diner"), names());
        screen.idle(500);
        assertEquals(View.VISIBLE, screen.list.getVisibility());
        View first = screen.list.getChildAt(0);
        assertEquals("Station Noodle Bar", ((TextView) first.findViewById(R.id.spotItemTxtName)).getText().toString());
        // The distance is whole metres with an "m" suffix, for example "350m", with no decimal
        // part.
        assertTrue(((TextView) first.findViewById(R.id.spotItemTxtDistance)).getText().toString().matches("\\d+m"));
        assertEquals(Color.rgb(239, 108, 0), MapScreen.colour(first.findViewById(R.id.spotItemImgPhoto), 10, 20));
        // The second row's image is sampled too, and it must differ from the Food icon drawn in
        // the first row.
        assertEquals(Color.rgb(156, 204, 101), MapScreen.colour(screen.list.getChildAt(1).findViewById(R.id.spotItemImgPhoto), 10, 20));
        assertEquals(RED, shown(R.id.mapBtnMenuSearchAround));
        Point noodles = screen.onScreen(MapScreen.AREA, 36.701, 137.213);
        Point cafe = screen.onScreen(MapScreen.AREA, 36.693, 137.218);
        // Pins are drawn above their coordinate, so the check reads 10 pixels above each point;
        // frame keeps retrying until one drawn frame shows both pins.
        screen.frame(f -> f.getPixel(noodles.x, noodles.y - 10) == MapScreen.PIN && f.getPixel(cafe.x, cafe.y - 10) == MapScreen.PIN);

        // with the footer open again, the search button clears them
        screen.click(R.id.mapImgFooterMenuTitle);
        // Lets the footer finish opening before its search button is clicked.
        screen.idle(500);
        screen.click(R.id.mapBtnMenuSearchAround);
        // A second press on the highlighted button clears the results rather than searching again.
        assertFalse(screen.list.hasData());
        assertEquals(Color.WHITE, shown(R.id.mapBtnMenuSearchAround));
        // Where the noodle bar's pin was, the frame must now show map tiles.
        screen.frame(f -> screen.showsTiles(f, 1, noodles.x, noodles.y - 10));
    }

    @Test
    public void aGenreWhoseIconFilesAreGoneShowsNoIcons() {
        String dir = FileUtil.getWorkingDirectoryPath(RuntimeEnvironment.getApplication(), Guidebook.ID);
        for (String icon : new String[] {"search/icon_02@2x.png", "search/icon_02b@2x.png", "icon/icon_02@2x.png"}) {
            // Each delete must succeed, which proves the three files existed and the genre really
            // loses its icons.
            assertTrue(new File(dir, icon).delete());
        }
        // a favourite spot of that genre
        MapScreen.favourite(1006, "Station Noodle Bar", 36.701, 137.213, 1, null);
        screen.click(R.id.mapBtnMenuFavorite);
        screen.await(s -> s.list.hasData());
        screen.idle(500);
        // Without the icon files the favourite's row has no image.
        assertNull(MapScreen.bitmap(screen.list.getChildAt(0).findViewById(R.id.spotItemImgPhoto)));
        screen.click(R.id.mapImgFooterMenuTitle);
        screen.idle(500);
        // Clearing the favourites leaves the list empty, so the await below cannot be satisfied by
        // the favourites still listed.
        screen.click(R.id.mapBtnMenuFavorite);
        assertFalse(screen.list.hasData());

        // the genre in search around
        View food = screen.searchAroundButtons().get(1);
        // The search-around button for that genre is drawn without an icon as well.
        assertNull(MapScreen.bitmap(food));
        food.performClick();
        screen.await(s -> s.list.hasData());
        // The search still returns its results in the same order; what is missing is the image.
        assertEquals("Station Noodle Bar", names().get(0));
        screen.idle(500);
        assertNull(MapScreen.bitmap(screen.list.getChildAt(0).findViewById(R.id.spotItemImgPhoto)));
    }

    @Test
    public void theFavouritesButtonListsThemNearestFirstOrSaysThereAreNone() {
        screen.click(R.id.mapBtnMenuFavorite);
        // With no favourites stored, the button opens a message dialog instead of a list.
        screen.await(s -> MapScreen.dialog() != null && MapScreen.dialog().isShowing());
        assertEquals(screen.map.getString(R.string.map_dialog_bookmark_is_empty_message), MapScreen.message());
        MapScreen.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        MapScreen.favourite(1001, "Castle Park", 36.6955, 137.2105, 1, null);
        MapScreen.favourite(0, "Our hotel", 36.712, 137.198, 2, "spot_icon_heart");
        // With the position set at 36.705, 137.205, the hotel (0.007° north and 0.007° west) is
        // nearer than the park (0.0095° south and 0.0055° east), which is why it is listed first.
        screen.fix(36.705, 137.205, 10);
        screen.click(R.id.mapBtnMenuFavorite);
        screen.await(s -> s.list.hasData());
        assertEquals(List.of("Our hotel", "Castle Park"), names());
        // The favourites button is highlighted while its pins are on the map, like the
        // search-around button.
        assertEquals(RED, shown(R.id.mapBtnMenuFavorite));
        Point hotel = screen.onScreen(MapScreen.AREA, 36.712, 137.198);
        Point park = screen.onScreen(MapScreen.AREA, 36.6955, 137.2105);
        screen.frame(f -> f.getPixel(hotel.x, hotel.y - 10) == MapScreen.PIN && f.getPixel(park.x, park.y - 10) == MapScreen.PIN);
    }

    @Test
    public void aPinOrAListItemShowsItsBalloonWhoseButtonsOpenTheSpot() {
        // Runs the Food search, which gives the same three results as the first test.
        screen.searchAroundButtons().get(1).performClick();
        screen.await(s -> s.list.hasData());
        screen.idle(500);

        // the pin of the noodle bar: its balloon, its pin selected in the middle
        Point noodles = screen.onScreen(MapScreen.AREA, 36.701, 137.213);
        // Tapping at the pin's coordinate point selects that pin.
        screen.tap(noodles.x, noodles.y);
        screen.idle(300);
        assertEquals(View.VISIBLE, screen.view(R.id.mapLayoutFukidashi).getVisibility());
        assertEquals("Station Noodle Bar", screen.text(R.id.mapTxtFukidashiName));
        // Selection pans the map until the spot is in the middle; (160, 225) is where the centred
        // pin is drawn (160 is half the 320-pixel width), and it must show the active pin colour.
        screen.frame(f -> screen.centred(MapScreen.AREA, 36.701, 137.213) && f.getPixel(160, 225) == MapScreen.PIN_ACTIVE);

        // the second item of the list: the detailed map holding it, its balloon
        screen.tapItem(1);
        assertEquals("City centre", screen.text(R.id.mapTxtTitleLabel));
        assertEquals("Riverside Terrace Cafe", screen.text(R.id.mapTxtFukidashiName));
        for (int id : new int[] {R.id.mapFukidashiBtnDetail, R.id.mapFukidashiBtnSetGoal, R.id.mapFukidashiBtnGoogleMap}) {
            assertEquals(View.VISIBLE, screen.view(id).getVisibility());
        }
        screen.frame(f -> screen.centred(MapScreen.CENTRE, 36.693, 137.218) && f.getPixel(160, 225) == MapScreen.PIN_ACTIVE);

        screen.click(R.id.mapFukidashiBtnGoogleMap);
        // Leaving for Google Maps asks for confirmation first, and the positive button lets the
        // intent go out.
        MapScreen.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.idle(0);
        Intent google = shadowOf(screen.map).getNextStartedActivity();
        // The geo URI carries the cafe's coordinates in its query, with 0,0 as the position part.
        assertEquals("geo:0,0?q=36.693,137.218", google.getDataString());
        assertEquals("com.google.android.apps.maps", google.getComponent().getPackageName());

        screen.click(R.id.mapFukidashiBtnDetail);
        ShadowActivity.IntentForResult detail = shadowOf(screen.map).getNextStartedActivityForResult();
        assertEquals(SpotDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        // 1007 is the spot id of the cafe in the balloon, and the intent is marked as coming from
        // the map.
        assertEquals(1007, detail.intent.getIntExtra("spot_id", -1));
        assertTrue(detail.intent.getBooleanExtra("isFromMap", false));
        // the detail screen sends another spot back to the map: it is shown alone with its balloon
        shadowOf(screen.map).receiveResult(detail.intent, SpotDetailActivity.RESULT_OK, new Intent().putExtra("spot_id", 1002));
        screen.idle(300);
        // The returned spot replaces the three search results, leaving a single row.
        assertEquals(List.of("City Glass Gallery"), names());
        assertEquals("City Glass Gallery", screen.text(R.id.mapTxtFukidashiName));
        assertEquals(View.VISIBLE, screen.view(R.id.mapLayoutFukidashi).getVisibility());
    }
}

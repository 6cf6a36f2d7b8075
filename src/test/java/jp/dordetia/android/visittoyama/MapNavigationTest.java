/*
 * Drives the map screen through MapScreen to check navigation to a fixed goal: setting it from the
 * result list's balloon, the distance text and the line, the trail of passed fixes, the one-time
 * arrival notice, and finishing. It also checks heading-up compass mode and the GPS and out-of-map
 * checks that run before navigation starts. Each test opens its own screen after setUp has
 * prepared the device. Pixel checks run inside MapScreen.frame, which keeps polling the render
 * thread's frames until one passes.
 */
package jp.dordetia.android.visittoyama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;

import jp.dordetia.android.visittoyama.util.Coords;
import jp.dordetia.android.visittoyama.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Navigation to a goal: its bar, line, trail, arrival, the goal image, finishing, heading-up and its checks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MapScreen.Surface.class)
public class MapNavigationTest {

    /** The goal: Riverside Terrace Cafe. */
    private static final double GOAL_LAT = 36.693;
    private static final double GOAL_LON = 137.218;
    /** The goal flag, and the compass needle (pointing up in its 64 px image): both red. */
    private static final int RED = Color.rgb(213, 0, 0);

    /**
     * Null until a test opens the map; tearDown passes it to MapScreen.close, which skips the
     * activity teardown when it is null.
     */
    private MapScreen screen;

    @Before
    public void setUp() throws Exception {
        // Installs the sample guidebook and the orientation sensor before each test, so it must
        // come before any MapScreen.fromMenu call.
        MapScreen.device();
    }

    @After
    public void tearDown() {
        // Also restores Robolectric's view animations when a test failed before opening the map.
        MapScreen.close(screen);
    }

    /** From the present place, searches Food around and taps the cafe (the second item) in the list. */
    private void selectTheCafe(double lat, double lon) {
        // With a null result intent, fromMenu opens the map straight from the menu's map button,
        // with no search screen in between.
        screen = MapScreen.fromMenu(R.id.menuBtnViewMap, null);
        screen.fix(lat, lon, 10);
        // Taps the genre button at index 1 of the search-around dialog; the list fills on another
        // thread, so the next line polls until it has data.
        screen.searchAroundButtons().get(1).performClick();
        screen.await(s -> s.list.hasData());
        screen.idle(500);
        screen.tapItem(1);
        assertEquals("Riverside Terrace Cafe", screen.text(R.id.mapTxtFukidashiName));
    }

    /**
     * Builds the expected text with the same Coords and Util calls the assertions compare against,
     * so the test matches the app's formatting. The distance is truncated to an int before it is
     * formatted.
     */
    private String distanceFrom(double lat, double lon) {
        return Util.distanceToString((int) new Coords().calcDistance(lat, lon, GOAL_LAT, GOAL_LON));
    }

    @Test
    public void setGoalNavigatesWithTrailAndDistanceUntilArrivalAndFinish() {
        selectTheCafe(36.700, 137.205);
        screen.click(R.id.mapFukidashiBtnSetGoal);
        assertEquals(View.VISIBLE, screen.view(R.id.mapLayoutNavi).getVisibility());
        assertEquals("Riverside Terrace Cafe", screen.text(R.id.mapGoalTitle));
        assertEquals(distanceFrom(36.700, 137.205), screen.text(R.id.mapGoalDistance));
        assertEquals(Color.rgb(156, 204, 101), MapScreen.colour(screen.view(R.id.goalImage), 10, 10));
        assertEquals(View.GONE, screen.view(R.id.mapBtnBackMenu).getVisibility());
        assertEquals(View.VISIBLE, screen.view(R.id.mapImgWinkerPush).getVisibility());
        // Setting the goal empties the result list.
        assertFalse(screen.list.hasData());
        // centred on the present place, a line from there to the goal
        screen.frame(f -> {
            // Returns false until the map is centred on the present place, so the line pixel is
            // only sampled from a centred frame.
            if (!screen.centred(MapScreen.CENTRE, 36.700, 137.205)) {
                return false;
            }
            Point g = screen.onScreen(MapScreen.CENTRE, GOAL_LAT, GOAL_LON);
            // Samples a point a quarter of the way from the present place (taken as screen point
            // 160, 235) toward the goal. For example, with the goal at (240, 155) it reads pixel
            // (180, 215), which must be bluish for the line to pass.
            int line = f.getPixel(160 + (g.x - 160) / 4, 235 + (g.y - 235) / 4);
            return Color.red(line) < 100 && Color.blue(line) > 200;
        });

        // on the way: a trail of the positions passed, and the distance left
        screen.fix(36.699, 137.206, 10);
        // The second fix recentres the map, and the screen point of the first fix must now show
        // the trail colour.
        screen.fix(36.699, 137.210, 10);
        assertEquals(distanceFrom(36.699, 137.210), screen.text(R.id.mapGoalDistance));
        screen.frame(f -> {
            Point passed = screen.onScreen(MapScreen.CENTRE, 36.699, 137.206);
            return screen.centred(MapScreen.CENTRE, 36.699, 137.210) && f.getPixel(passed.x, passed.y) == Color.rgb(30, 136, 229);
        });

        // the goal image shows the goal flag in the middle
        screen.click(R.id.goalImage);
        // Pixel (188, 229), off the centre, is where the red goal flag is drawn once the goal
        // image has centred the map on the goal.
        screen.frame(f -> screen.centred(MapScreen.CENTRE, GOAL_LAT, GOAL_LON) && f.getPixel(188, 229) == RED);

        // within 30 m the arrival is told once; continuing keeps navigating
        screen.fix(36.6932, 137.2179, 10);
        // The fix lies about 22 m north and 9 m west of the goal, some 24 m away, which is inside
        // the 30 m arrival range.
        assertEquals(screen.map.getString(R.string.map_dialog_arrival_goal_message), MapScreen.message());
        MapScreen.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.idle(0);
        screen.fix(36.6931, 137.2180, 10);
        // The second fix is also in range, yet the latest dialog is no longer showing, so arrival
        // was not announced again.
        assertFalse(MapScreen.dialog().isShowing());
        assertEquals(View.VISIBLE, screen.view(R.id.mapLayoutNavi).getVisibility());

        // the footer now offers only to finish the navigation
        screen.click(R.id.mapImgFooterMenuTitle);
        // Lets the footer's view animation run to its end, since idle draws the window every
        // frame.
        screen.idle(500);
        assertEquals(View.VISIBLE, screen.view(R.id.mapLayoutFooterMenuNavigation).getVisibility());
        assertEquals(View.GONE, screen.view(R.id.mapLayoutFooterMenuPlanning).getVisibility());
        screen.click(R.id.mapBtnMenuFinishNavigate);
        assertEquals(View.GONE, screen.view(R.id.mapLayoutNavi).getVisibility());
        assertEquals(View.VISIBLE, screen.view(R.id.mapBtnBackMenu).getVisibility());
        // Same centred view and pixel as before, but the flag must be gone after finishing.
        screen.frame(f -> screen.centred(MapScreen.CENTRE, GOAL_LAT, GOAL_LON) && f.getPixel(188, 229) != RED);

        screen.map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // After finishing, a back press (down then up) closes the map activity.
        assertTrue(screen.map.isFinishing());
    }

    @Test
    public void inNavigationTheCompassTurnsMapAndNeedleToTheHeadingInsideTheMaps() throws InterruptedException {
        selectTheCafe(36.699, 137.2075);
        View compass = screen.view(R.id.compasView);
        // outside navigation the map stays north-up
        screen.click(R.id.compasView);
        screen.heading(90);
        screen.idle(400);
        assertEquals(View.VISIBLE, screen.view(R.id.mapBtnToPresentPlace).getVisibility());
        // Outside navigation, a heading of 90 leaves the needle pointing up: pixel (32, 12) near
        // the top of the 64 px compass stays red.
        assertEquals(RED, MapScreen.draw(compass).getPixel(32, 12));

        screen.click(R.id.mapFukidashiBtnSetGoal);
        screen.click(R.id.compasView);
        // Tapping the compass during navigation turns heading-up on and hides these two buttons.
        assertEquals(View.INVISIBLE, screen.view(R.id.mapBtnToPresentPlace).getVisibility());
        assertEquals(View.INVISIBLE, screen.view(R.id.mapBtnToLargeMap).getVisibility());
        assertTrue(screen.shows(R.id.mapImgWinkerPush, R.drawable.map_icon_winker_push_return));
        // heading east: the needle points left (north); east of the present place shows above it, south on its right
        screen.heading(90);
        // The render and compass animations run on their own, so this polls until the needle's
        // left point (12, 32) turns red.
        screen.await(s -> MapScreen.draw(compass).getPixel(12, 32) == RED);
        assertNotEquals(RED, MapScreen.draw(compass).getPixel(32, 12));
        // The present place lies at about (230, 230) px on the City centre map, near the corner of
        // tile column 0, row 0. Colour (174, 200, 200) is column 1, row 0, east of it; (160, 200,
        // 214) is column 0, row 1, south of it.
        screen.frame(f -> f.getPixel(160, 175) == Color.rgb(174, 200, 200) && f.getPixel(220, 235) == Color.rgb(160, 200, 214));
        // from a heading just west of north to one just east of it the needle turns the short way, across north
        for (float heading : new float[] {180, 350}) {
            screen.heading(heading);
            // Polls until the needle's current angle reaches its target; the target is reduced
            // modulo 360 because it can run past a full turn.
            screen.await(s -> (int) ReflectionHelpers.getField(compass, "mRotateAngle")
                    == (int) ReflectionHelpers.getField(compass, "mRotateAngleNew") % 360);
        }
        screen.heading(10);
        // Real time is used, so the needle is sampled part-way through its turn from 350 toward
        // 10.
        Thread.sleep(100);
        // Normalises the angle to 0..359, so -20 becomes 340.
        int angle = ((int) ReflectionHelpers.getField(compass, "mRotateAngle") % 360 + 360) % 360;
        // A needle within 30 degrees of north went the short way; turning the long way through 180
        // would fail this check.
        assertTrue("needle at " + angle, angle <= 30 || angle >= 330);

        // A second tap leaves heading-up and brings the hidden buttons back.
        screen.click(R.id.compasView);
        assertEquals(View.VISIBLE, screen.view(R.id.mapBtnToPresentPlace).getVisibility());
        assertTrue(screen.shows(R.id.mapImgWinkerPush, R.drawable.map_icon_winker_push));

        // outside every map heading-up is refused, and its sign stays as it was
        screen.fix(35.0, 135.0, 10);
        screen.click(R.id.compasView);
        // A fix at 35.0, 135.0 lies on neither sample map, so turning heading-up on is refused
        // with this message.
        assertEquals(screen.map.getString(R.string.navi_out_of_area_dialog_message2), MapScreen.message());
        assertEquals(View.VISIBLE, screen.view(R.id.mapBtnToPresentPlace).getVisibility());
        assertTrue(screen.shows(R.id.mapImgWinkerPush, R.drawable.map_icon_winker_push));
    }

    @Test
    public void setGoalNeedsGpsAndAsksFirstOutsideEveryMap() {
        // Opens the map through spot search, whose screen returns spot 1007, so the balloon for
        // that spot is already shown.
        screen = MapScreen.fromMenu(R.id.menuBtnSpotSearch, new Intent().putExtra("spot_id", 1007));
        screen.idle(1100);
        MapScreen.gps(false);
        // With GPS off, setting a goal only explains why, and navigation stays hidden.
        screen.click(R.id.mapFukidashiBtnSetGoal);
        assertEquals(screen.map.getString(R.string.map_dialog_is_not_gps_enabled), MapScreen.message());
        assertEquals(View.GONE, screen.view(R.id.mapLayoutNavi).getVisibility());

        MapScreen.gps(true);
        screen.fix(35.0, 135.0, 10);
        screen.click(R.id.mapFukidashiBtnSetGoal);
        // Outside every map, setting a goal first asks, and confirming with the positive button
        // starts navigation anyway.
        assertEquals(screen.map.getString(R.string.navi_out_of_area_dialog_message), MapScreen.message());
        MapScreen.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.idle(0);
        assertEquals(View.VISIBLE, screen.view(R.id.mapLayoutNavi).getVisibility());
        assertEquals(distanceFrom(35.0, 135.0), screen.text(R.id.mapGoalDistance));
        // Outside every map, the heading-up sign is not offered.
        assertEquals(View.GONE, screen.view(R.id.mapImgWinkerPush).getVisibility());
    }
}

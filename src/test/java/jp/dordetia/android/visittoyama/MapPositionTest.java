/*
 * Checks the present-position mark, the GPS status icon and the present-place button on the map
 * screen, reading colours from the icon and from the render thread's frames. Each test gets a
 * freshly opened map, which shows the Toyama area map until a button changes it. Fixes come from
 * MapScreen.fix, and the GPS provider switch comes from MapScreen.gps.
 */
package jp.dordetia.android.visittoyama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.provider.Settings;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The present position with its accuracy and GPS status, the present-place button and its checks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MapScreen.Surface.class)
public class MapPositionTest {

    /**
     * Colour of the present-position mark, which is drawn 6 px below the fix point.
     */
    private static final int PRESENT = Color.rgb(41, 98, 255);

    private MapScreen screen;

    @Before
    public void setUp() throws Exception {
        MapScreen.device();
        // Opens the map from the menu's map button with no search result.
        screen = MapScreen.fromMenu(R.id.menuBtnViewMap, null);
    }

    @After
    public void tearDown() {
        MapScreen.close(screen);
    }

    /** The colour of the GPS status icon: grey off, then orange, olive, green for 1 to 3 bars. */
    private int gpsStatus() {
        // Reads pixel (2, 2) of the icon's current drawable, so each bar count maps to one colour.
        return MapScreen.colour(screen.view(R.id.gpsStatus), 2, 2);
    }

    @Test
    public void fixesPlaceThePresentPositionWhichTheButtonCentresAndFollows() {
        // Before any fix the icon is grey.
        assertEquals(Color.rgb(117, 117, 117), gpsStatus());
        screen.fix(36.695, 137.215, 10);
        // A fix accurate to 10 m gives three bars (green).
        assertEquals(Color.rgb(46, 125, 50), gpsStatus());
        screen.frame(f -> {
            Point p = screen.onScreen(MapScreen.AREA, 36.695, 137.215);
            return f.getPixel(p.x, p.y + 6) == PRESENT;
        });

        // the most detailed map holding it, centred there, following
        screen.click(R.id.mapBtnToPresentPlace);
        assertEquals("City centre", screen.text(R.id.mapTxtTitleLabel));
        assertFalse(screen.view(R.id.mapBtnToPresentPlace).isEnabled());
        // After centring, the mark sits at (160, 241), which is screen centre plus 6, and both
        // sampled points show tiles of the City centre map.
        screen.frame(f -> f.getPixel(160, 241) == PRESENT && screen.showsTiles(f, 2, 20, 100, 300, 100));

        // the next fix (60 m accurate: 1 bar and a circle of 30 px on this map) is followed too
        screen.fix(36.69, 137.21, 60);
        assertEquals(Color.rgb(239, 108, 0), gpsStatus());
        Bitmap frame = screen.frame(f -> screen.centred(MapScreen.CENTRE, 36.69, 137.21) && f.getPixel(160, 241) == PRESENT);
        // Pixel (180, 235) is 20 px right of centre, inside the 30 px accuracy circle; (200, 235)
        // is 40 px right, outside it.
        int inside = frame.getPixel(180, 235);
        assertTrue(screen.showsTiles(frame, 2, 200, 235));
        assertNotEquals(frame.getPixel(200, 235), inside);
        // The circle tints what lies under it toward blue.
        assertTrue(Color.blue(inside) > Color.blue(frame.getPixel(200, 235)));

        // moving the map by hand ends following
        screen.touch(MotionEvent.ACTION_DOWN, 100, 200);
        screen.touch(MotionEvent.ACTION_MOVE, 140, 200);
        screen.touch(MotionEvent.ACTION_MOVE, 150, 200);
        // A 50 px drag ends following, so the button is enabled again.
        screen.touch(MotionEvent.ACTION_UP, 150, 200);
        screen.idle(0);
        assertTrue(screen.view(R.id.mapBtnToPresentPlace).isEnabled());
    }

    @Test
    public void thePresentPlaceButtonSaysWhyItCannotGoThere() {
        MapScreen.gps(false);
        screen.click(R.id.mapBtnToPresentPlace);
        assertEquals(screen.map.getString(R.string.map_dialog_is_not_gps_enabled), MapScreen.message());
        MapScreen.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.idle(0);
        // Confirming the GPS-off dialog opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen.map).getNextStartedActivity().getAction());

        MapScreen.gps(true);
        screen.click(R.id.mapBtnToPresentPlace);
        // GPS is on but there is no fix yet, so the button explains that instead.
        assertEquals(screen.map.getString(R.string.map_dialog_is_not_located_message), MapScreen.message());

        screen.fix(35.0, 135.0, 10);
        // A fix outside every map still shows three bars at 10 m.
        assertEquals(Color.rgb(46, 125, 50), gpsStatus());
        screen.click(R.id.mapBtnToPresentPlace);
        assertEquals(screen.map.getString(R.string.map_dialog_is_not_in_map_message), MapScreen.message());
        // The refused button leaves the map on the Toyama area map and keeps itself enabled.
        assertEquals("Toyama area", screen.text(R.id.mapTxtTitleLabel));
        assertTrue(screen.view(R.id.mapBtnToPresentPlace).isEnabled());
    }
}

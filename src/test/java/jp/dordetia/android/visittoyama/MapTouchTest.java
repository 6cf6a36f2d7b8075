/*
 * Sends raw MotionEvents to the map through screen.touch and screen.tap, then checks the tile
 * layer's offset and scale, the controls that hide and show, the favourite pin and the distance
 * overlay. Each test opens a fresh map in setUp and closes it in tearDown. The expected numbers
 * rest on the map's starting offset (-352, -276), a 320-pixel-wide screen and a 1024-pixel map,
 * which the drag and long-press assertions both use. Moving steps between tests would change these
 * values.
 */
package jp.dordetia.android.visittoyama;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.dordetia.android.visittoyama.view.PointToDistanceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Touches on the map: drag, fling, pinch, the full-screen tap, the long-press pin and the two-finger distance. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MapScreen.Surface.class)
public class MapTouchTest {

    private MapScreen screen;

    @Before
    public void setUp() throws Exception {
        MapScreen.device();
        screen = MapScreen.fromMenu(R.id.menuBtnViewMap, null);
        screen.idle(500);
    }

    @After
    public void tearDown() {
        MapScreen.close(screen);
    }

    @Test
    public void dragFlingAndPinchStayWithinTheMap() {
        // a drag moves the map with the finger, from where the drag took hold (130) to the release (67)
        screen.touch(ACTION_DOWN, 160, 300);
        // The drag takes hold at 130, not at the 160 where the finger went down, so the map moves
        // by 130 - 67 = 63 pixels: x goes from -352 to -415, and y stays at -276 because the
        // finger keeps y at 300.
        for (float x : new float[] {130, 100, 70, 67}) {
            screen.touch(ACTION_MOVE, x, 300);
        }
        screen.touch(ACTION_UP, 67, 300);
        screen.idle(0);
        assertEquals(new Point(-352 - 63, -276), screen.tiles.getOffset());

        // a fling glides on, and stops at the map's edge
        screen.touch(ACTION_DOWN, 160, 300);
        for (float x : new float[] {130, 100, 70}) {
            screen.touch(ACTION_MOVE, x, 300);
        }
        // The release follows directly on a 30-pixel step, so the map keeps moving after the
        // finger lifts.
        screen.touch(ACTION_UP, 70, 300);
        // 320 - 1024 = -704 is the offset at which the map's right edge meets the screen's right
        // edge; the frame must show tiles at each listed point, with no gap past the edge.
        screen.frame(f -> screen.tiles.getOffset().x == 320 - 1024 && screen.showsTiles(f, 1, 319, 100, 10, 100));
        // pulled past the edge it follows at half speed and springs back
        screen.touch(ACTION_DOWN, 160, 300);
        for (float x : new float[] {130, 100, 70, 67}) {
            screen.touch(ACTION_MOVE, x, 300);
        }
        // While the finger is still down, the offset is allowed past -704.
        assertTrue(screen.tiles.getOffset().x < 320 - 1024);
        screen.touch(ACTION_UP, 67, 300);
        // After release it must come back to exactly -704.
        screen.frame(f -> screen.tiles.getOffset().x == 320 - 1024);

        // two fingers spreading zoom in about their middle
        Point before = new Point(screen.tiles.getDisplayCenterPos());
        pinch(110, 210, 50, 270, 10, 310);
        // The fingers are 220 apart (50 to 270) when the pinch takes hold and 300 apart (10 to
        // 310) at release; starting from scale 1 this gives 300 / 220 ≈ 1.36.
        assertEquals(300F / 220F, screen.tiles.getScale(), 0.01);
        assertTrue(Math.abs(screen.tiles.getDisplayCenterPos().x - before.x) <= 2);
        // beyond the largest scale it settles back to it (3 times the smallest, 0.7)
        pinch(150, 170, 150, 230, 10, 310);
        screen.frame(f -> Math.abs(screen.tiles.getScale() - 3.0F) < 0.001);
        // pinched below 0.6 it stops and settles at the smallest scale
        pinch(10, 310, 70, 250, 150, 170);
        screen.frame(f -> Math.abs(screen.tiles.getScale() - 0.7F) < 0.001
                && screen.showsTiles(f, 1, 10, 100, 300, 100, 160, 400));
    }

    /** Two fingers down at x1, x2, moved to x3, x4 (where the pinch takes hold) and then to x5, x6. */
    private void pinch(float x1, float x2, float x3, float x4, float x5, float x6) {
        // Every finger stays at y 235, so only the horizontal spacing changes the scale.
        screen.touch(ACTION_DOWN, x1, 235);
        // Shifting index 1 into the action marks the second finger going down, and the event lists
        // the position of both pointers.
        screen.touch(ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), x1, 235, x2, 235);
        screen.touch(ACTION_MOVE, x3, 235, x4, 235);
        screen.touch(ACTION_MOVE, x5, 235, x6, 235);
        screen.touch(ACTION_POINTER_UP | (1 << ACTION_POINTER_INDEX_SHIFT), x5, 235, x6, 235);
        // The second finger lifts first, then the first, the order of a two-finger gesture ending.
        screen.touch(ACTION_UP, x5, 235);
        screen.idle(0);
    }

    @Test
    public void aTapOnAnEmptyPlaceTogglesFullScreen() {
        int[] items = {R.id.mapLayoutHeader, R.id.mapBtnToPresentPlace, R.id.mapBtnToLargeMap,
            R.id.mapLayoutFooterMenuTitle, R.id.compasView, R.id.mapBtnBackMenu};
        // (20, 100) holds no control or pin: the first tap hides every listed view and the second
        // brings them back.
        screen.tap(20, 100);
        for (int id : items) {
            assertEquals(View.GONE, screen.view(id).getVisibility());
        }
        screen.tap(20, 100);
        for (int id : items) {
            assertEquals(View.VISIBLE, screen.view(id).getVisibility());
        }
    }

    @Test
    public void aLongPressDropsThePinWhosePlaceBecomesAFavourite() {
        MapScreen.favourite(1001, "Castle Park", 36.6955, 137.2105, 1, null);
        screen.click(R.id.mapBtnMenuFavorite);
        screen.await(s -> s.list.hasData());
        // One favourite before the long press, so the count of 2 awaited at the end proves the new
        // place was added.
        assertEquals(1, screen.list.getAdapter().getCount());

        screen.touch(ACTION_DOWN, 100, 150);
        // Holding for 1100 ms before release makes the touch a long press.
        screen.idle(1100);
        screen.touch(ACTION_UP, 100, 150);
        screen.idle(500);
        View pin = screen.view(R.id.mapLayoutAddFavorite);
        assertEquals(View.VISIBLE, pin.getVisibility());
        // The pin is centred on the touch's x and its bottom tip sits on the touch's y, within a
        // pixel.
        assertEquals(100, pin.getLeft() + pin.getWidth() / 2, 1);
        assertEquals(150, pin.getBottom(), 1);

        screen.click(R.id.mapBtnAddFavorite);
        Intent add = shadowOf(screen.map).getNextStartedActivityForResult().intent;
        assertEquals(FavoriteAddActivity.class.getName(), add.getComponent().getClassName());
        // Screen y 150 plus the offset 276 is map row 426, and 0.08° spans 1024 pixels, so 36.74 -
        // 426 × 0.08 / 1024 ≈ 36.7067; likewise 137.16 + (100 + 352) × 0.1 / 1024 ≈ 137.2041.
        assertEquals(36.74 - (150 + 276) * 0.08 / 1024, add.getDoubleExtra("Latitude", 0), 0.0002);
        assertEquals(137.16 + (100 + 352) * 0.1 / 1024, add.getDoubleExtra("Longitude", 0), 0.0002);
        assertEquals(Guidebook.ID, add.getStringExtra("PublishId"));

        // the place is kept there (as FavoriteAddActivity does), and back on the map the favourites list has it
        MapScreen.favourite(0, "Picnic spot", add.getDoubleExtra("Latitude", 0), add.getDoubleExtra("Longitude", 0), 2, "spot_icon_1");
        // With RESULT_OK the map reloads its favourites, and the await below needs the new count
        // of 2.
        shadowOf(screen.map).receiveResult(add, FavoriteAddActivity.RESULT_OK, null);
        screen.await(s -> s.list.hasData() && s.list.getAdapter().getCount() == 2);
    }

    @Test
    public void aTwoFingerLongPressMeasuresTheDistanceUntilTheMapIsTouchedElsewhere() {
        screen.touch(ACTION_DOWN, 80, 150);
        screen.touch(ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 80, 150, 240, 260);
        // Both fingers stay still long enough to count as a two-finger long press.
        screen.idle(1100);
        screen.touch(ACTION_POINTER_UP | (1 << ACTION_POINTER_INDEX_SHIFT), 80, 150, 240, 260);
        screen.touch(ACTION_UP, 80, 150);
        screen.idle(0);
        ViewGroup root = (ViewGroup) screen.view(R.id.mapLayoutRoot);
        // The overlay is expected as the root's last child, drawn above everything else.
        View overlay = root.getChildAt(root.getChildCount() - 1);
        assertTrue(overlay instanceof PointToDistanceView);
        // about 1395 m east and 955 m south
        assertEquals(1690, distanceShown(overlay), 1690 * 0.02);
        // The line runs from (80, 150) to (240, 260) with slope 110 / 160, so at x 120 it passes y
        // ≈ 177.5; pixel (120, 178) lies on it and must have the line colour.
        assertEquals(Color.rgb(229, 57, 53), MapScreen.draw(overlay).getPixel(120, 178));

        // point 2 dragged near point 1: now in metres (about 260 m east, 175 m south)
        screen.touch(ACTION_DOWN, 240, 260);
        screen.touch(ACTION_MOVE, 110, 170);
        screen.touch(ACTION_UP, 110, 170);
        screen.idle(0);
        // √(260² + 175²) ≈ 313 m, below a kilometre, so the label is now in metres.
        assertEquals(314, distanceShown(overlay), 314 * 0.02);

        screen.tap(200, 100);
        // A tap elsewhere on the map removes the overlay from the root.
        assertEquals(-1, root.indexOfChild(overlay));
    }

    /** Renders the overlay and reads its label: metres, or km with one decimal. */
    private double distanceShown(View overlay) {
        List<String> texts = new ArrayList<String>();
        // The canvas subclass records each drawText call while still drawing normally, so the
        // label can be read as text.
        overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        });
        // The overlay must draw exactly one label.
        assertEquals(1, texts.size());
        Matcher m = Pattern.compile("(\\d+(\\.\\d)?)(m|km)").matcher(texts.get(0));
        assertTrue(texts.get(0), m.matches());
        // A km label must carry one decimal and a metre label none.
        assertEquals(texts.get(0), m.group(3).equals("km"), m.group(2) != null);
        // For example "1.7km" gives 1700 and "314m" gives 314.
        return Double.parseDouble(m.group(1)) * (m.group(3).equals("km") ? 1000 : 1);
    }
}

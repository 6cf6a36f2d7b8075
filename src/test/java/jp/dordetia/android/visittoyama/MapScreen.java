package jp.dordetia.android.visittoyama;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import jp.dordetia.android.visittoyama.sqlite.LocalDb;
import jp.dordetia.android.visittoyama.view.AroundSearchDialogButton;
import jp.dordetia.android.visittoyama.view.HorizontalListView;
import jp.dordetia.android.visittoyama.view.TileMapView;
import jp.dordetia.android.visittoyama.vo.BookmarkVo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the device around the map screen: the sample guidebook and the menu as Screens opens them
 * (location allowed, GPS on), an orientation sensor, the window focus on which the map is built, the
 * window drawn every frame, a surface keeping the frames the map's render thread posts, touches,
 * fixes and sensor events. The sample maps are north-up: 1 "Toyama area" (36.74,137.16 to
 * 36.66,137.26, 1024 px), 2 "City centre" (36.705,137.2 to 36.685,137.225, 768 px), in 256 px tiles of
 * colour (150 + 14 col, 220, 140 + 14 row) and (160 + 14 col, 200, 200 + 14 row).
 */
final class MapScreen {

    /**
     * Corners as top latitude, left longitude, bottom latitude, right longitude, then the map's
     * size in pixels.
     */
    static final double[] AREA = {36.74, 137.16, 36.66, 137.26, 1024};
    static final double[] CENTRE = {36.705, 137.2, 36.685, 137.225, 768};
    static final int PIN = Color.rgb(229, 57, 53);
    static final int PIN_ACTIVE = Color.rgb(255, 179, 0);

    final ActivityController<MapActivity> controller;
    final MapActivity map;
    final TileMapView tiles;
    final HorizontalListView list;

    private MapScreen(Intent intent) {
        // Set before the activity is built; close() always resets it.
        ShadowView.setUseRealViewAnimations(true);
        controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
        map = controller.get();
        tiles = (TileMapView) map.findViewById(R.id.tileMapView);
        list = (HorizontalListView) map.findViewById(R.id.mapLayoutListView);
        // The map is built only once the window has focus.
        controller.windowFocusChanged(true);
        idle(0);
    }

    /** A device with the sample guidebook and an orientation sensor. */
    static void device() throws Exception {
        Screens.install();
        Context app = RuntimeEnvironment.getApplication();
        // heading() sends its events to the first orientation sensor, so device() must run before
        // it.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
    }

    static void gps(boolean on) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** A favourite of the guidebook, as the spot detail (category 1) or the favourite screen (2) keeps it. */
    static void favourite(int spotId, String name, double lat, double lon, int category, String icon) {
        BookmarkVo vo = new BookmarkVo();
        vo.setMagazineId(Guidebook.ID);
        vo.setSpotId(spotId);
        vo.setSpotName(name);
        vo.setLatitude(lat);
        vo.setLongitude(lon);
        vo.setCategoryCode(category);
        vo.setPhotoName(icon);
        vo.setAddDate(new Date());
        vo.setMemo("");
        new LocalDb(RuntimeEnvironment.getApplication()).addBookmark(vo);
    }

    /**
     * Opens the guidebook menu (location allowed, GPS on), taps a button and opens the map it asks
     * for: the map button, or a search/favourites button whose screen then returns data.
     */
    static MapScreen fromMenu(int button, Intent result) {
        MenuActivity menu = Screens.openMenu();
        menu.findViewById(button).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        // Handing the result to the menu makes it start the map; the started intent is read again
        // after that.
        if (result != null) {
            shadowOf(menu).receiveResult(next, Activity.RESULT_OK, result);
            next = shadowOf(menu).getNextStartedActivity();
        }
        assertNotNull(next);
        return new MapScreen(next);
    }

    /** Closes the map (which ends its render thread) and gives the host back its own view animations. */
    static void close(MapScreen screen) {
        try {
            if (screen != null) {
                // Destroying the map ends its render thread; a screen that never opened is
                // skipped.
                screen.controller.pause().stop().destroy();
            }
        } finally {
            // Resets even if the teardown throws, so the next test starts with Robolectric's
            // default.
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    /**
     * Runs the fake clock for the given time, drawing the window every frame as the device does:
     * Robolectric draws no window, so view animations (as Android runs them, from the draw) would
     * never end, such as the footer's, started with setAnimation and startNow.
     */
    void idle(long ms) {
        View decor = map.getWindow().getDecorView();
        // View animations take their time from the attach info's drawing time; setting it to
        // uptime each frame moves them on.
        Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        long t = 0;
        // Runs at least once, so idle(0) still draws one frame. Longer waits go in 16 ms steps and
        // round up: 300 ms runs 19 steps, 304 ms.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms)));
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            decor.draw(new Canvas(screen));
            t += 16;
        } while (t < ms);
        // Then runs whatever is due at the final time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app's threads have got there. */
    void await(Predicate<MapScreen> done) {
        // A real-time limit of 10 s, since the awaited work runs on the app's own threads.
        long end = System.currentTimeMillis() + 10000;
        while (!done.test(this)) {
            if (System.currentTimeMillis() > end) {
                fail("the map screen did not get there");
            }
            // Advances the fake clock and draws, then sleeps in real time so the other threads can
            // progress.
            idle(16);
            sleep(20);
        }
    }

    /** Waits (in real time, the render thread's clock) for a frame of the map that passes the check. */
    Bitmap frame(Predicate<Bitmap> check) {
        Surface surface = Shadow.extract(tiles);
        Bitmap[] seen = new Bitmap[1];
        // Null until the render thread has posted a frame; the array carries the checked frame out
        // of the lambda.
        await(s -> (seen[0] = surface.frame) != null && check.test(seen[0]));
        return seen[0];
    }

    /** True when the frame shows at these screen points the tile the offset and scale place there. */
    boolean showsTiles(Bitmap frame, int mapIdx, int... xy) {
        Point offset = tiles.getOffset();
        for (int i = 0; i < xy.length; i += 2) {
            // The inverse of onScreen: screen point, divided by scale, minus offset, gives a map
            // pixel.
            int mx = (int) (xy[i] / tiles.getScale()) - offset.x;
            int my = (int) (xy[i + 1] / tiles.getScale()) - offset.y;
            int col = mx / 256;
            int row = my / 256;
            // For map 2, col 1 and row 0 gives (174, 200, 200).
            int expected = (mapIdx == 1) ? Color.rgb(150 + 14 * col, 220, 140 + 14 * row) : Color.rgb(160 + 14 * col, 200, 200 + 14 * row);
            // Points within 4 px of a tile edge are not checked, where scaling may mix in a
            // neighbouring tile.
            if (mx % 256 > 4 && mx % 256 < 252 && my % 256 > 4 && my % 256 < 252 && frame.getPixel(xy[i], xy[i + 1]) != expected) {
                return false;
            }
        }
        return true;
    }

    /** Where a place of the given map shows on the screen now. */
    Point onScreen(double[] mapCorners, double lat, double lon) {
        double size = mapCorners[4];
        // On CENTRE, 137.215 gives 0.015 / 0.025 * 768 = 460.8, and 36.695 gives 0.5 * 768 = 384.
        double mx = (lon - mapCorners[1]) / (mapCorners[3] - mapCorners[1]) * size;
        double my = (lat - mapCorners[0]) / (mapCorners[2] - mapCorners[0]) * size;
        Point offset = tiles.getOffset();
        return new Point((int) Math.round((mx + offset.x) * tiles.getScale()), (int) Math.round((my + offset.y) * tiles.getScale()));
    }

    /** True when this place of the given map is in the middle of the screen. */
    boolean centred(double[] mapCorners, double lat, double lon) {
        Point p = onScreen(mapCorners, lat, lon);
        // Within 2 px of the view's middle counts as centred.
        return Math.abs(p.x - tiles.getWidth() / 2) <= 2 && Math.abs(p.y - tiles.getHeight() / 2) <= 2;
    }

    /** A touch with one or two fingers (x, y pairs), dispatched to the window. */
    void touch(int action, float... xy) {
        // An odd count drops the last value; two-finger actions must carry their pointer index
        // themselves.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        map.dispatchTouchEvent(event);
        // The event is recycled once dispatch returns, so nothing may keep it.
        event.recycle();
    }

    /** A finger down and up at one point. */
    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle(0);
    }

    /** A tap on an item of the result list (five columns). */
    void tapItem(int column) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // The column width is rounded down; with 320 px, column 1 is tapped at 96 px, the middle
        // of its 64 px column.
        tap(at[0] + list.getWidth() / 5 * (column + 0.5F), at[1] + list.getHeight() / 2F);
        idle(300);
    }

    /** Opens the search-around dialog: its genre buttons, once the "All" button is seen there too. */
    List<View> searchAroundButtons() {
        click(R.id.mapBtnMenuSearchAround);
        // The scroll view's only child is the table of genre buttons.
        View table = ((ViewGroup) dialog().findViewById(R.id.dialogSearchAroundScrollView)).getChildAt(0);
        assertNotNull(table.findViewById(R.id.dialogSearchAroundBtnAll));
        List<View> found = new ArrayList<View>();
        collect(table, found);
        return found;
    }

    private static void collect(View view, List<View> found) {
        if (view instanceof AroundSearchDialogButton) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** A GPS fix. */
    void fix(double lat, double lon, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle(0);
    }

    /** The orientation sensor reports an azimuth. */
    void heading(float azimuth) {
        SensorManager sensors = (SensorManager) map.getSystemService(Context.SENSOR_SERVICE);
        // For the orientation sensor the first value is the azimuth in degrees.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getSensorList(Sensor.TYPE_ORIENTATION).get(0))
                .setValues(new float[] {azimuth, 0, 0}).build());
    }

    /** Taps a view of the map screen. */
    void click(int id) {
        map.findViewById(id).performClick();
        idle(0);
    }

    View view(int id) {
        return map.findViewById(id);
    }

    String text(int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    /** True when the image view shows this drawable. */
    boolean shows(int imageView, int drawable) {
        return bitmap(view(imageView)).sameAs(BitmapFactory.decodeResource(map.getResources(), drawable));
    }

    /** The image an image view or button shows (in its current state), null where it shows none. */
    static Bitmap bitmap(View imageView) {
        // getCurrent picks the drawable of the current state, as a selector has one per state.
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable().getCurrent()).getBitmap();
    }

    /** The colour at a point of the image an image view or button shows (in its current state). */
    static int colour(View imageView, int x, int y) {
        return bitmap(imageView).getPixel(x, y);
    }

    /** Renders one view into a bitmap. */
    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /** Taps a row of the list the latest dialog shows; returns the text of that row. */
    static String choose(int row) {
        ListView rows = (ListView) shadowOf(dialog()).getView();
        // Builds a new row view (no view to reuse) and clicks the list with it.
        View view = rows.getAdapter().getView(row, null, rows);
        rows.performItemClick(view, row, row);
        return ((TextView) view.findViewById(R.id.dialogChangeMapTxt)).getText().toString();
    }

    static int rows() {
        return ((ListView) shadowOf(dialog()).getView()).getAdapter().getCount();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The map's surface (Robolectric's gives no canvas): each frame the render thread locks is drawn
     * into a new bitmap, kept when posted.
     */
    @Implements(SurfaceView.class)
    public static class Surface extends ShadowSurfaceView {
        /**
         * Written by the render thread and read by the test thread.
         */
        volatile Bitmap frame;

        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private Bitmap drawing;

            @Override
            public Canvas lockCanvas() {
                // No canvas until the view has a size.
                if (realView.getWidth() == 0) {
                    return null;
                }
                // A new bitmap for each frame, so a posted frame is never drawn over by the next
                // one.
                drawing = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888);
                return new Canvas(drawing);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                // Only posted frames are kept, so frame() never sees one half drawn.
                frame = drawing;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }
}

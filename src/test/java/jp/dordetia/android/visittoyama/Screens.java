package jp.dordetia.android.visittoyama;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import jp.dordetia.android.visittoyama.util.FileUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens a downloaded guidebook's screens as the app does: the sample guidebook and its cover in place,
 * location allowed as a device user allows it, and a position from the location service.
 */
final class Screens {

    /** The device's position: north of the city centre, by the canal. */
    static final double LAT = 36.712;
    /**
     * Every distance in the search tests is measured from this position.
     */
    static final double LON = 137.209;
    static final String COVER = "L9784000000001.jpg";

    private Screens() {
    }

    /** The sample guidebook as its download and the guidebook list leave it, with its cover. */
    static void install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Guidebook.install(app);
        // REPLACE_EXISTING lets install run more than once in a test without failing.
        Files.copy(Paths.get("stubs/data/publish_image", COVER), new File(FileUtil.getPublishImageDirectory(app), COVER).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /** The menu as the guidebook list opens it, once the device has a position. */
    static MenuActivity menu() throws Exception {
        install();
        return openMenu();
    }

    /** The menu of the guidebook in place, as the guidebook list opens it, once the device has a position. */
    static MenuActivity openMenu() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted and GPS enabled before the menu is built, so it can listen for a
        // position from its first start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent intent = new Intent(app, MenuActivity.class).putExtra("PublishId", Guidebook.ID).putExtra("frontCoverImageName", COVER);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LON);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        // Delivers the simulated fix, which is queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /** Clicks the view and returns the intent of the screen it starts, or null. */
    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs work the click posted before the started screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A finger's tap: a disabled view takes it without a click. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart, which is well under the long-press timeout, so the view sees a
        // tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a search screen's list of categories that shows the name. */
    static View row(Activity activity, int layoutId, String name) {
        ViewGroup rows = (ViewGroup) activity.findViewById(layoutId);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Separator rows have no text view, hence the null check.
            TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.searchSpotDynamicColumnsText);
            if (text != null && name.equals(text.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        // A misspelled name fails here at the lookup rather than later.
        throw new AssertionError("no row " + name);
    }

    /** Starts the screen the intent names, as the host does. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        // The type comes from the intent's component. A caller expecting another T fails with a
        // ClassCastException at its assignment.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}

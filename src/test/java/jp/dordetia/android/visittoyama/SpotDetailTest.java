package jp.dordetia.android.visittoyama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import jp.dordetia.android.visittoyama.sqlite.LocalDb;
import jp.dordetia.android.visittoyama.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** A spot's detail: its rows and photos, the favourite button, the maps and the web page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogs.class)
public class SpotDetailTest {

    /** The detail as the result list opens it (the map adds isFromMap), with its photos loaded. */
    private static SpotDetailActivity detail(int spotId, boolean fromMap) throws Exception {
        Screens.install();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpotDetailActivity.class).putExtra("spot_id", spotId)
                .putExtra("PublishId", Guidebook.ID).putExtra("Latitude", Screens.LAT).putExtra("Longitude", Screens.LON);
        if (fromMap) {
            intent.putExtra("isFromMap", true);
        }
        SpotDetailActivity detail = Screens.start(intent);
        Gallery gallery = (Gallery) detail.findViewById(R.id.gallery);
        for (int i = 0; i < 500 && gallery.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return detail;
    }

    private static String text(SpotDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private static int shown(SpotDetailActivity detail, int id) {
        return detail.findViewById(id).getVisibility();
    }

    private static Bitmap photo(SpotDetailActivity detail, int position) {
        return (Bitmap) ((Gallery) detail.findViewById(R.id.gallery)).getAdapter().getItem(position);
    }

    private static AlertDialog answer(String message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void showsTheSpotsRowsPhotosAndWebPage() throws Exception {
        SpotDetailActivity detail = detail(1001, false);
        assertEquals("Castle Park", text(detail, R.id.SpotDetailsTitle));
        assertEquals("Toyama Prefecture", text(detail, R.id.spotDetailTxtLocalName));
        assertTrue(text(detail, R.id.SpotDetailsDescription).startsWith("Stone walls, a pond"));
        assertEquals(24, ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.spotDetailImgGenre)).getDrawable()).getBitmap().getWidth());
        assertEquals("000-000-1001(Park office)", text(detail, R.id.SpotDetailsTel));
        assertEquals("About 1 hour", text(detail, R.id.SpotDetailsBusinessDay));
        assertEquals("Open all day", text(detail, R.id.SpotDetailsBusinessTime));
        assertEquals("None", text(detail, R.id.SpotDetailsHoliday));
        assertEquals("Free", text(detail, R.id.SpotDetailsPrice));
        assertEquals("1-1 Park Street", text(detail, R.id.SpotDetailsPlace));
        assertEquals("5 min walk from the central tram stop", text(detail, R.id.SpotDetailsAccess));
        assertEquals("Yes(200 yen per hour / 30)", text(detail, R.id.SpotDetailsParking));
        assertEquals(View.GONE, shown(detail, R.id.SpotDetailsCardLayout));
        assertEquals("City Walk Guide (print edition) (12)", text(detail, R.id.SpotDetailsBook));

        // Two photos, two dots, the first one lit.
        assertEquals(2, ((Gallery) detail.findViewById(R.id.gallery)).getAdapter().getCount());
        assertEquals(480, photo(detail, 0).getWidth());
        assertEquals(View.VISIBLE, shown(detail, R.id.carrousel2));
        assertEquals(View.GONE, shown(detail, R.id.carrousel3));
        assertEquals(View.GONE, shown(detail, R.id.carrousel4));
        assertEquals(R.drawable.carrouselon, shadowOf(((ImageView) detail.findViewById(R.id.carrousel1)).getDrawable()).getCreatedFromResId());

        assertEquals(View.VISIBLE, shown(detail, R.id.spotDetailBtnResavation));
        Intent page = Screens.click(detail, R.id.spotDetailBtnResavation);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.example.com/spot/1001", page.getDataString());

        assertEquals(View.VISIBLE, shown(detail, R.id.spotDetailBtnBack));
        assertEquals(View.INVISIBLE, shown(detail, R.id.spotDetailBtnClose));
        detail.findViewById(R.id.spotDetailBtnBack).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aSpotWithoutPhotosNumberOrPageShowsNoImageAndHidesThoseRows() throws Exception {
        SpotDetailActivity detail = detail(1003, true);
        assertEquals("Canal Promenade", text(detail, R.id.SpotDetailsTitle));
        assertEquals(1, ((Gallery) detail.findViewById(R.id.gallery)).getAdapter().getCount());
        assertEquals(BitmapFactory.decodeResource(detail.getResources(), R.drawable.noimage).getWidth(), photo(detail, 0).getWidth());
        assertEquals(View.GONE, shown(detail, R.id.carrousel2));
        assertEquals(View.GONE, shown(detail, R.id.SpotDetailsTelephoneLayout));
        assertEquals(View.GONE, shown(detail, R.id.spotDetailBtnResavation));
        assertEquals("No", text(detail, R.id.SpotDetailsParking));

        // Opened from the map: close instead of back.
        assertEquals(View.INVISIBLE, shown(detail, R.id.spotDetailBtnBack));
        assertEquals(View.VISIBLE, shown(detail, R.id.spotDetailBtnClose));
        detail.findViewById(R.id.spotDetailBtnClose).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theFavouriteButtonAddsAndRemovesTheSpotAndKeepsItsState() throws Exception {
        SpotDetailActivity detail = detail(1001, false);
        View button = detail.findViewById(R.id.SpotDetailBtnFavorite);
        assertEquals(Constants.SpotDetail.DATA_INSERT, button.getTag());
        button.performClick();
        answer(detail.getString(R.string.spot_detail_toast_add_data), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Constants.SpotDetail.DATA_DEL, button.getTag());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(detail.getDatabasePath(LocalDb.class.getName()).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor row = db.rawQuery("SELECT pCode, mgdCode, gName, gLat, gLon, gPhoto, gMemo, gBmCtg FROM tbl_book_mark", null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals(Guidebook.ID + " 1001 Castle Park 36.6955 137.2105 p1001.jpg  1", row.getString(0) + " " + row.getInt(1) + " "
                + row.getString(2) + " " + row.getDouble(3) + " " + row.getDouble(4) + " " + row.getString(5) + " " + row.getString(6)
                + " " + row.getInt(7));
        row.close();
        db.close();

        // Leaving and coming back: still a favourite, and the button removes it after asking.
        detail.finish();
        detail = detail(1001, false);
        button = detail.findViewById(R.id.SpotDetailBtnFavorite);
        assertEquals(Constants.SpotDetail.DATA_DEL, button.getTag());
        button.performClick();
        answer(detail.getString(R.string.spot_detail_dialog_favorite_delete_confirm, "Castle Park"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Constants.SpotDetail.DATA_DEL, button.getTag());
        button.performClick();
        answer(detail.getString(R.string.spot_detail_dialog_favorite_delete_confirm, "Castle Park"), AlertDialog.BUTTON_POSITIVE);
        answer(detail.getString(R.string.spot_detail_toast_del_data), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Constants.SpotDetail.DATA_INSERT, button.getTag());
        assertEquals(Constants.SpotDetail.DATA_INSERT, detail(1001, false).findViewById(R.id.SpotDetailBtnFavorite).getTag());
    }

    @Test
    public void theExternalMapAsksThenSendsAGeoIntent() throws Exception {
        SpotDetailActivity detail = detail(1001, false);
        String question = detail.getString(R.string.spot_detail_dialog_message_google_map_confirm);
        assertNull(Screens.click(detail, R.id.SpotDetailBtnGoogleMap));
        answer(question, AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(detail).getNextStartedActivity());

        assertNull(Screens.click(detail, R.id.SpotDetailBtnGoogleMap));
        answer(question, AlertDialog.BUTTON_POSITIVE);
        Intent geo = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertEquals("geo:0,0?q=36.6955,137.2105", geo.getDataString());
        assertEquals("com.google.android.apps.maps", geo.getComponent().getPackageName());
        assertEquals("com.google.android.maps.MapsActivity", geo.getComponent().getClassName());
        assertFalse(detail.isFinishing());
    }
}

/*
 * Runs under Robolectric and calls database methods directly. It checks publication registration
 * and listing through DatabaseHelper, coupon history and its sent marking in LocalDb, and the
 * SpotDb reads of the sample guidebook. Tests that read the guidebook call Guidebook.install
 * first. The last test rewrites the guidebook file through a raw SQLiteDatabase to reach the
 * fallback paths.
 */
package jp.dordetia.android.visittoyama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.dordetia.android.visittoyama.sqlite.DatabaseHelper;
import jp.dordetia.android.visittoyama.sqlite.LocalDb;
import jp.dordetia.android.visittoyama.sqlite.SpotDb;
import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.util.PointD;
import jp.dordetia.android.visittoyama.vo.CouponHistoryVo;
import jp.dordetia.android.visittoyama.vo.CouponVo;
import jp.dordetia.android.visittoyama.vo.MapDownloadInfoVo;
import jp.dordetia.android.visittoyama.vo.MenuSetVo;
import jp.dordetia.android.visittoyama.vo.RegistPublishItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database methods that no screen calls yet, on the sample guidebook and on rows the test makes. */
@RunWith(RobolectricTestRunner.class)
public class DataMethodsTest {

    /**
     * Robolectric's application context, shared by every helper and database the tests open.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a publication with a fixed series and version and asserts success. The pause after
     * each call gives consecutive rows different stored times, so the newest-first order checked
     * later is determined.
     */
    private void register(DatabaseHelper helper, String id) throws InterruptedException {
        MapDownloadInfoVo vo = new MapDownloadInfoVo();
        vo.setPublishId(id);
        vo.setPublishName("Guide " + id);
        vo.setSeries("Series");
        vo.setVersion("1.0");
        assertTrue(helper.registPublishData(vo));
        // The dates are kept to the second.
        Thread.sleep(1100);
    }

    /**
     * Registers 9784000000002, then the guidebook, then 9784000000003, and expects the reverse
     * order. Only the installed guidebook is reported as downloaded.
     */
    @Test
    public void publishListIsNewestFirstAndCanBeEmptied() throws Exception {
        Guidebook.install(app);
        DatabaseHelper helper = new DatabaseHelper(app);
        register(helper, "9784000000002");
        register(helper, Guidebook.ID); // downloaded again: the row is updated
        register(helper, "9784000000003");

        List<String> ids = new ArrayList<>();
        for (RegistPublishItem item : helper.getPublishList()) {
            ids.add(item.getPublishId() + (item.getDownloaded() ? " downloaded" : ""));
        }
        assertEquals(List.of("9784000000003", Guidebook.ID + " downloaded", "9784000000002"), ids);

        // isEmpty on the result also shows that an emptied table yields a list, not null.
        helper.deleteAllPublishData();
        assertTrue(helper.getPublishList().isEmpty());
    }

    /**
     * Adds histories for spots 1001 and 1002 with coupons 1 and 2, and expects them back in that
     * order with the guidebook ID and a current time. It then marks the first one sent and expects
     * only coupon 2 to remain.
     */
    @Test
    public void couponHistoryIsListedUntilMarkedSent() {
        LocalDb db = new LocalDb(app);
        for (int i = 1; i <= 2; i++) {
            CouponVo coupon = new CouponVo();
            coupon.setSpotId(1000 + i);
            coupon.setCouponId(i);
            assertTrue(db.addCouponHistory(coupon, Guidebook.ID));
        }
        List<CouponHistoryVo> unsent = db.getCouponHistoryList();
        assertEquals(2, unsent.size());
        CouponHistoryVo first = unsent.get(0);
        assertEquals(Guidebook.ID, first.getPublishId());
        assertEquals(1001, first.getSpotId());
        assertEquals(1, first.getCouponId());
        // A 60 000 ms window allows for clock movement between insertion and the check.
        assertTrue(Math.abs(System.currentTimeMillis() - first.getDate().getTime()) < 60000);

        // Marks rows by their history number from getNo, not by coupon ID.
        assertTrue(db.updateSentHistories(new int[] {first.getNo()}));
        unsent = db.getCouponHistoryList();
        assertEquals(1, unsent.size());
        assertEquals(2, unsent.get(0).getCouponId());
    }

    /**
     * Checks the base point, dynamic-category support, the travel information lists and the menu
     * settings on the installed guidebook, then edits the file and checks the base point and the
     * category support again.
     */
    @Test
    public void spotDbReadsTheGuidebookTables() throws Exception {
        Guidebook.install(app);
        String path = FileUtil.getDbFilePath(app, Guidebook.ID);
        SpotDb spotDb = new SpotDb(app, path);

        PointD base = spotDb.getBasePointForJapanMap();
        // x is compared with a latitude value and y with a longitude, both with zero tolerance.
        assertEquals(36.7, base.x, 0);
        assertEquals(137.21, base.y, 0);
        assertTrue(spotDb.isSupportedDynamicCategory());
        // Of these four rows, the viewer list keeps two.
        assertEquals(4, spotDb.getTravelInformationList().size());
        // The viewer leaves out the section heads (cidx 0).
        assertEquals(2, spotDb.getTravelInformationListForImageViewer().size());
        List<String> menu = new ArrayList<>();
        for (MenuSetVo vo : spotDb.getMenuSetList()) {
            menu.add(vo.getType() + " " + vo.getViewFlag());
        }
        // The expected list fixes both the order and the flags: tour with 1, hotel and coupon with
        // 0.
        assertEquals(List.of("tour 1", "hotel 0", "coupon 0"), menu);

        // A map without a centre is passed over; without genres there are no dynamic categories.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        // With the sort-1 map's pCLat zeroed, the expected point moves from 36.7, 137.21 to
        // 36.695, 137.2125.
        db.execSQL("UPDATE tbl_map_list SET pCLat = 0 WHERE sort = 1");
        db.execSQL("DELETE FROM mst_junre");
        db.close();
        // The same SpotDb instance is queried again after the file was changed on disk.
        base = spotDb.getBasePointForJapanMap();
        assertEquals(36.695, base.x, 0);
        assertEquals(137.2125, base.y, 0);
        assertFalse(spotDb.isSupportedDynamicCategory());
    }
}

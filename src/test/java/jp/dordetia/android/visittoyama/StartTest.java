package jp.dordetia.android.visittoyama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.File;

import jp.dordetia.android.visittoyama.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start from its launcher activity, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Host.runUntilNext(splash);
        assertTrue(splash.isFinishing());
        return next;
    }

    private int guideCount(File db) {
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        Cursor c = sql.rawQuery("select count(*) from tbl_guide_list", null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        sql.close();
        return count;
    }

    @Test
    public void firstStartCopiesTheDatabaseRegistersAndOpensTheTopScreen() {
        File db = app.getDatabasePath("us.sqlite");
        assertFalse(db.exists());

        Intent next = startSplash();
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, guideCount(db));
        String user = FileUtil.getAuthCode(app);
        assertTrue(user.matches("[0-9A-Za-z_-]+"));

        // A second start keeps the copy (with what it holds now) and the user id.
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        sql.execSQL("insert into tbl_guide_list (pCode, guide, ver, series) values ('p', 'g', '1', 's')");
        sql.close();
        assertEquals(TopActivity.class.getName(), startSplash().getComponent().getClassName());
        assertEquals(1, guideCount(db));
        assertEquals(user, FileUtil.getAuthCode(app));
    }

    @Test
    public void failedRegistrationShowsTheDialogAndOkClosesTheApp() throws Exception {
        try (AutoCloseable cut = Host.cutOff()) {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertNull(Host.runUntilNext(splash));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.splash_dialog_message_user_registration_failed),
                    shadowOf(dialog).getMessage().toString());
            assertFalse(splash.isFinishing());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(splash.isFinishing());
            assertNull(FileUtil.getAuthCode(app));
        }
    }
}

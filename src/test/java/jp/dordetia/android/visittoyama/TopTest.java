package jp.dordetia.android.visittoyama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The top screen's buttons, storage check, language spinner and back key. */
@RunWith(RobolectricTestRunner.class)
public class TopTest {

    private TopActivity start() {
        Locale.setDefault(Locale.ENGLISH);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(TopActivity.class).setup().get();
    }

    private Intent click(TopActivity top, int id) {
        top.findViewById(id).performClick();
        return shadowOf(top).getNextStartedActivity();
    }

    @Test
    public void buttonsOpenTheGuidebookListRegistrationAndInformation() {
        TopActivity top = start();
        assertEquals(PublishListActivity.class.getName(), click(top, R.id.topBtnTravelGuide).getComponent().getClassName());
        Intent search = click(top, R.id.topBtnGuideRegistration);
        assertEquals(MapDownloadWebActivity.class.getName(), search.getComponent().getClassName());
        assertFalse(search.hasExtra("PublishId"));
        assertEquals(InformationActivity.class.getName(), click(top, R.id.topBtnInformation).getComponent().getClassName());
        assertFalse(top.isFinishing());

        top.onBackPressed();
        assertTrue(top.isFinishing());
    }

    @Test
    public void withoutStorageTheGuidebookButtonsSayWhy() {
        TopActivity top = start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(click(top, R.id.topBtnGuideRegistration));
        assertEquals(top.getString(R.string.top_dialog_message_sdcard_not_mounted_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theSpinnerSwitchesTheLanguage() {
        TopActivity top = start();
        Spinner spinner = (Spinner) top.findViewById(R.id.topSpinnerLaunguage);
        assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals("English", spinner.getSelectedItem().toString());

        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("zh", Locale.getDefault().getLanguage());
        assertEquals("zh", PreferenceManager.getDefaultSharedPreferences(top).getString("language", null));
        spinner = (Spinner) top.findViewById(R.id.topSpinnerLaunguage);
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals("中文", spinner.getSelectedItem().toString());
    }
}

package jp.dordetia.android.visittoyama;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Lets Android's own managed dialogs run (showDialog, dismissDialog, removeDialog). Robolectric's
 * ShadowActivity builds them with onCreateDialog(int) only and prepares them on the first show only,
 * where Android calls onCreateDialog(int, Bundle) and onPrepareDialog(int, Dialog, Bundle) on every show.
 * Use with {@code @Config(shadows = ManagedDialogs.class)}.
 */
@Implements(Activity.class)
public class ManagedDialogs extends ShadowActivity {

    /**
     * The Activity this shadow stands for; the reflector calls below run its real methods.
     */
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        // Runs Activity's own showDialog, so onCreateDialog(int, Bundle) and onPrepareDialog(int,
        // Dialog, Bundle) are called on every show.
        return reflector(Framework.class, activity).showDialog(id, args);
    }

    @Implementation
    @Override
    protected void dismissDialog(int id) {
        reflector(Framework.class, activity).dismissDialog(id);
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        reflector(Framework.class, activity).removeDialog(id);
    }

    /** Activity's own code for these methods. */
    @ForType(Activity.class)
    interface Framework {

        /**
         * Direct calls go to the real Activity code rather than back into this shadow, which would
         * recurse.
         */
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}

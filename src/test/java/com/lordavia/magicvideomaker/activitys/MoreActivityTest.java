/*
 * Checks the settings screen: which rows are hidden, the intents sent by the rate, more-apps and
 * share rows, the web fallback when only a browser is installed, and the remove-logo switch. Each
 * test instance sets up its own MoreActivity. Outcomes are read from the next started activity and
 * the default preferences file.
 */
package com.lordavia.magicvideomaker.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Switch;

import com.lordavia.magicvideomaker.Media;
import com.lordavia.magicvideomaker.PrefKeys;
import com.lordavia.pro.reversevideomakerhr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(PrefKeys.PRE_DEFAULT_PREF, Context.MODE_PRIVATE);
    private MoreActivity settings = Robolectric.setupActivity(MoreActivity.class);

    @Test
    public void rowsSendTheirIntentsAndBackFinishes() {
        // The get-pro and pro-tips rows stay hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.tv_getpro).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.tv_protips).getVisibility());

        settings.findViewById(R.id.tv_comment).performClick();
        assertEquals("market://details?id=com.lordavia.pro.reversevideomakerhr", nextStarted().getDataString());
        // Rating from settings sets the same commented flag as the main screen's exit popup.
        assertTrue(prefs.getBoolean(PrefKeys.IS_COMMENTED_KEY, false));

        settings.findViewById(R.id.tv_moreapp).performClick();
        assertEquals("market://search?q=pub:Lordavia", nextStarted().getDataString());

        settings.findViewById(R.id.tv_share_app).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text must carry the web store link, which opens even without a store app.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.lordavia.pro.reversevideomakerhr"));

        settings.findViewById(R.id.back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void storePagesOpenInTheBrowserWithoutAStoreApp() {
        Media.onlyBrowserInstalled();
        settings.findViewById(R.id.tv_comment).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.lordavia.pro.reversevideomakerhr",
                nextStarted().getDataString());
        settings.findViewById(R.id.tv_moreapp).performClick();
        assertEquals("https://play.google.com/store/search?q=pub:Lordavia", nextStarted().getDataString());
    }

    @Test
    public void removeLogoSwitchShowsAndStoresTheInverseOfAddLogo() {
        Switch removeLogo = settings.findViewById(R.id.switchRemoveLogo);
        // A fresh preferences file leaves the switch off, which means the logo is added.
        assertFalse(removeLogo.isChecked());
        removeLogo.performClick();
        // The default passed to getBoolean is true, so this only passes if false was actually
        // written.
        assertFalse(prefs.getBoolean("KEY_IS_ADD_LOGO", true));
        // A new settings screen reads the stored value back and shows the switch on while
        // KEY_IS_ADD_LOGO is false.
        removeLogo = Robolectric.setupActivity(MoreActivity.class).findViewById(R.id.switchRemoveLogo);
        assertTrue(removeLogo.isChecked());
        removeLogo.performClick();
        // The default here is false, so this only passes if turning the switch off wrote true.
        assertTrue(prefs.getBoolean("KEY_IS_ADD_LOGO", false));
    }

    private Intent nextStarted() {
        // Takes the intent off the queue, so each call sees the next start.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}

/*
 * Drives the lucky roller screen and checks, for each kind of reward, the award dialog that a roll
 * brings up. Most tests go through roll, which first gives CouponManager a reward list of one
 * entry so the test knows which dialog tag to expect. It then opens the roller, clicks roll and
 * idles the main looper so the dialog fragment is committed. closes clicks the dialog's OK button
 * and checks that the fragment is gone. Outcomes are read from the default preferences file, the
 * clipboard, the latest toast and the next started activity.
 */
package com.lordavia.magicvideomaker.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.common.base.reward.AppReward;
import com.lordavia.common.base.reward.FreeCouponReward;
import com.lordavia.common.base.reward.NoAdReward;
import com.lordavia.common.base.reward.RewardItem;
import com.lordavia.common.base.reward.ThankYouReward;
import com.lordavia.common.base.service.CouponManager;
import com.lordavia.magicvideomaker.PrefKeys;
import com.lordavia.magicvideomaker.StartTest;
import com.lordavia.pro.reversevideomakerhr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The lucky roller and the dialog of each kind of reward. */
@RunWith(RobolectricTestRunner.class)
public class LuckyRollerActTest {
    /**
     * JUnit makes a new instance for each test, so these fields are set up again for every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(PrefKeys.PRE_DEFAULT_PREF, Context.MODE_PRIVATE);
    /**
     * roll sets this and closes reads it, so closes only works after roll.
     */
    private LuckyRollerAct roller;

    @Test
    public void rollShowsAnAwardAndBackFinishes() {
        // No reward list is given here, so only the number of dialog fragments is checked, not
        // which kind.
        roller = Robolectric.setupActivity(LuckyRollerAct.class);
        roller.findViewById(R.id.btn_roll).performClick();
        // Idling runs the posted fragment transaction; without it the dialog fragment would not be
        // there yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, roller.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).count());
        roller.findViewById(R.id.back).performClick();
        assertTrue(roller.isFinishing());
    }

    @Test
    public void couponShowsTheStoredCodeAndCopiesIt() {
        Dialog dialog = roll(new FreeCouponReward(R.drawable.ic_action_achievement, R.string.label_free_coupon, 300), "AwardCouponDlg");
        // This is the same key that roll passes to CouponManager.init, so the dialog must show
        // what was stored under it.
        String code = prefs.getString("KEY_COUPON_CODE", null);
        assertEquals(8, code.length());
        assertEquals(code, text(dialog, R.id.coupon_code));
        assertEquals("Congratulations! You won: a free coupon", text(dialog, R.id.desc));
        // Copying must put the exact stored code on the clipboard and confirm it with a toast.
        dialog.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());
        closes(dialog, "AwardCouponDlg");
    }

    @Test
    public void appShowsItsNameAndInstallOpensItsStorePage() {
        // This local hides the field of the same name, which is why the code below writes this.app
        // for the Application.
        AppReward app = new AppReward(R.drawable.ic_action_achievement, R.string.app_name_face_warp, 0);
        app.setDescription(R.string.app_desc_face_warp);
        app.setIcon(R.drawable.app_face_warp);
        app.setPackageName("com.example.facewarp");
        Dialog dialog = roll(app, "AwardMoreAppDlg");
        assertEquals("Face Warp", text(dialog, R.id.app_name));
        assertEquals("Warp faces in photos.", text(dialog, R.id.app_desc));
        assertNotNull(((ImageView) dialog.findViewById(R.id.app_icon)).getDrawable());
        // Wide enough for the name, description and Install button to read unwrapped.
        assertTrue(dialog.getWindow().getDecorView().getWidth() > 0.9 * this.app.getResources().getDisplayMetrics().widthPixels);
        // Install starts an activity whose data is the web store page for that package.
        dialog.findViewById(R.id.btn_install).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.facewarp",
                shadowOf(this.app).getNextStartedActivity().getDataString());
        closes(dialog, "AwardMoreAppDlg");
    }

    @Test
    public void noAdPeriodIsStoredAndHidesTheMainScreensAds() {
        NoAdReward noAd = new NoAdReward(R.drawable.ic_action_achievement, R.string.label_no_ad_one_day, 20);
        // 86400000 ms is 24 hours, matching the one-day label.
        noAd.setDuration(86400000);
        // Taking the time before the roll bounds the stored expiry. It must lie between before +
        // 86400000 and the time after the roll + 86400000, so the expiry counts one day from when
        // the reward was granted.
        long before = System.currentTimeMillis();
        Dialog dialog = roll(noAd, "AwardNoAdDlg");
        long expire = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
        assertTrue(expire >= before + 86400000 && expire <= System.currentTimeMillis() + 86400000);
        assertEquals("Congratulations! You won: one day without ads", text(dialog, R.id.desc));
        closes(dialog, "AwardNoAdDlg");
        // A fresh main screen reads the same preference, and the ad container must be GONE while
        // the expiry lies ahead.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.lvAds).getVisibility());
    }

    @Test
    public void thankYouShowsItsDialog() {
        Dialog dialog = roll(new ThankYouReward(0, R.string.label_thank_you_in, 5), "AwardNativeAdDlg");
        // The thank-you text can sit anywhere inside frame_ad, so the whole subtree is searched
        // with StartTest.texts.
        assertTrue(StartTest.texts(dialog.findViewById(R.id.frame_ad)).contains("TextView: Thank you for taking part"));
        closes(dialog, "AwardNativeAdDlg");
    }

    /** Rolls with a reward list of one entry, and gives the award dialog shown under the tag. */
    private Dialog roll(RewardItem reward, String tag) {
        // Each call replaces the reward list, so the roll has only this one reward to draw.
        CouponManager.getInstance().init(app, PrefKeys.PRE_DEFAULT_PREF, "KEY_COUPON_CODE", "", List.of(reward));
        roller = Robolectric.setupActivity(LuckyRollerAct.class);
        roller.findViewById(R.id.btn_roll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tag names the dialog kind. If a different kind was shown, findFragmentByTag gives
        // null and this line fails.
        Dialog dialog = ((DialogFragment) roller.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void closes(Dialog dialog, String tag) {
        dialog.findViewById(R.id.btn_ok).performClick();
        // Dismissing removes the fragment through a posted transaction, so the looper is idled
        // before checking that the tag is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(roller.getSupportFragmentManager().findFragmentByTag(tag));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}

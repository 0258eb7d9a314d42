/*
 * Starts the app the way the launcher does and checks that the splash screen hands over to the
 * main screen, with its title first and its five buttons. The test opens the activity behind the
 * package's launch intent. It then advances the main looper's clock by two seconds so the splash's
 * delayed step runs, and opens whichever activity the splash started. texts walks a view tree and
 * lists its visible texts, and LuckyRollerActTest reuses it to search a dialog.
 */
package com.lordavia.magicvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.magicvideomaker.activitys.MainActivity;
import com.lordavia.magicvideomaker.activitys.SplashActivity;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The README's start command: the app as Android starts it, up to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainScreenAfterSplash() throws Exception {
        MagicVideoMakerApp app = (MagicVideoMakerApp) RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest, and open builds its component by class
        // name, so this checks which activity the manifest really names.
        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(SplashActivity.class, splash.getClass());
        // The splash wait runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The splash must finish itself, not only start the next screen.
        assertTrue(splash.isFinishing());
        // getNextStartedActivity gives back the intent the splash started without running it, so
        // it is opened here by hand.
        Activity main = open(shadowOf(app).getNextStartedActivity());
        List<String> shown = texts(main.getWindow().getDecorView());
        System.out.println("On screen: " + main.getClass().getSimpleName() + "\n  " + String.join("\n  ", shown));
        assertEquals(MainActivity.class, main.getClass());
        // The title comes first because texts goes depth first and lists a parent before its
        // children, in child index order.
        assertEquals("TextView: Magic Video Maker Pro", shown.get(0));
        assertTrue(shown.containsAll(List.of("Button: Select video", "Button: Take video", "Button: Example",
                "Button: My videos", "Button: Settings")));
    }

    /** Starts the activity that the intent names. */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The class name comes from the intent's component. An intent with no component fails
        // here, and a class that is not an Activity fails in asSubclass. setup takes the activity
        // through create, start and resume.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** The visible texts of a view tree in layout order, each behind its view's type. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is INVISIBLE or GONE drops its whole subtree, even children that are
        // themselves visible.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Buttons are TextViews too, so they are listed under their runtime class's simple name.
        // Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are visited in index order, and their lists are joined in place to keep
                // layout order.
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}

/*
 * Launches the app under Robolectric the way the system would, then prints the visible texts of
 * the screen it ends on. The test first prints the port of the local payment server that TestApp
 * has started. It then builds MainActivity from a MAIN/LAUNCHER intent and follows the first
 * started intent that names a component, if there is one. It drains the main looper and walks that
 * screen's view tree through print.
 */
package tm.alashow.ctkm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tm.alashow.ctkm.ui.activity.MainActivity;

/**
 * The README's start command (excluded from the test run): launches the app as Android does (App, as
 * TestApp, which starts the payment-server stand-in on 127.0.0.1, then the launcher MainActivity),
 * prints the screen it shows with its texts; Robolectric then stops both.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("payment server stand-in on 127.0.0.1:" + TestApp.server.getPort());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, so its layout exists before
        // any started intents are read.
        Activity shown = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent next = shadowOf(shown).getNextStartedActivity();
        while (next != null && next.getComponent() == null) { // the notification-permission request
            next = shadowOf(shown).getNextStartedActivity();
        }
        if (next != null) {
            // Only one hop is followed. The class is loaded by name and must be an Activity
            // subclass, or asSubclass throws. Passing next keeps the extras the first screen put
            // in it.
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // Runs the tasks posted to the main looper, so texts set by posted callbacks are on screen
        // before printing.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen: " + shown.getClass().getSimpleName() + " - " + shown.getTitle());
        print(shown.getWindow().getDecorView(), "  ");
    }

    /**
     * Walks the tree depth first, children in index order. A view that is INVISIBLE or GONE cuts
     * off its whole subtree. The indent is passed down unchanged, so every printed line has the
     * same indentation.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = text.getHint() == null ? "" : " (" + text.getHint() + ")";
            // A view with neither text nor hint prints nothing. An empty EditText with hint
            // "Amount" prints the indent, then "[field] ", then " (Amount)".
            if (text.length() > 0 || hint.length() > 0) {
                // EditText is tested first because it is itself a clickable TextView. Other views
                // are marked as buttons by clickability, not by type.
                System.out.println(indent + (view instanceof EditText ? "[field] " : view.isClickable() ? "[button] " : "")
                        + text.getText() + hint + (view.isEnabled() ? "" : " (disabled)"));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}

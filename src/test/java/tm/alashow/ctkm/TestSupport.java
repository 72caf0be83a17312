package tm.alashow.ctkm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.db.UserRepository;
import paymentserver.PaymentServer;
import tm.alashow.ctkm.data.Hoard;
import tm.alashow.ctkm.model.Result;
import tm.alashow.ctkm.model.User;
import tm.alashow.ctkm.rest.ApiService;

/**
 * Base of the tests: the payment-server stand-in on 127.0.0.1 that TestApp starts for each test, and the statics that the app
 * keeps across Robolectric's tests (Picasso's singleton, the default EventBus, the snackbar queue) reset after each.
 */
public abstract class TestSupport {
    protected static final String ADMIN_PASSWORD = "admin1";
    protected PaymentServer server;

    @Before
    public void startServer() {
        server = TestApp.server;
    }

    @After
    public void resetStatics() throws Exception {
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        Picasso old = (Picasso) picasso.get(null);
        picasso.set(null, null);
        if (old != null) {
            old.shutdown();
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // a snackbar left current by an earlier test would hold back the next test's first one
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    protected String serverUrl() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /** What the first run and the register screen leave behind, done through the app's own calls. */
    protected void registerPoint() throws Exception {
        Hoard.setAdminPassword(ADMIN_PASSWORD);
        Hoard.setServerUrl(serverUrl());
        Result result = ApiService.getClient().register("point1", "secret1").execute().body();
        result.getData().getKeyValues().put("username", "point1");
        Hoard.saveLoginData(result.getData());
    }

    protected void loginAdmin() {
        Hoard.saveCredentials(0, ADMIN_PASSWORD);
    }

    /** Creates a user with the given flags and logs it in, as LoginActivity does. */
    protected User loginUser(String name, boolean seller, boolean canCollect) {
        UserRepository users = new UserRepository(RuntimeEnvironment.getApplication(), true);
        User user = users.createUser(name, "pass");
        user.setSeller(seller);
        user.setCanCollect(canCollect);
        users.save(user);
        users.close();
        Hoard.saveCredentials(user.getId(), "pass");
        return user;
    }

    protected static <T extends Activity> T start(Class<T> activityClass) {
        return Robolectric.buildActivity(activityClass).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** The next activity the given one started, skipping intents without a component. */
    protected static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (advancing Robolectric's clock) until the condition holds; the network runs for real. */
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}

package lk.ezsoft.simsdirectorapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import lk.ezsoft.simsdirectorapp.UI.MainActivity;
import lk.ezsoft.simsdirectorapp.UI.Fragments.DSRListDialogFragment;
import lk.ezsoft.simsdirectorapp.Utils.References;
import lk.ezsoft.simsdirectorapp.Utils.ServerRefrences;
import servers.AccountsServer;
import servers.TradeServer;

/**
 * A rule for each test: starts the server replacements and points the app at them through the
 * settings a user gives in Settings, as a fresh install on a new process would see them.
 */
public final class LocalServers extends ExternalResource {
    /**
     * Static so that the tests can reach the servers. The accounts server is started fresh for
     * each test; the trade server is started once and kept.
     */
    public static AccountsServer accounts;
    public static TradeServer trade;
    /** The screens a test opened, closed after it so that none stays subscribed to the app's events. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Override
    protected void before() {
        use();
    }

    @Override
    protected void after() {
        for (ActivityController<? extends Activity> screen : screens) {
            // Closed through pause, stop and destroy in turn, as the system would close them.
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    /** Fresh accounts (unpaid, passwords as in the data) and the trade server, for each test. */
    public static void use() {
        if (accounts != null) {
            accounts.stop();
        }
        // port() gives the port this server listens on, and the settings below take that value.
        accounts = AccountsServer.start(0);
        if (trade == null) {
            trade = TradeServer.start(0);
        }
        Context context = RuntimeEnvironment.getApplication();
        // commit writes before returning, so the settings are in place before newProcess and the
        // next screen read them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("host", "127.0.0.1:" + accounts.port())
                .putString("tmsip", "127.0.0.1:" + trade.port())
                .putBoolean("dev_mode", true)
                .putBoolean("dev_mode_tms", true)
                .commit();
        newProcess();
        // Deleting the saved folder removes any saved login, so a start shows Sign up.
        deleteTree(new File(ServerRefrences.SAVED_FOLDER));
    }

    /** MainActivity with the extras LoginTask gives a paid dealer-staff login. */
    public static ActivityController<MainActivity> openMain(String owner, String user, String password,
                                                            String previledge, String... locations) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("owner", owner).putExtra("user", user).putExtra("password", password)
                .putExtra("previledge", previledge).putExtra("isDealer", true).putExtra("company", "mobitel")
                .putExtra("name", user).putExtra("rememberMeFlag", true).putExtra("payment", "ok")
                .putStringArrayListExtra("locations", new ArrayList<>(Arrays.asList(locations)));
        // Kept so that after() closes it at the end of the test.
        return keep(Robolectric.buildActivity(MainActivity.class, intent).setup().visible());
    }

    public static <T extends Activity> ActivityController<T> keep(ActivityController<T> screen) {
        screens.add(screen);
        return screen;
    }

    /** The app caches its settings for the life of the process; a new start reads them afresh. */
    public static void newProcess() {
        try {
            for (Class<?> type : new Class<?>[]{References.class, ServerRefrences.class}) {
                // Clearing mInstance makes the next getInstance build its settings again from the
                // preferences.
                Field instance = type.getDeclaredField("mInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            // Nor has it loaded a DSR list yet.
            Field dsrAdapter = DSRListDialogFragment.class.getDeclaredField("dsrAdapter");
            dsrAdapter.setAccessible(true);
            dsrAdapter.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds: the app's tasks reply on real threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails with "timed out waiting" after 20 s.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void deleteTree(File file) {
        // Children go first, since a folder must be empty to delete. A missing path gives null
        // here and is left as it is.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}

/*
 * Walks through app start and sign-in with Robolectric. SplashActivity leads to LoginActivity,
 * whose sign-in task calls the local accounts server and then starts MainActivity, BlockedActivity
 * or DealerListActivity. Each test gets a fresh server and preferences from the LocalServers rule,
 * and setUp grants the permissions the app asks for. openNext follows this chain: it waits until
 * the current screen has started another, builds that one, and records its controller in a static
 * field. Other tests cover the empty-field checks, the owner prompt, remote config, the settings
 * screen, MainActivity's payment gate and connectivity changes.
 */
package lk.ezsoft.simsdirectorapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import lk.ezsoft.simsdirectorapp.Networking.NetworkChangeReceiver;
import lk.ezsoft.simsdirectorapp.Networking.NetworkUtil;
import lk.ezsoft.simsdirectorapp.UI.BlockedActivity;
import lk.ezsoft.simsdirectorapp.UI.DealerListActivity;
import lk.ezsoft.simsdirectorapp.UI.LoginActivity;
import lk.ezsoft.simsdirectorapp.UI.MainActivity;
import lk.ezsoft.simsdirectorapp.UI.SettingsActivity;
import lk.ezsoft.simsdirectorapp.UI.SplashActivity;
import lk.ezsoft.simsdirectorapp.UI.UpdateActivity;
import lk.ezsoft.simsdirectorapp.Utils.References;
import lk.ezsoft.simsdirectorapp.Utils.ServerRefrences;

/** The sign-in path, from SplashActivity to the main screen, against the accounts server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Default preferences, which hold the server addresses and the stored distributor; read to
     * check what sign-in and splash wrote.
     */
    private SharedPreferences prefs;
    /** The last screen openNext opened, as Robolectric hosts it (it follows a recreate). */
    private static ActivityController<? extends Activity> opened;

    /**
     * Gives every test a fresh accounts server, preferences and saved folder, and destroys the
     * screens opened through openNext afterwards.
     */
    @Rule
    public final LocalServers servers = new LocalServers();

    @Before
    public void setUp() {
        // Granted as a user would, so the permission request screen does not come between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE);
        // The same preferences the app reads, so the test sees its writes directly.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void newUserSignsUpIsBlockedUntilPaidThenSignsInAgain() {
        // A fresh install has no saved login, so the form shows Sign up along with the owner
        // field.
        LoginActivity login = start();
        assertEquals("Sign up", text(login, R.id.textView2));
        assertEquals(View.VISIBLE, login.findViewById(R.id.txtUserOwner).getVisibility());

        signIn(login, "sunrise", "sunil", "wrong");
        LocalServers.waitUntil(() -> "Invalid User or Password".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected password starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        // The account starts unpaid. Sign-in still opens MainActivity, which finishes itself and
        // moves on to BlockedActivity, and no distributor is stored.
        Activity main = openNext(signIn(login, "sunrise", "sunil", "sun123"));
        assertTrue(main.isFinishing());
        assertEquals("Not Set", prefs.getString("distributor", "Not Set"));
        Activity blocked = openNext(main);
        assertEquals(BlockedActivity.class, blocked.getClass());
        SecurityManager previous = System.getSecurityManager();
        // NoExit turns the restart's System.exit into an exception the test can catch.
        System.setSecurityManager(new AccountsScreensTest.NoExit());
        try {
            blocked.onBackPressed();
            // Reached only if back did not exit.
            fail("Back on the blocked screen restarts the app");
        } catch (SecurityException exited) {
            // The restart intent is started before the exit, so it is recorded even though the
            // exit aborts the call.
            assertEquals(SplashActivity.class.getName(), shadowOf(blocked).getNextStartedActivity().getComponent().getClassName());
        } finally {
            System.setSecurityManager(previous);
        }

        // Marking the account paid on the server lets the same credentials through on the next
        // sign-in.
        LocalServers.accounts.setPaid("sunrise", "sunil", true);
        main = openNext(signIn(login, "sunrise", "sunil", "sun123"));
        assertEquals("Total Summary", main.getTitle().toString());
        assertEquals("sunrise", MainActivity.OWNER);
        assertEquals("ALL", MainActivity.LOCATIONS.get(0));
        // ALL comes first; the remaining locations are sorted before comparing, so their order is
        // not fixed.
        assertEquals(Arrays.asList("KANDY", "MATALE"), MainActivity.LOCATIONS.subList(1, 3).stream().sorted().toList());
        // A paid sign-in writes the login file, named with the version code.
        assertTrue(new File(ServerRefrences.LOGIN_FILE + "1.0.ez").exists());

        // Drops the cached settings so the login file is read again. The form then shows Sign in,
        // hides the owner field and remembers the user.
        LocalServers.newProcess();
        login = start();
        assertEquals("Sign in", text(login, R.id.textView2));
        assertEquals(View.GONE, login.findViewById(R.id.txtUserOwner).getVisibility());
        assertEquals("sunil", text(login, R.id.txtUserName));
        assertTrue(((CheckBox) login.findViewById(R.id.ckboxRemember)).isChecked());
        ((EditText) login.findViewById(R.id.txtPassword)).setText("sun123");
        login.findViewById(R.id.btnSign).performClick();
        main = openNext(login);
        assertEquals("Total Summary", main.getTitle().toString());
        assertEquals("sunrise", MainActivity.OWNER);
    }

    @Test
    public void emptyFieldsAreMarkedAndNothingIsSent() {
        LoginActivity login = start();
        // With every field empty, the user name is marked.
        login.findViewById(R.id.btnSign).performClick();
        assertNotNull(((EditText) login.findViewById(R.id.txtUserName)).getError());
        ((EditText) login.findViewById(R.id.txtUserName)).setText("sunil");
        login.findViewById(R.id.btnSign).performClick();
        // The second press marks both the password and the owner field, and no screen starts at
        // any point.
        assertNotNull(((EditText) login.findViewById(R.id.txtPassword)).getError());
        assertNotNull(((EditText) login.findViewById(R.id.txtUserOwner)).getError());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void mobitelStaffPicksADealerFromTheSearchedList() {
        LoginActivity login = start();
        // Choosing staff hides the owner field, so staff sign in with an empty owner.
        login.findViewById(R.id.radioMobitelStaff).performClick();
        assertEquals(View.GONE, login.findViewById(R.id.txtUserOwner).getVisibility());
        LocalServers.accounts.setPaid("mobitel", "mohan", true);
        Activity dealers = openNext(signIn(login, "", "mohan", "mob123"));
        assertEquals(DealerListActivity.class, dealers.getClass());
        RecyclerView list = dealers.findViewById(R.id.recycler_dealer);
        // Two dealers come back for this staff account.
        assertEquals(2, list.getAdapter().getItemCount());

        ((SearchView) dealers.findViewById(R.id.search_dealer)).setQuery("harb", false);
        // The search filters the adapter, which leaves one row for the query.
        LocalServers.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // Layout gives the rows a size and position, so the tap lands on the row.
        layOut(dealers);
        View row = list.getChildAt(0);
        assertEquals("HARBOUR TELECOM", text(row, R.id.dsrCardName));
        tap(list, row);

        Intent next = shadowOf(dealers).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("harbour", next.getStringExtra("owner"));
        ArrayList<String> locations = next.getStringArrayListExtra("locations");
        // For a dealer the first location is All, unlike ALL for an owner sign-in.
        assertEquals("All", locations.get(0));
        assertEquals(Arrays.asList("GALLE", "MATARA"), locations.subList(1, 3).stream().sorted().toList());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("harbour", MainActivity.OWNER);
        // The main screen accepts the dealer's extras: it sets the owner and does not finish.
        assertFalse(main.isFinishing());
    }

    @Test
    public void signInWithNoStoredOwnerAsksForIt() throws Exception {
        new File(ServerRefrences.SAVED_FOLDER).mkdirs();
        // An empty login file makes the form show Sign in while holding no owner, so sign-in has
        // to ask for one.
        new File(ServerRefrences.LOGIN_FILE + "1.0.ez").createNewFile();
        LocalServers.accounts.setPaid("sunrise", "sunil", true);
        LoginActivity login = start();
        assertEquals("Sign in", text(login, R.id.textView2));
        ((EditText) login.findViewById(R.id.txtUserName)).setText("sunil");
        ((EditText) login.findViewById(R.id.txtPassword)).setText("sun123");
        login.findViewById(R.id.btnSign).performClick();
        // The owner prompt is the first fragment added to the login screen.
        LocalServers.waitUntil(() -> !login.getSupportFragmentManager().getFragments().isEmpty());
        AlertDialog dialog = (AlertDialog) ((DialogFragment) login.getSupportFragmentManager().getFragments().get(0)).getDialog();
        // Typed with a capital letter; it is stored in lower case.
        editTextIn(dialog.getWindow().getDecorView()).setText("Sunrise");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sunrise", prefs.getString("distributor", null));
        assertEquals("sunrise", References.getInstance(login).DISTRIBUTOR);

        // Saving the owner recreates the login screen; opened follows the recreate, so it returns
        // the new instance.
        LoginActivity again = (LoginActivity) opened.get();
        assertNotSame(login, again);
        again.findViewById(R.id.btnSign).performClick();
        // The recreated form signs in with the stored owner and passes it on to MainActivity.
        assertEquals("sunrise", openNext(again).getIntent().getStringExtra("owner"));
    }

    @Test
    public void startCopiesRemoteConfigOnlyOutsideDevMode() {
        // With both dev flags off, the splash fetches the remote config and copies it into the
        // preferences.
        prefs.edit().putBoolean("dev_mode", false).putBoolean("dev_mode_tms", false).commit();
        LocalServers.newProcess();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LocalServers.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("1.0", next.getStringExtra("vcode"));
        assertFalse(next.getBooleanExtra("flagLogin", true));
        assertEquals("127.0.0.1:8080", prefs.getString("host", null));
        assertEquals("127.0.0.1:8081", prefs.getString("tmsip", null));
        assertEquals("false", prefs.getString("dsr_alert", null));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // A matching version starts nothing; raising vcode to 2.0 sends the user to
        // UpdateActivity.
        assertNull(shadowOf(login).getNextStartedActivity());
        next.putExtra("vcode", "2.0");
        login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(UpdateActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsEditTheServerPreferences() {
        LoginActivity login = start();
        login.findViewById(R.id.btnSettings).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        // The preference screen is a platform fragment placed in the content view.
        SettingsActivity.ServerPreferences screen = (SettingsActivity.ServerPreferences) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ((EditTextPreference) screen.findPreference("host")).setText("127.0.0.1:9999");
        ((EditTextPreference) screen.findPreference("tmsip")).setText("127.0.0.1:9998");
        ((android.preference.CheckBoxPreference) screen.findPreference("dev_mode")).setChecked(false);
        // A new References reads the stored preferences directly, so the edits show without
        // resetting the cached instance.
        References references = new References(settings);
        assertEquals("127.0.0.1:9999", references.HOST_IP);
        assertEquals("127.0.0.1:9998", references.TMS_IP);
        assertFalse(references.DEV_MODE);
        // Only dev_mode was unchecked, so dev_mode_tms keeps the true value the rule set.
        assertTrue(references.DEV_MODE_TMS);
    }

    @Test
    public void mainScreenOpensEveryScreenOnlyForAPaidLogin() {
        ActivityController<MainActivity> controller = LocalServers.openMain("sunrise", "sunil", "sun123", "OWNER", "ALL", "KANDY");
        MainActivity main = controller.get();
        assertEquals("Total Summary", main.getTitle().toString());
        String[] titles = {"Total Summary", "Commission Summary", "Flag/Mod/FC Summary", "Flag/Mod/FC Summary (DSR)",
                "Achievement Summary", "Achievement Summary (DSR)", "BDE Summary", "TMS Dashboard",
                "TMS Summary Reports", "TMS Profit", "TMS Capital", "TMS Cash In Hand", "TMS Outstanding", "User Settings"};
        // Starts at 1 because item 0 is the screen already shown; the item ids follow the order of
        // titles.
        for (int screen = 1; screen < titles.length; screen++) {
            shadowOf(main).clickMenuItem(screen);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(titles[screen], main.getTitle().toString());
        }

        // Both an unpaid marker and a missing one make MainActivity start BlockedActivity and
        // finish itself.
        for (String payment : new String[]{"unpaid", null}) {
            Intent intent = new Intent(main.getIntent()).putExtra("payment", payment);
            MainActivity blocked = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            assertEquals(BlockedActivity.class.getName(), shadowOf(blocked).getNextStartedActivity().getComponent().getClassName());
            assertTrue(blocked.isFinishing());
        }
    }

    @Test
    public void connectivityChangesReachTheReceiver() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The manifest registers NetworkChangeReceiver for connectivity broadcasts.
        assertEquals(NetworkChangeReceiver.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryBroadcastReceivers(change, 0).get(0).activityInfo.name);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        assertNotEquals("Not connected to Internet", NetworkUtil.getConnectivityStatusString(RuntimeEnvironment.getApplication()));
        // With no active network, the status string reads Not connected to Internet.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("Not connected to Internet", NetworkUtil.getConnectivityStatusString(RuntimeEnvironment.getApplication()));
    }

    // --- driving the screens as a user does ---

    private LoginActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash moves on only after its task replies, so the test waits for the started
        // intent.
        LocalServers.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return (LoginActivity) openNext(splash);
    }

    /** Fills the form (the owner only where it shows) and taps Sign in. */
    private static LoginActivity signIn(LoginActivity login, String owner, String user, String password) {
        ((EditText) login.findViewById(R.id.txtUserOwner)).setText(owner);
        ((EditText) login.findViewById(R.id.txtUserName)).setText(user);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnSign).performClick();
        return login;
    }

    /** Opens the screen an activity started, once its task has replied. */
    private static Activity openNext(Activity from) {
        // The next screen is started from a reply on a real thread, hence the wait.
        LocalServers.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // Builds whichever class the intent names. keep registers it so the rule destroys it
            // after the test.
            opened = LocalServers.keep(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().visible());
            return opened.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Searches depth-first and returns the first EditText, or null when the tree has none.
     */
    private static EditText editTextIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void layOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Measures the whole window at 480 by 800, so the list rows get real bounds.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    /** A finger down and up on the row, as MyRecyclerListener sees a tap. */
    private static void tap(RecyclerView list, View row) {
        // getX and getY include translation, so this is the row's centre in the list's
        // coordinates.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}

/*
 * Drives the signed-in owner's accounts screens in Robolectric the way a user would: it opens
 * screens from the menu, picks locations, durations, months and DSRs, taps list rows, and reads
 * the rendered text back as one string per screen. Each test opens MainActivity through the
 * LocalServers rule, which gives it a fresh local accounts server and preferences. The test then
 * compares screen text with expect. expect keeps idling the main looper and retrying, because
 * replies arrive on real threads. holdRequests and release pause the app's AsyncTask work and run
 * it later, so a test can act while a request is still pending. The password test turns
 * System.exit into an exception so it can observe the restart.
 */
package lk.ezsoft.simsdirectorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

import lk.ezsoft.simsdirectorapp.Pickers.MonthPickerFragment;
import lk.ezsoft.simsdirectorapp.UI.LoginActivity;
import lk.ezsoft.simsdirectorapp.UI.MainActivity;
import lk.ezsoft.simsdirectorapp.UI.SplashActivity;
import lk.ezsoft.simsdirectorapp.UI.Fragments.DSRListDialogFragment;

/**
 * The accounts server screens as a signed-in owner uses them (sunrise / sunil), against the
 * accounts server replacement. Expected figures are those stubs/data/accounts gives for the filters.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsScreensTest {
    /**
     * Location spinner entries in order: index 0 is ALL, so select with position 1 picks KANDY and
     * position 2 picks MATALE.
     */
    static final String[] OWNER_LOCATIONS = {"ALL", "KANDY", "MATALE"};
    /**
     * Runs around every test: before, it starts a fresh accounts server and rewrites the
     * preferences; after, it pauses, stops and destroys every screen opened through openMain.
     */
    @Rule
    public final LocalServers servers = new LocalServers();

    @Test
    public void totalSummaryShowsTheMonthsCardsPerTypeAndLocation() {
        // Opens the main screen as an OWNER with the three locations. It lands on the first menu
        // screen, Total Summary.
        MainActivity main = LocalServers.openMain("sunrise", "sunil", "sun123", "OWNER", OWNER_LOCATIONS).get();
        assertEquals("Total Summary", main.getTitle().toString());
        // The month button starts on the current month, formatted as year-month.
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), text(main, R.id.btnMonthSelector));
        // The supplier is read fresh on each call, so expect can poll it until the reply has been
        // drawn. Its text is the month, the location, then the rows.
        Supplier<String> screen = dashboardScreen(main, () -> rows(main.findViewById(R.id.recyclerView)));
        // A fixed month keeps the expected figures the same whatever day the test runs.
        pickMonth(main, 2026, 11);
        expect("2026-11 ALL: 420 Target, 355 Activations, 59 Flagging's, 36 Modifications, 286 First Calls, "
                + "249 Completed, 15 Rejections, 5325 Prepaid Commission, 1320 Freelancer Commission", screen);
        // Changing the location refetches for KANDY and keeps the chosen month.
        select(main, R.id.spinnerTmsReports, 1);
        expect("2026-11 KANDY: 285 Target, 234 Activations, 36 Flagging's, 18 Modifications, 181 First Calls, "
                + "179 Completed, 11 Rejections, 2691 Prepaid Commission, 780 Freelancer Commission", screen);
        // The postpaid type replaces the prepaid cards, such as First Calls and Rejections, with
        // postpaid counts and commission cards.
        main.findViewById(R.id.radioPostpaid).performClick();
        expect("2026-11 KANDY: 20 Target, 21 Activations, 6 Modifications, 11 Rcvd Before-5 Days, 11 Rcvd After-5 Days, "
                + "2500 BB Commission, 4500 BB Incentive, 0 BB Sub, 0 BB Advance, 0 BB Clawback, 2250 POS Advance, "
                + "0 POS After-Months, 0 POS Clawback, 0 CRPMI, 1400 Activation Commission", screen);
        // The devices type shows only the issued and sold counts.
        main.findViewById(R.id.radioDevices).performClick();
        expect("2026-11 KANDY: 36 Issued Count, 20 Sold Count", screen);
        // Next moves one month forward and refetches with the current type and location. The
        // second step reaches a month with no data, which shows zero counts rather than hiding the
        // cards.
        main.findViewById(R.id.btnNext).performClick();
        expect("2026-12 KANDY: 30 Issued Count, 27 Sold Count", screen);
        main.findViewById(R.id.btnNext).performClick();
        expect("2027-01 KANDY: 0 Issued Count, 0 Sold Count", screen);
        // Two steps back return to the starting month, so next and previous each move exactly one
        // month.
        main.findViewById(R.id.btnPrev).performClick();
        main.findViewById(R.id.btnPrev).performClick();
        expect("2026-11 KANDY: 36 Issued Count, 20 Sold Count", screen);
        // A month picked from the picker after stepping keeps the devices type and the KANDY
        // location.
        pickMonth(main, 2026, 10);
        expect("2026-10 KANDY: 35 Issued Count, 31 Sold Count", screen);
    }

    @Test
    public void commissionSummaryShowsRowsAndTotalsAndFreelancerFigures() {
        MainActivity main = LocalServers.openMain("sunrise", "sunil", "sun123", "OWNER", OWNER_LOCATIONS).get();
        // Menu item 1 is Commission Summary. The item ids follow the title order checked in
        // SignInTest's menu test.
        menu(main, 1);
        assertEquals("Commission Summary", main.getTitle().toString());
        // On this screen the third radio button reads Freelancer and switches the list to
        // per-freelancer figures.
        assertEquals("Freelancer", ((TextView) main.findViewById(R.id.radioDevices)).getText().toString());
        // Rows are sorted before comparing, so the expectation does not depend on the order the
        // adapter shows them in.
        Supplier<String> screen = dashboardScreen(main, () -> text(main, R.id.txtTotalCommission) + " / "
                + text(main, R.id.txtTotalActivations) + " / " + text(main, R.id.txtTotalCommissionReceived) + " "
                + sorted(rows(main.findViewById(R.id.recyclerView))));
        pickMonth(main, 2026, 11);
        // The rows add up to the total: 3350 + 1215 + 760 = 5325, shown as Rs. 5325.
        expect("2026-11 ALL: Rs. 5325 / 355 / 310 [Activation Commission 134 numbers Total Rs. 3350, "
                + "First Call Bonus 81 numbers Total Rs. 1215, Reload Commission 95 numbers Total Rs. 760]", screen);
        main.findViewById(R.id.radioDevices).performClick();
        // Freelancer rows add up too: 420 + 240 + 660 = 1320, and 14 + 8 + 22 = 44 numbers. That
        // 44 appears as both the activations count and the received count.
        expect("2026-11 ALL: Rs. 1320 / 44 / 44 [Anura Bandara 14 numbers Total Rs. 420, "
                + "Chathura Lakmal 8 numbers Total Rs. 240, Dinesh Kumara 22 numbers Total Rs. 660]", screen);
        // Previous moves back one month with the Freelancer view still selected.
        main.findViewById(R.id.btnPrev).performClick();
        expect("2026-10 ALL: Rs. 1470 / 49 / 49 [Anura Bandara 10 numbers Total Rs. 300, "
                + "Chathura Lakmal 27 numbers Total Rs. 810, Dinesh Kumara 12 numbers Total Rs. 360]", screen);
        // MATALE has only two freelancers with figures, so the list shrinks to two rows: 360 + 360
        // = 720 and 12 + 12 = 24.
        select(main, R.id.spinnerTmsReports, 2);
        expect("2026-10 MATALE: Rs. 720 / 24 / 24 [Chathura Lakmal 12 numbers Total Rs. 360, "
                + "Dinesh Kumara 12 numbers Total Rs. 360]", screen);
    }

    @Test
    public void flagModFcSummarySendsTheDurationAndKeepsTheCardOrder() {
        MainActivity main = LocalServers.openMain("sunrise", "sunil", "sun123", "OWNER", OWNER_LOCATIONS).get();
        // Menu item 2 opens the Flag/Mod/FC Summary.
        menu(main, 2);
        assertEquals("Flag/Mod/FC Summary", main.getTitle().toString());
        // The selected duration and the activations count are read alongside the cards, so each
        // expectation checks both which range was chosen and what came back.
        Supplier<String> screen = dashboardScreen(main, () -> ((Spinner) main.findViewById(R.id.spinnerDuration))
                .getSelectedItem() + " activations " + text(main, R.id.txtActivations) + ": "
                + rows(main.findViewById(R.id.recyclerView)));
        pickMonth(main, 2026, 11);
        // Each ratio shown is the count over the activations, truncated: 18 of 96 is 18.75%, shown
        // as 18%; 63 of 96 is 65.6%, shown as 65%.
        expect("2026-11 ALL: 1-10 Days activations 96: 18 Flagging, 18% Flag Ratio, 9 Modifications, "
                + "9% Modification Ratio, 74 First Calls, 77% First Calls Ratio, 63 Completed Count, 65% Completed Ratio", screen);
        // Position 1 of the duration spinner is the middle range of days. Each change refetches,
        // so activations and counts change while the month and location stay.
        select(main, R.id.spinnerDuration, 1);
        expect("2026-11 ALL: 11-20 Days activations 137: 25 Flagging, 18% Flag Ratio, 10 Modifications, "
                + "7% Modification Ratio, 99 First Calls, 72% First Calls Ratio, 96 Completed Count, 70% Completed Ratio", screen);
        select(main, R.id.spinnerDuration, 2);
        // Truncation again: 17 of 122 is 13.9%, shown as 13%, and 113 of 122 is 92.6%, shown as
        // 92%.
        expect("2026-11 ALL: 21-31 Days activations 122: 16 Flagging, 13% Flag Ratio, 17 Modifications, "
                + "13% Modification Ratio, 113 First Calls, 92% First Calls Ratio, 90 Completed Count, 73% Completed Ratio", screen);
        // Changing the location keeps the last chosen duration, as the expected range in the text
        // shows.
        select(main, R.id.spinnerTmsReports, 1);
        expect("2026-11 KANDY: 21-31 Days activations 88: 11 Flagging, 12% Flag Ratio, 12 Modifications, "
                + "13% Modification Ratio, 82 First Calls, 93% First Calls Ratio, 73 Completed Count, 82% Completed Ratio", screen);
    }

    @Test
    public void flagModFcDsrFormPicksADsrFromTheFilteredListAndShowsTheirFigures() {
        MainActivity main = LocalServers.openMain("sunrise", "sunil", "sun123", "OWNER", OWNER_LOCATIONS).get();
        // Requests are held from here, so the DSR dialog opens while its first list is still
        // pending.
        List<Runnable> requests = holdRequests();
        // Menu item 3 opens the DSR form, which shows the DSR list dialog at once; dsrDialog
        // checks that it is showing.
        menu(main, 3);
        assertEquals("Flag/Mod/FC Summary (DSR)", main.getTitle().toString());
        Fragment dashboard = main.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        DSRListDialogFragment dialog = dsrDialog(dashboard);
        // Typed while the first list is still on its way: there is nothing to search yet.
        SearchView search = dialog.requireView().findViewById(R.id.search_dsr);
        // Before the list arrives the count line reads Fetching.. and the recycler is not visible,
        // so no names are read.
        assertEquals("Fetching.. []", dsrList(dialog));
        search.setQuery("ka", false);
        // After release all three names show even though the query typed earlier is still in the
        // box: that query is not applied to the list that arrives.
        release(requests);
        expect("Found 3 Results [KAMAL PERERA, NIMAL SILVA, SAMAN FERNANDO]", () -> dsrList(dialog));
        // A query typed after loading filters the rows. The lower-case text matches an upper-case
        // name, and the count line keeps the full count of 3.
        search.setQuery("sil", false);
        expect("Found 3 Results [NIMAL SILVA]", () -> dsrList(dialog));
        // Tapping a row picks that DSR. The dialog is dismissed and the name moves onto the DSR
        // button.
        tap(dialog.requireView().findViewById(R.id.recycler_dsr), "NIMAL SILVA");
        assertTrue(children(dashboard, DSRListDialogFragment.class).isEmpty());
        assertEquals("NIMAL SILVA", text(main, R.id.btnDsr));
        Supplier<String> screen = dashboardScreen(main, () -> text(main, R.id.btnDsr) + " " + text(main, R.id.txtActivations)
                + ": " + rows(main.findViewById(R.id.recyclerView)));
        // The dashboard refetches for the chosen DSR. Waiting until neither the count line nor the
        // list is loading keeps the month change from racing that fetch.
        LocalServers.waitUntil(() -> !screen.get().contains("Fetching") && !screen.get().contains("(hidden)"));
        pickMonth(main, 2026, 11);
        expect("2026-11 ALL: NIMAL SILVA 29: 5 Flagging, 17% Flag Ratio, 1 Modifications, 3% Modification Ratio, "
                + "21 First Calls, 72% First Calls Ratio, 17 Completed Count, 58% Completed Ratio", screen);
        // The DSR button reopens the dialog, which lists all three names again rather than the
        // earlier filtered result.
        main.findViewById(R.id.btnDsr).performClick();
        DSRListDialogFragment again = dsrDialog(dashboard);
        expect("Found 3 Results [KAMAL PERERA, NIMAL SILVA, SAMAN FERNANDO]", () -> dsrList(again));
        tap(again.requireView().findViewById(R.id.recycler_dsr), "KAMAL PERERA");
        expect("2026-11 ALL: KAMAL PERERA 26: 6 Flagging, 23% Flag Ratio, 3 Modifications, 11% Modification Ratio, "
                + "16 First Calls, 61% First Calls Ratio, 19 Completed Count, 73% Completed Ratio", screen);
    }

    @Test
    public void achievementSummaryListsMonthsNewestFirstAndChartsThemOldestFirst() {
        MainActivity main = LocalServers.openMain("sunrise", "sunil", "sun123", "OWNER", OWNER_LOCATIONS).get();
        menu(main, 4);
        assertEquals("Achievement Summary", main.getTitle().toString());
        // This screen has no month picker. Its rows list several months, and the chart's first
        // data set is read as x=y pairs.
        Supplier<String> screen = () -> rows(main.findViewById(R.id.recyclerView)) + " chart " + chart(main);
        // Each row shows target, achieved, and achieved minus target: 355 - 420 = -65. The chart
        // runs the other way, with the oldest month at x=1, so its last point, 211, is the newest
        // row.
        expect("2026-12 Target: 350 Achieved: 211 -139, 2026-11 Target: 420 Achieved: 355 -65, "
                + "2026-10 Target: 370 Achieved: 247 -123, 2026-09 Target: 415 Achieved: 411 -4, "
                + "2026-08 Target: 410 Achieved: 369 -41 chart 1=369 2=411 3=247 4=355 5=211", screen);
        select(main, R.id.spinnerTmsReports, 1);
        expect("2026-12 Target: 245 Achieved: 115 -130, 2026-11 Target: 285 Achieved: 234 -51, "
                + "2026-10 Target: 240 Achieved: 158 -82, 2026-09 Target: 275 Achieved: 271 -4, "
                + "2026-08 Target: 250 Achieved: 220 -30 chart 1=220 2=271 3=158 4=234 5=115", screen);
        // Positive differences show without a plus sign: 21 - 20 shows as 1.
        main.findViewById(R.id.radioPostpaid).performClick();
        expect("2026-12 Target: 25 Achieved: 21 -4, 2026-11 Target: 20 Achieved: 21 1, "
                + "2026-10 Target: 29 Achieved: 21 -8, 2026-09 Target: 34 Achieved: 17 -17, "
                + "2026-08 Target: 32 Achieved: 25 -7 chart 1=25 2=17 3=21 4=21 5=21", screen);

        // Menu item 5 opens the DSR variant, which opens its own DSR list dialog. Requests are not
        // held here, so the list loads straight away.
        menu(main, 5);
        assertEquals("Achievement Summary (DSR)", main.getTitle().toString());
        Fragment achievement = main.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        DSRListDialogFragment dialog = dsrDialog(achievement);
        expect("Found 3 Results [KAMAL PERERA, NIMAL SILVA, SAMAN FERNANDO]", () -> dsrList(dialog));
        tap(dialog.requireView().findViewById(R.id.recycler_dsr), "SAMAN FERNANDO");
        assertEquals("SAMAN FERNANDO", text(main, R.id.btnDsr2));
        expect("2026-12 Target: 105 Achieved: 96 -9, 2026-11 Target: 135 Achieved: 121 -14, "
                + "2026-10 Target: 130 Achieved: 89 -41, 2026-09 Target: 140 Achieved: 140 0, "
                + "2026-08 Target: 160 Achieved: 149 -11 chart 1=149 2=140 3=89 4=121 5=96", screen);
        // Postpaid on the DSR variant keeps the DSR that was picked.
        main.findViewById(R.id.radioPostpaid).performClick();
        expect("2026-12 Target: 11 Achieved: 13 2, 2026-11 Target: 20 Achieved: 3 -17, "
                + "2026-10 Target: 18 Achieved: 5 -13, 2026-09 Target: 22 Achieved: 6 -16, "
                + "2026-08 Target: 12 Achieved: 15 3 chart 1=15 2=6 3=5 4=3 5=13", screen);
    }

    @Test
    public void userSettingsChangesThePasswordRestartsAndTheNewPasswordSignsIn() throws Exception {
        MainActivity main = LocalServers.openMain("sunrise", "sunil", "sun123", "OWNER", OWNER_LOCATIONS).get();
        // Menu item 13, the last entry, is User Settings.
        menu(main, 13);
        assertEquals("User Settings", main.getTitle().toString());
        EditText current = main.findViewById(R.id.txtCurrentPass), next = main.findViewById(R.id.txtNewPass),
                confirm = main.findViewById(R.id.txtConfirmPass);
        View change = main.findViewById(R.id.btnChangePass);
        // Each press stops at the first problem it finds, so the fields are filled one at a time
        // to see each message in turn.
        change.performClick();
        assertEquals("Enter Current Password", String.valueOf(current.getError()));
        // A wrong current password is rejected at once with a toast rather than a field error.
        // This happens before the new password fields are checked.
        current.setText("sun999");
        change.performClick();
        assertEquals("Current Password is not valid", ShadowToast.getTextOfLatestToast());
        current.setText("sun123");
        change.performClick();
        assertEquals("Enter New Password", String.valueOf(next.getError()));
        next.setText("sun456");
        change.performClick();
        assertEquals("Confirm New Password", String.valueOf(confirm.getError()));
        confirm.setText("sun457");
        change.performClick();
        assertEquals("Confirm password didn't match", ShadowToast.getTextOfLatestToast());
        // None of these failures starts another screen or restarts the app.
        assertNull(shadowOf(main).peekNextStartedActivity());

        confirm.setText("sun456");
        // The change request is held so the user can leave the screen before the reply arrives.
        List<Runnable> requests = holdRequests();
        change.performClick();
        // The user leaves the screen before the reply comes.
        menu(main, 0);
        SecurityManager previous = System.getSecurityManager();
        // NoExit turns the app's System.exit into a SecurityException, so the test sees the exit
        // instead of the JVM ending.
        System.setSecurityManager(new NoExit());
        boolean exited = false;
        try {
            // The held request runs now. Its reply comes back on another thread, so the main
            // looper is idled in a loop for up to 20 seconds until the exit is thrown.
            release(requests);
            long end = System.currentTimeMillis() + 20000;
            while (!exited && System.currentTimeMillis() < end) {
                try {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                } catch (SecurityException e) {
                    exited = true;
                }
            }
        } finally {
            // Restored in finally so a failure here does not leave NoExit installed for later
            // tests.
            System.setSecurityManager(previous);
        }
        assertTrue("the app did not exit", exited);
        // Before exiting, the app starts SplashActivity with a cleared task, which is the restart.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // The restarted process signs in again through the splash and login screens.
        LocalServers.newProcess();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        Intent toLogin = shadowOf(splash).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().visible().get();
        // The user name is remembered across the restart.
        assertEquals("sunil", ((TextView) login.findViewById(R.id.txtUserName)).getText().toString());
        // Drains the other started activities, so the later checks see only what the sign-in
        // starts.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the permission request Dexter starts
        }
        ((TextView) login.findViewById(R.id.txtPassword)).setText("sun123");
        login.findViewById(R.id.btnSign).performClick();
        // The old password is now refused, and no screen is started.
        LocalServers.waitUntil(() -> "Invalid User or Password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).peekNextStartedActivity());
        ((TextView) login.findViewById(R.id.txtPassword)).setText("sun456");
        login.findViewById(R.id.btnSign).performClick();
        LocalServers.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent signedIn = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), signedIn.getComponent().getClassName());
        // MainActivity receives the owner and the new password as extras.
        assertEquals("sunrise", signedIn.getStringExtra("owner"));
        assertEquals("sun456", signedIn.getStringExtra("password"));
    }

    /** Lets everything but System.exit, which it turns into a SecurityException. */
    static final class NoExit extends SecurityManager {
        /**
         * Both checkPermission overrides allow everything, so installing this manager changes only
         * how exit behaves.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // The exit status goes into the message, so a failure shows which exit fired.
            throw new SecurityException("System.exit(" + status + ")");
        }
    }

    // ---- driving the screens as a user does ----

    /** Holds the requests the app starts from now on, until release sends them. */
    static List<Runnable> holdRequests() {
        // From now on every AsyncTask the app executes is appended to this list instead of
        // running.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    static void release(List<Runnable> held) {
        // The executor is reset before the held tasks run. Tasks they start then run at once
        // instead of being added to the list being iterated, which would throw
        // ConcurrentModificationException.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
    }

    static void menu(Activity activity, int id) {
        // Idling runs the fragment transaction the click posts, so the new screen is in place when
        // this returns.
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a spinner entry, as choosing it from the spinner's list does. */
    static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // Idling lets the selection listener, and whatever it posts, run before the test reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the month picker from the month button, steps to the year and presses the month. */
    static void pickMonth(FragmentActivity activity, int year, int month) {
        // The picker is a child of the dashboard fragment, so the host is fetched before the
        // button opens it.
        Fragment dashboard = activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        activity.findViewById(R.id.btnMonthSelector).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picker = children(dashboard, MonthPickerFragment.class).get(0).requireView();
        TextView shownYear = picker.findViewById(R.id.txtMPyear);
        // Steps one year at a time: Prev while the shown year is above the target, Next while it
        // is below.
        while (Integer.parseInt(shownYear.getText().toString()) != year) {
            picker.findViewById(Integer.parseInt(shownYear.getText().toString()) > year ? R.id.btnMPPrev : R.id.btnMPNext).performClick();
        }
        // Month buttons are found by resource name, so month 11 looks up the id btn11 and months
        // are 1-based.
        picker.findViewById(activity.getResources().getIdentifier("btn" + month, "id", activity.getPackageName())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row showing the text, as a finger on the row's centre does. */
    static void tap(RecyclerView list, String text) {
        // Laying the list out first gives every row a view and a position to touch.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                // getLeft and getTop are relative to the list, so this is the row's centre in the
                // list's own coordinates, where the touch events are sent.
                float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                // The up event comes 50 ms after the down, well inside a tap rather than a long
                // press.
                list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The failure message lists every row, so it shows what was on screen.
        throw new AssertionError("no row shows " + text + ": " + rows(list));
    }

    static DSRListDialogFragment dsrDialog(Fragment host) {
        List<DSRListDialogFragment> shown = children(host, DSRListDialogFragment.class);
        // Exactly one dialog must be added; two would mean the list was opened twice.
        assertEquals("DSR lists shown", 1, shown.size());
        assertNotNull(shown.get(0).getDialog());
        assertTrue(shown.get(0).getDialog().isShowing());
        return shown.get(0);
    }

    static <T extends Fragment> List<T> children(Fragment host, Class<T> type) {
        // Idling first applies pending fragment adds and dismissals. Fragments that are still in
        // the manager but no longer added are skipped by isAdded.
        shadowOf(Looper.getMainLooper()).idle();
        List<T> found = new ArrayList<>();
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                found.add(type.cast(f));
            }
        }
        return found;
    }

    // ---- reading what the screen shows ----

    /** The month button and the location shown, then what the screen part gives. */
    static Supplier<String> dashboardScreen(Activity main, Supplier<String> part) {
        // Gives the prefix every dashboard expectation starts with: the month button text, the
        // selected location, and a colon.
        return () -> text(main, R.id.btnMonthSelector) + " "
                + ((Spinner) main.findViewById(R.id.spinnerTmsReports)).getSelectedItem() + ": " + part.get();
    }

    /** The DSR list dialog's count line and the names it lists, sorted. */
    static String dsrList(DSRListDialogFragment dialog) {
        View view = dialog.requireView();
        RecyclerView list = view.findViewById(R.id.recycler_dsr);
        List<String> names = new ArrayList<>();
        // While loading, the recycler is hidden and no names are read, so the result is the count
        // line followed by [].
        if (list.getVisibility() == View.VISIBLE) {
            layOut(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                names.add(((TextView) list.getChildAt(i).findViewById(R.id.dsrCardName)).getText().toString());
            }
        }
        // Sorted so that the adapter's order does not matter.
        Collections.sort(names);
        return ((TextView) view.findViewById(R.id.txtDsrCount)).getText() + " " + names;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Each row on screen as its texts, or "(hidden)" while the list is not shown. */
    static String rows(RecyclerView list) {
        if (list.getVisibility() != View.VISIBLE) {
            // Lets expect keep polling through a loading state instead of reading stale or empty
            // rows.
            return "(hidden)";
        }
        layOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return String.join(", ", rows);
    }

    static String sorted(String rows) {
        // Splits on the same comma and space that rows joins with, so a row whose text contains
        // one would be split too.
        List<String> list = new ArrayList<>(List.of(rows.split(", ")));
        Collections.sort(list);
        return list.toString();
    }

    static String chart(Activity activity) {
        LineChart chart = activity.findViewById(R.id.chart);
        // Before any data is set the chart has none, reported as none.
        if (chart.getData() == null) {
            return "none";
        }
        ILineDataSet set = chart.getData().getDataSetByIndex(0);
        List<String> points = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            // Entry x and y are floats; rounding turns 369.0 into 369.
            points.add(Math.round(set.getEntryForIndex(i).getX()) + "=" + Math.round(set.getEntryForIndex(i).getY()));
        }
        return String.join(" ", points);
    }

    /** Lays a list out tall enough to hold every row, so each row has a view to read or tap. */
    static void layOut(RecyclerView list) {
        // At 480 by 20000 px the list is tall enough to bind every row at once, since RecyclerView
        // creates views only for rows inside its height.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().trim();
        }
        List<String> parts = new ArrayList<>();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String part = texts(((ViewGroup) view).getChildAt(i));
                // Empty texts are dropped so blank views do not add extra spaces to the joined
                // string.
                if (!part.isEmpty()) {
                    parts.add(part);
                }
            }
        }
        return String.join(" ", parts);
    }

    /** Waits for the screen to show the expected text; fails with what it shows instead. */
    static void expect(String expected, Supplier<String> shown) {
        // Allows 15 seconds for a reply to be drawn. Each pass idles the main looper and sleeps 20
        // ms so replies from background threads can post.
        long end = System.currentTimeMillis() + 15000;
        while (!expected.equals(shown.get()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The final assertion reports the expected text against the last text shown.
        assertEquals(expected, shown.get());
    }
}

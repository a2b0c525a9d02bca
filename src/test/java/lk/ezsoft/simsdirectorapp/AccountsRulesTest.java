/*
 * Robolectric tests that open MainActivity against the local servers and check what the accounts
 * screens show. They cover a non-owner's dashboard limited to one location, zero cards or an empty
 * view when replies lack figures or fail, and a DSR pick dialog that reopens after a trip to the
 * background until a DSR is picked. They also check that a refused or failed password change
 * leaves the activity running. Most reading of rows, texts and dialogs goes through helpers shared
 * with AccountsScreensTest.
 */
package lk.ezsoft.simsdirectorapp;

import static lk.ezsoft.simsdirectorapp.AccountsScreensTest.children;
import static lk.ezsoft.simsdirectorapp.AccountsScreensTest.dashboardScreen;
import static lk.ezsoft.simsdirectorapp.AccountsScreensTest.dsrDialog;
import static lk.ezsoft.simsdirectorapp.AccountsScreensTest.dsrList;
import static lk.ezsoft.simsdirectorapp.AccountsScreensTest.expect;
import static lk.ezsoft.simsdirectorapp.AccountsScreensTest.menu;
import static lk.ezsoft.simsdirectorapp.AccountsScreensTest.pickMonth;
import static lk.ezsoft.simsdirectorapp.AccountsScreensTest.rows;
import static lk.ezsoft.simsdirectorapp.AccountsScreensTest.tap;
import static lk.ezsoft.simsdirectorapp.AccountsScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

import lk.ezsoft.simsdirectorapp.UI.MainActivity;
import lk.ezsoft.simsdirectorapp.UI.Fragments.DSRListDialogFragment;

/** The rules the accounts server screens rest on: who sees what, empty and failed replies, the DSR pick. */
@RunWith(RobolectricTestRunner.class)
public class AccountsRulesTest {
    /**
     * LocalServers serves both as this rule and through its static helpers: openMain, newProcess,
     * waitUntil and the trade server.
     */
    @Rule
    public final LocalServers servers = new LocalServers();

    @Test
    public void aNonOwnerSeesTheirLocationsCountsButNoFinancialCards() {
        // A user with the privilege "manager", not OWNER, whose only location is MATALE.
        MainActivity main = LocalServers.openMain("sunrise", "mala", "mala123", "manager", "MATALE").get();
        // The supplier is read again on each check, so after each radio click it gives whatever
        // cards are then shown.
        Supplier<String> screen = dashboardScreen(main, () -> rows(main.findViewById(R.id.recyclerView)));
        // Month 11 of 2026 appears in the expected text as 2026-11.
        pickMonth(main, 2026, 11);
        // Only counts are shown; the two commission cards that end the owner's prepaid list in the
        // next test are absent.
        expect("2026-11 MATALE: 135 Target, 121 Activations, 23 Flagging's, 18 Modifications, 105 First Calls, "
                + "70 Completed, 4 Rejections", screen);
        // Postpaid likewise shows no BB, POS, CRPMI or activation commission cards, which the
        // owner sees in the next test.
        main.findViewById(R.id.radioPostpaid).performClick();
        expect("2026-11 MATALE: 20 Target, 3 Activations, 1 Modifications, 4 Rcvd Before-5 Days, 5 Rcvd After-5 Days", screen);
        main.findViewById(R.id.radioDevices).performClick();
        expect("2026-11 MATALE: 27 Issued Count, 26 Sold Count", screen);
    }

    @Test
    public void aReplyWithoutFiguresShowsZeroCardsOrNoData() {
        // An owner the server does not know: every reply is empty.
        MainActivity main = LocalServers.openMain("nosuchowner", "sunil", "sun123", "OWNER", "ALL").get();
        // Found once, because the three radio clicks below stay on the same screen.
        RecyclerView cards = main.findViewById(R.id.recyclerView);
        // The owner's prepaid list: the counts plus both commission cards, each 0 because the
        // reply carries no figures.
        String prepaidZeros = "0 Target, 0 Activations, 0 Flagging's, 0 Modifications, 0 First Calls, 0 Completed, "
                + "0 Rejections, 0 Prepaid Commission, 0 Freelancer Commission";
        expect(prepaidZeros, () -> rows(cards));
        main.findViewById(R.id.radioPostpaid).performClick();
        expect("0 Target, 0 Activations, 0 Modifications, 0 Rcvd Before-5 Days, 0 Rcvd After-5 Days, 0 BB Commission, "
                + "0 BB Incentive, 0 BB Sub, 0 BB Advance, 0 BB Clawback, 0 POS Advance, 0 POS After-Months, "
                + "0 POS Clawback, 0 CRPMI, 0 Activation Commission", () -> rows(cards));
        main.findViewById(R.id.radioDevices).performClick();
        expect("0 Issued Count, 0 Sold Count", () -> rows(cards));
        // Screen 1 in SCREENS is Commission Summary; its three totals read 0 and its empty view is
        // up.
        menu(main, 1);
        expect("Rs. 0 / 0 / 0 (hidden) No data", () -> text(main, R.id.txtTotalCommission) + " / "
                + text(main, R.id.txtTotalActivations) + " / " + text(main, R.id.txtTotalCommissionReceived) + " " + noData(main));

        // The server answers with an error (the host setting names a server without these pages).
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString("host", "127.0.0.1:" + LocalServers.trade.port()).commit();
        // The new host is committed first, so it is already stored when newProcess runs.
        LocalServers.newProcess();
        // After the menu replaces the fragment, the list is looked up again; the total summary
        // falls back to the same zero cards on an error reply.
        menu(main, 0);
        expect(prepaidZeros, () -> rows(main.findViewById(R.id.recyclerView)));
        // Screens 2 (Flag/Mod/FC Summary) and 4 (Achievement Summary) show their empty view
        // instead.
        menu(main, 2);
        expect("(hidden) No data", () -> noData(main));
        menu(main, 4);
        expect("(hidden) No data", () -> noData(main));
    }

    @Test
    public void theDsrListReopensUntilADsrIsPicked() {
        // The controller is kept so the test can move the activity through its lifecycle; this
        // owner has the locations ALL, KANDY and MATALE.
        ActivityController<MainActivity> app = LocalServers.openMain("sunrise", "sunil", "sun123", "OWNER", "ALL", "KANDY", "MATALE");
        MainActivity main = app.get();
        // Screen 3 is Flag/Mod/FC Summary (DSR), whose fragment opens the DSR list as its child
        // dialog.
        menu(main, 3);
        Fragment dashboard = main.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        DSRListDialogFragment first = dsrDialog(dashboard);
        expect("Found 3 Results [KAMAL PERERA, NIMAL SILVA, SAMAN FERNANDO]", () -> dsrList(first));
        // Nothing is asked for until a DSR is picked.
        assertEquals("", text(main, R.id.txtActivations));
        assertNull(((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter());
        // To the background and back, as the Home key and the app's icon do.
        app.pause().stop().restart().resume();
        // Dismissing the dialog without a pick is what makes the screen toast "Select DSR" and
        // open a fresh dialog.
        first.dismiss();
        DSRListDialogFragment second = dsrDialog(dashboard);
        assertEquals("Select DSR", ShadowToast.getTextOfLatestToast());
        expect("Found 3 Results [KAMAL PERERA, NIMAL SILVA, SAMAN FERNANDO]", () -> dsrList(second));
        // Tapping a name picks that DSR: the dialog closes, and the card list gets an adapter once
        // the data arrives.
        tap(second.requireView().findViewById(R.id.recycler_dsr), "SAMAN FERNANDO");
        assertTrue(children(dashboard, DSRListDialogFragment.class).isEmpty());
        // Waits on the adapter rather than checking at once, because the data request finishes off
        // the test thread.
        LocalServers.waitUntil(() -> ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter() != null);

        // Screen 5 repeats the check for the achievement summary in its DSR mode.
        menu(main, 5);
        Fragment achievement = main.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        DSRListDialogFragment third = dsrDialog(achievement);
        expect("Found 3 Results [KAMAL PERERA, NIMAL SILVA, SAMAN FERNANDO]", () -> dsrList(third));
        // Cleared so that the next assertion sees only a toast raised by this dismissal, not the
        // one left from the dashboard.
        ShadowToast.reset();
        app.pause().stop().restart().resume();
        third.dismiss();
        DSRListDialogFragment fourth = dsrDialog(achievement);
        assertEquals("Select DSR", ShadowToast.getTextOfLatestToast());
        expect("Found 3 Results [KAMAL PERERA, NIMAL SILVA, SAMAN FERNANDO]", () -> dsrList(fourth));
        tap(fourth.requireView().findViewById(R.id.recycler_dsr), "KAMAL PERERA");
        assertTrue(children(achievement, DSRListDialogFragment.class).isEmpty());
        // The picked name shows on the btnDsr2 button.
        assertEquals("KAMAL PERERA", text(main, R.id.btnDsr2));
    }

    @Test
    public void aPasswordChangeTheServerRefusesLeavesTheAppRunning() {
        // The app remembers an old password that the server no longer takes.
        MainActivity main = LocalServers.openMain("sunrise", "sunil", "sun000", "OWNER", "ALL", "KANDY", "MATALE").get();
        // Screen 13 is User Settings; the current password typed matches the one the app
        // remembers.
        menu(main, 13);
        ((TextView) main.findViewById(R.id.txtCurrentPass)).setText("sun000");
        ((TextView) main.findViewById(R.id.txtNewPass)).setText("sun456");
        ((TextView) main.findViewById(R.id.txtConfirmPass)).setText("sun456");
        // The security manager is swapped only around the click and the wait, and the finally
        // block puts the previous one back.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new AccountsScreensTest.NoExit());
        try {
            main.findViewById(R.id.btnChangePass).performClick();
            // Holds the test until some toast has been shown, since the reply arrives
            // asynchronously.
            LocalServers.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals("Current password is not correct", ShadowToast.getTextOfLatestToast());
        // No started activity and the new password still in its field show that the settings
        // screen is still up.
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertEquals("sun456", text(main, R.id.txtNewPass));

        // A request that fails on its way (the host setting names a server without this page).
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString("host", "127.0.0.1:" + LocalServers.trade.port()).commit();
        LocalServers.newProcess();
        // Reset so the toast awaited next is this request's, not the earlier refusal.
        ShadowToast.reset();
        main.findViewById(R.id.btnChangePass).performClick();
        LocalServers.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    /** The screen's list as shown, and "No data" when its empty view is up. */
    static String noData(MainActivity main) {
        // Runs pending main-looper work first, so the rows and the empty view reflect every posted
        // update.
        shadowOf(Looper.getMainLooper()).idle();
        return rows(main.findViewById(R.id.recyclerView))
                + (main.findViewById(R.id.layEmpty).getVisibility() == View.VISIBLE ? " No data" : "");
    }
}

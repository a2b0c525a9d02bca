/*
 * Drives the app's trade report screens end to end. Each test logs in, picks a screen from
 * MainActivity's options menu by item id, works its filters as a user would, and compares the
 * lists and labels with fixed figures from the trade server replacement. Every app AsyncTask is
 * routed through a counted single-thread executor. settle, called after each action, lays out the
 * window and idles the main looper until that count is zero, so assertions only read a screen
 * whose requests have all been answered. Screen contents are read back as strings, with cells
 * joined by " | ".
 */
package lk.ezsoft.simsdirectorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import lk.ezsoft.simsdirectorapp.Pickers.DatePickerFragment;
import lk.ezsoft.simsdirectorapp.Pickers.MonthPickerFragment;
import lk.ezsoft.simsdirectorapp.UI.Fragments.TMS.BDESummaryExpandDialogFragment;
import lk.ezsoft.simsdirectorapp.UI.MainActivity;

/**
 * The trade server screens, opened from MainActivity's menu after a paid dealer-staff login and
 * used as a user would against the trade server replacement (stubs/data/trade/), whose figures
 * run to 2026-12.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeScreensTest {
    /**
     * These are the menu item ids handed to clickMenuItem. They are consecutive, and the
     * unknown-owner test relies on that: it loops from BDE_SUMMARY to OUTSTANDING and indexes its
     * toast table with screen minus BDE_SUMMARY.
     */
    static final int BDE_SUMMARY = 6, DASHBOARD = 7, REPORTS = 8, PROFIT = 9, CAPITAL = 10, CASH = 11, OUTSTANDING = 12;

    /**
     * One daemon thread, shared by every test in the class, runs app tasks strictly in submission
     * order, so requests never overlap. Being a daemon, it does not keep the JVM alive after the
     * run.
     */
    static final ExecutorService SERIAL = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "app tasks");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Counts tasks handed to the executor that have not finished yet; settle waits for it to reach
     * zero.
     */
    static final AtomicInteger IN_FLIGHT = new AtomicInteger();

    @Rule
    public final LocalServers servers = new LocalServers();
    private MainActivity activity;

    @Before
    public void setUp() {
        // The app's AsyncTasks still run one after another on a real thread, but counted, so a
        // step can wait until every request it started has been answered.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // The count is raised before the task is queued, so settle can never see zero between
            // a submission and the task's start.
            IN_FLIGHT.incrementAndGet();
            SERIAL.execute(() -> {
                try {
                    task.run();
                } finally {
                    IN_FLIGHT.decrementAndGet();
                }
            });
        });
    }

    /** Lets the last requests answer before the rule closes the screen. */
    @After
    public void tearDown() {
        // activity is still null when a test failed before logging in, and settle dereferences it.
        if (activity != null) {
            settle();
        }
    }

    // ---- the seven screens ----

    @Test
    public void dashboardCardsFollowEveryFilter() {
        login("sunrise", "sunrise", "OWNER");
        show(DASHBOARD);
        assertEquals(Arrays.asList("All", "Colombo", "Kandy"), items(R.id.spinnerTmsBranch));
        // The from date starts on the first day of the current month, formatted in the default
        // locale. The list stays empty until a date is picked.
        assertEquals(new SimpleDateFormat("01/MM/yyyy").format(new Date()), text(R.id.btnTmsFrom2));
        assertTrue(dashboard().isEmpty());

        // Months are 1-based in pickDate, so 11 here is the eleventh month.
        pickDate(R.id.btnTmsFrom2, 2026, 11, 1);
        // Picking only the from date already fills the list. Only the first row's label is
        // checked, because the to date is still its default.
        assertTrue(dashboard().get(0).startsWith("TOTAL | "));
        pickDate(R.id.btnTmsTo2, 2026, 11, 30);
        // Each row reads product, target, achievement at face value, achievement at sale value,
        // percentage. The percentage is face achievement over target, rounded: 21,000 of 27,000 is
        // 77.8%, shown as 78%. The total row adds the four products, 15,000 + 13,000 + 27,000 +
        // 2,000 = 57,000.
        assertEquals(Arrays.asList(
                "TOTAL | 57,000.00 | 36,000.00 | 35,710.00 | 63%",
                "VOICE CARD | 15,000.00 | 8,000.00 | 7,840.00 | 53%",
                "DATA CARD | 13,000.00 | 6,000.00 | 5,880.00 | 46%",
                "RELOAD | 27,000.00 | 21,000.00 | 20,790.00 | 78%",
                "OTHER | 2,000.00 | 1,000.00 | 1,200.00 | 50%"), dashboard());
        List<View> cards = cards(activity.findViewById(R.id.recyclerDashboard));
        assertEquals("TARGET (FACE)", text(cards.get(0), R.id.lblTargetLabel));
        assertEquals(color(R.color.totalCardLight), background(cards.get(0).findViewById(R.id.cardDashMainLay)));
        assertEquals(color(R.color.light), background(cards.get(1).findViewById(R.id.cardDashMainLay)));

        // Including M-CASH adds a fifth row at index 4 and adds its figures to the total: 57,000 +
        // 8,000 = 65,000 target and 36,000 + 5,000 = 41,000 achieved.
        click(R.id.rbtnWithMCash);
        List<String> withMCash = dashboard();
        assertEquals("TOTAL | 65,000.00 | 41,000.00 | 40,710.00 | 63%", withMCash.get(0));
        assertEquals("MCASH | 8,000.00 | 5,000.00 | 5,000.00 | 63%", withMCash.get(4));

        select(R.id.spinnerTmsBranch, "Colombo");
        assertEquals("TOTAL | 50,000.00 | 34,000.00 | 33,630.00 | 68%", dashboard().get(0));

        // The item-wise option is hidden until purchasing is chosen.
        assertFalse(activity.findViewById(R.id.rbtnItemWise).isShown());
        click(R.id.rbtnPurchasing);
        assertEquals("TOTAL | 230,000.00 | 190,000.00 | 185,100.00 | 83%", dashboard().get(0));
        assertEquals("MCASH | 50,000.00 | 40,000.00 | 39,600.00 | 80%", dashboard().get(4));
        // Item-wise lists items instead of product groups. Their achievements add up to the total:
        // 100,000 + 40,000 + 50,000 = 190,000.
        click(R.id.rbtnItemWise);
        assertEquals(Arrays.asList(
                "TOTAL | 230,000.00 | 190,000.00 | 185,100.00 | 83%",
                "eReload | 120,000.00 | 100,000.00 | 97,000.00 | 83%",
                "mCash Float | 50,000.00 | 40,000.00 | 39,600.00 | 80%",
                "Voice 100 | 60,000.00 | 50,000.00 | 48,500.00 | 83%"), dashboard());

        // Leaving M-CASH out drops the mCash Float item from the total: 230,000 − 50,000 = 180,000
        // and 190,000 − 40,000 = 150,000.
        click(R.id.rbtnWithoutMCash);
        assertEquals("TOTAL | 180,000.00 | 150,000.00 | 145,500.00 | 83%", dashboard().get(0));
    }

    @Test
    public void summaryReportsComeWithTheirTotals() {
        login("sunrise", "sunrise", "OWNER");
        show(REPORTS);
        assertEquals(Arrays.asList("Select", "Purchasing Summary", "Transfer Summary", "Sales Summary",
                "Settlement Summary", "BDE Tot Summary"), items(R.id.spinnerTmsReports));
        pickDate(R.id.btnTmsFrom, 2026, 11, 1);
        pickDate(R.id.btnTmsTo, 2026, 11, 30);

        select(R.id.spinnerTmsReports, "Sales Summary");
        // The BDE spinner only appears for per-BDE reports. Each of its items reads "id ~ name".
        assertEquals(Arrays.asList("All", "901111111V ~ Kamal Perera", "902222222V ~ Sunil Silva",
                "903333333V ~ Nimali Fernando", "904444444V ~ Ruwan Bandara"), items(R.id.spinnerTmsBde));
        // The total is the sum of the rows: 5,880 + 20,790 + 5,000 + 1,200 + 7,840 = 40,710. That
        // equals the dashboard's sale-value total with M-CASH for the same dates.
        assertEquals(Arrays.asList("Data 349 | 5880.00", "eReload | 20790.00", "mCash Float | 5000.00",
                "SIM Kit | 1200.00", "Voice 100 | 7840.00", "Total | 40710.00"), report());
        List<View> rows = cards(activity.findViewById(R.id.recyclerTmsSummary));
        // Ordinary rows use the primary text colour; the closing total row, index 5, uses the
        // error colour.
        assertEquals(color(R.color.textPrimary), ((TextView) rows.get(0).findViewById(R.id.card_tms_col2)).getCurrentTextColor());
        assertEquals(color(R.color.ez_text_error_fore), ((TextView) rows.get(5).findViewById(R.id.card_tms_col2)).getCurrentTextColor());

        // A branch narrows the BDE spinner to that branch's BDEs. It narrows the total to
        // 33,630.00, the same figure as the dashboard's Colombo total.
        select(R.id.spinnerTmsBranch, "Colombo");
        assertEquals(Arrays.asList("All", "901111111V ~ Kamal Perera", "902222222V ~ Sunil Silva"), items(R.id.spinnerTmsBde));
        assertEquals("Total | 33630.00", last(report()));
        select(R.id.spinnerTmsBde, "901111111V ~ Kamal Perera");
        // One BDE's rows: 11,880 + 5,000 + 7,840 = 24,720.
        assertEquals(Arrays.asList("eReload | 11880.00", "mCash Float | 5000.00", "Voice 100 | 7840.00",
                "Total | 24720.00"), report());

        // Each remaining report type is checked by its last row only, with the type name as the
        // assertion message.
        String[][] others = {{"Purchasing Summary", "Total | 262700.00"}, {"Transfer Summary", "Total | 63700.00"},
                {"Settlement Summary", "Total | 31000.00"}, {"BDE Tot Summary", "Total | 40710.00"}};
        for (String[] type : others) {
            select(R.id.spinnerTmsReports, type[0]);
            assertEquals(type[0], type[1], last(report()));
            // Purchasing Summary and BDE Tot Summary hide the BDE spinner; the other types show
            // it.
            boolean perBde = !type[0].startsWith("Purchasing") && !type[0].startsWith("BDE");
            assertEquals(type[0], perBde, activity.findViewById(R.id.spinnerTmsBde).isShown());
        }
        // The loop leaves BDE Tot Summary selected. Its three per-BDE rows add up to 24,720 +
        // 7,080 + 8,910 = 40,710, the same total as the sales summary.
        assertEquals(Arrays.asList("Kamal Perera | 24720.00", "Nimali Fernando | 7080.00", "Sunil Silva | 8910.00",
                "Total | 40710.00"), report());
    }

    @Test
    public void profitForTheChosenBranchAndDates() {
        login("sunrise", "sunrise", "OWNER");
        show(PROFIT);
        // The branches' arrival loads "All" for this month so far.
        assertTrue(activity.findViewById(R.id.txtTotal).isShown());
        assertFalse(activity.findViewById(R.id.spin_kit_tms4).isShown());

        pickDate(R.id.btnTmsFrom3, 2026, 11, 1);
        pickDate(R.id.btnTmsTo3, 2026, 11, 30);
        // The order is voice, data, reload and other profit, reload purchasing and adjustment, the
        // three M-CASH figures, then the total. The total includes the negative adjustment: 240 +
        // 180 + 630 + 400 + 4,500 − 250 + 50 + 400 + 120 = 6,270.
        assertEquals(Arrays.asList("240.00", "180.00", "630.00", "400.00", "4,500.00", "-250.00", "50.00", "400.00",
                "120.00", "6,270.00"), profit());
        // The M-CASH views are shown for this owner; mcashRowsOnlyForOwnersThatSellIt checks the
        // opposite case.
        for (int id : new int[]{R.id.txtMCashProfit, R.id.txtMCashPurchsing, R.id.txtMCashAdustment})
            assertTrue(name(id), activity.findViewById(id).isShown());

        select(R.id.spinnerTmsBranch, "Colombo");
        assertEquals("3,000.00", text(R.id.txtReloadPurchsing));
        assertEquals("4,190.00", text(R.id.txtTotal));
    }

    @Test
    public void capitalFiguresAndTheirSum() {
        login("sunrise", "sunrise", "OWNER");
        show(CAPITAL);
        int[] ids = {R.id.txtBankBalance, R.id.txtBDEStockValue, R.id.txtBranchStockValue, R.id.txtOutside,
                R.id.txtCashInHandBDE, R.id.txtCashInHandOffice, R.id.txtCustomerOutstanding, R.id.txtTotal};
        List<String> shown = new ArrayList<>();
        for (int id : ids)
            shown.add(text(id));
        // The total is the sum of the seven figures above it: 250,000 + 42,000 + 85,000 + 8,000 +
        // 27,500.50 + 47,000 + 10,300 = 469,800.50.
        assertEquals(Arrays.asList("250,000.00", "42,000.00", "85,000.00", "8,000.00", "27,500.50", "47,000.00",
                "10,300.00", "469,800.50"), shown);
    }

    @Test
    public void cashInHandPerBdeOfTheChosenBranch() {
        login("sunrise", "sunrise", "OWNER");
        show(CASH);
        assertEquals(Arrays.asList("All", "Colombo", "Kandy"), items(R.id.spinnerTmsBranch));
        // "All", selected when the branches arrive, is loaded then: it can't be selected again.
        assertEquals(4, cash().size());
        assertEquals("27,500.50", text(R.id.txtTotalCashInHand));

        select(R.id.spinnerTmsBranch, "Colombo");
        // Each row reads name, number @ branch, cash, pending. The label adds only the cash
        // column: 15,000 + 8,200.50 = 23,200.50.
        assertEquals(Arrays.asList("Kamal Perera | 0711000001 @ Colombo | 15000.00 | 2500.00",
                "Sunil Silva | 0711000002 @ Colombo | 8200.50 | 0.00"), cash());
        assertEquals("23,200.50", text(R.id.txtTotalCashInHand));

        select(R.id.spinnerTmsBranch, "Kandy");
        assertEquals(Arrays.asList("Nimali Fernando | 0711000003 @ Kandy | 4300.00 | 1200.00",
                "Ruwan Bandara | 0711000004 @ Kandy | 0.00 | 0.00"), cash());
        assertEquals("4,300.00", text(R.id.txtTotalCashInHand));

        // Unlike at arrival, "All" is a change of selection here, so it fires and reloads all four
        // BDEs: 23,200.50 + 4,300 = 27,500.50.
        select(R.id.spinnerTmsBranch, "All");
        assertEquals(4, cash().size());
        assertEquals("27,500.50", text(R.id.txtTotalCashInHand));
    }

    @Test
    public void outstandingTotalsAndRowsPerBranch() {
        login("sunrise", "sunrise", "OWNER");
        show(OUTSTANDING);
        // The totals read BDE stock, branch stock, their sum and customer outstanding. The BDE
        // figure is 12,000 + 21,000 + 9,000 + 0 = 42,000, the branch figure is 70,000 + 15,000 =
        // 85,000, and together they make 127,000.
        assertEquals(Arrays.asList("42000.00", "85000.00", "127000.00", "10300.00"), outstandingTotals());
        assertEquals(Arrays.asList("Kamal Perera (Colombo) | 12000.00", "Sunil Silva (Colombo) | 21000.00",
                "Colombo (branch) | 70000.00", "Nimali Fernando (Kandy) | 9000.00", "Ruwan Bandara (Kandy) | 0.00",
                "Kandy (branch) | 15000.00"), outstanding());

        select(R.id.spinnerTmsBranch, "Kandy");
        assertEquals(Arrays.asList("9000.00", "15000.00", "24000.00", "1800.00"), outstandingTotals());
        assertEquals(Arrays.asList("Nimali Fernando (Kandy) | 9000.00", "Ruwan Bandara (Kandy) | 0.00",
                "Kandy (branch) | 15000.00"), outstanding());
    }

    @Test
    public void bdeSummaryByMonthWithFilterAndExpand() {
        login("sunrise", "sunrise", "OWNER");
        Fragment screen = show(BDE_SUMMARY);
        // The month starts at the current one. Each back click steps one month back and reloads,
        // so the loop ends on the month that holds the fixed figures.
        assertEquals(new SimpleDateFormat("MM/yyyy").format(new Date()), text(R.id.btnMonthSelector2));
        while (!"12/2026".equals(text(R.id.btnMonthSelector2)))
            click(R.id.btnPrev2);
        List<String> december = bdeSummary();
        // Seven rows: two BDEs, their branch, two more BDEs, their branch, and the grand total.
        assertEquals(7, december.size());
        // The predicted achievement scales the current one from worked days to working days: 4,000
        // over 10 days × 22 = 8,800, which is 88% of 10,000. A branch row adds its BDEs'
        // predictions: 8,800 + 11,666.67 = 20,466.67. Branch and total names end in a space, hence
        // the double space before the first separator.
        assertEquals("Kamal Perera | 901111111V | 22 | 10 Day(s) | 10000.00 | 4000.00 | 40% | 8800.00 | 88%", december.get(0));
        assertEquals("Colombo  |  | 22 | 12 Day(s) | 20000.00 | 11000.00 | 55% | 20466.67 | 102%", december.get(2));
        assertEquals("Total  |  | 22 | 12 Day(s) | 26000.00 | 14000.00 | 54% | 27216.67 | 105%", december.get(6));
        List<View> rows = cards(activity.findViewById(R.id.recyclerBDESummary));
        assertEquals("Target (FACE) / Achievements (FACE)", text(rows.get(0), R.id.lblTargetAchLabel));
        assertEquals(color(R.color.ez_text_primary_back), background(rows.get(6)));
        // Only the total row keeps that colour after the list shows the total alone and all again.
        select(R.id.spinnerTMSSumMDSR, "Total ");
        LocalServers.waitUntil(() -> bdeSummary().size() == 1);
        select(R.id.spinnerTMSSumMDSR, "ALL");
        LocalServers.waitUntil(() -> bdeSummary().size() == 7);
        rows = cards(activity.findViewById(R.id.recyclerBDESummary));
        assertEquals(color(R.color.ez_text_primary_back), background(rows.get(6)));
        for (View row : rows.subList(0, 6))
            assertNotEquals(color(R.color.ez_text_primary_back), background(row));

        assertEquals(Arrays.asList("ALL", "Kamal Perera", "Sunil Silva", "Colombo ", "Nimali Fernando",
                "Ruwan Bandara", "Kandy ", "Total "), items(R.id.spinnerTMSSumMDSR));
        // The spinner items keep that trailing space, so "Total " and "Colombo " must be matched
        // with it.
        select(R.id.spinnerTMSSumMDSR, "Sunil Silva");
        LocalServers.waitUntil(() -> bdeSummary().size() == 1);
        assertTrue(bdeSummary().get(0).startsWith("Sunil Silva | 902222222V | 20 | 12 Day(s) | 10000.00 | 7000.00 | 70%"));

        // Changing month brings back all seven rows even though one BDE was chosen, which is why
        // index 6 can be read here.
        click(R.id.btnPrev2);
        assertEquals("11/2026", text(R.id.btnMonthSelector2));
        assertEquals("Kamal Perera | 901111111V | 24 | 24 Day(s) | 33000.00 | 25000.00 | 76% | 25000.00 | 76%", bdeSummary().get(0));
        assertEquals("Total  |  | 24 | 24 Day(s) | 65000.00 | 41000.00 | 63% | 41000.00 | 63%", bdeSummary().get(6));
        click(R.id.btnNext2);
        assertEquals("12/2026", text(R.id.btnMonthSelector2));
        // Stepping forward again reloads exactly the rows captured before the filter was used.
        assertEquals(december, bdeSummary());

        click(R.id.btnMonthSelector2);
        View picker = dialog(screen.getChildFragmentManager(), MonthPickerFragment.class).requireView();
        while (!"2026".equals(text(picker, R.id.txtMPyear)))
            picker.findViewById(R.id.btnMPPrev).performClick();
        picker.findViewById(R.id.btn11).performClick();
        settle();
        assertEquals("11/2026", text(R.id.btnMonthSelector2));
        assertEquals("Total  |  | 24 | 24 Day(s) | 65000.00 | 41000.00 | 63% | 41000.00 | 63%", bdeSummary().get(6));

        DialogFragment kamal = expand(screen, 0);
        assertEquals("Kamal Perera", text(kamal.requireView(), R.id.txtCardName));
        assertEquals("901111111V", text(kamal.requireView(), R.id.txtCardIvr));
        // Each row reads product, target, achievement, balance, percentage. The balance is target
        // minus achievement (10,000 − 8,000 = 2,000), and the percentage is rounded: 5,000 of
        // 8,000 is 62.5%, shown as 63%.
        assertEquals(Arrays.asList("VOICE CARD (FACE) | 10000.00 | 8000.00 | 2000.00 | 80%",
                "DATA CARD (FACE) | 0.00 | 0.00 | 0.00 | 0%", "RELOAD (FACE) | 15000.00 | 12000.00 | 3000.00 | 80%",
                "M-CASH (FACE) | 8000.00 | 5000.00 | 3000.00 | 63%", "Other (FACE) | 0.00 | 0.00 | 0.00 | 0%"), expanded(kamal));
        // The first dialog is closed and the looper run before the next expand opens another of
        // the same type.
        kamal.requireDialog().cancel();
        settle();

        DialogFragment colombo = expand(screen, 2);
        assertEquals("Colombo ", text(colombo.requireView(), R.id.txtCardName));
        // A branch row's dialog adds up its BDEs. A target with nothing achieved shows 0% and a
        // balance equal to the target.
        assertEquals(Arrays.asList("VOICE CARD (FACE) | 10000.00 | 8000.00 | 2000.00 | 80%",
                "DATA CARD (FACE) | 5000.00 | 0.00 | 5000.00 | 0%", "RELOAD (FACE) | 27000.00 | 21000.00 | 6000.00 | 78%",
                "M-CASH (FACE) | 8000.00 | 5000.00 | 3000.00 | 63%", "Other (FACE) | 0.00 | 0.00 | 0.00 | 0%"), expanded(colombo));
    }

    // ---- the rules they rest on ----

    /** Only an owner gets the purchasing, transfer and settlement reports; a manager sees only the branches they manage. */
    @Test
    public void reportTypesAndBranchesFollowTheLogin() {
        login("sunrise", "nimal", "manager", "Kandy");
        show(REPORTS);
        assertEquals(Arrays.asList("Select", "Sales Summary", "BDE Tot Summary"), items(R.id.spinnerTmsReports));
        assertEquals(Arrays.asList("Kandy"), items(R.id.spinnerTmsBranch));
        select(R.id.spinnerTmsReports, "Sales Summary");
        assertEquals(Arrays.asList("All", "903333333V ~ Nimali Fernando", "904444444V ~ Ruwan Bandara"), items(R.id.spinnerTmsBde));
        // No dates are picked here, and this branch's sales summary holds only a zero total row.
        assertEquals(Arrays.asList("Total | 0.00"), report());
        select(R.id.spinnerTmsReports, "BDE Tot Summary");
        assertFalse(activity.findViewById(R.id.spinnerTmsBde).isShown());

        show(DASHBOARD);
        // The dashboard puts "All" before the managed branch; the reports spinner has no "All".
        assertEquals(Arrays.asList("All", "Kandy"), items(R.id.spinnerTmsBranch));
    }

    /** harbour sells no M-CASH: its profit hides the M-CASH rows and leaves them out of the total, and its BDE targets have no M-CASH card. */
    @Test
    public void mcashRowsOnlyForOwnersThatSellIt() {
        login("harbour", "harbour", "OWNER");
        show(PROFIT);
        pickDate(R.id.btnTmsFrom3, 2026, 11, 1);
        // Index 3, other profit, is not checked. The asserted figures alone give the total, 270 +
        // 270 + 690 + 3,900 − 100 = 5,030, so no M-CASH amount is in it.
        assertEquals(Arrays.asList("270.00", "270.00", "690.00"), profit().subList(0, 3));
        assertEquals(Arrays.asList("3,900.00", "-100.00"), profit().subList(4, 6));
        assertEquals("5,030.00", text(R.id.txtTotal));
        for (int id : new int[]{R.id.layMOne, R.id.layMTwo, R.id.layMThree, R.id.txtMCashProfit, R.id.txtMCashPurchsing,
                R.id.txtMCashAdustment, R.id.divider58, R.id.dividedwfr8, R.id.divid2edwr8})
            assertFalse(name(id), activity.findViewById(id).isShown());

        Fragment screen = show(BDE_SUMMARY);
        while (!"12/2026".equals(text(R.id.btnMonthSelector2)))
            click(R.id.btnPrev2);
        // For this owner the labels read (SALE) instead of (FACE), and the expanded dialog has
        // four rows with no M-CASH. Here 2,940 of 6,000 is 49%.
        assertTrue(bdeSummary().get(0).startsWith("Asanka Jayasuriya | 905555555V | 25 | 9 Day(s) | 6000.00 | 2940.00 | 49%"));
        assertEquals(Arrays.asList("VOICE CARD (SALE) | 6000.00 | 2940.00 | 3060.00 | 49%",
                "DATA CARD (SALE) | 0.00 | 0.00 | 0.00 | 0%", "RELOAD (SALE) | 0.00 | 0.00 | 0.00 | 0%",
                "Other (SALE) | 0.00 | 0.00 | 0.00 | 0%"), expanded(expand(screen, 0)));
    }

    /** An owner the trade server does not know: every screen ends in the app's own error handling. */
    @Test
    public void unknownOwnerGetsTheAppsErrorHandling() {
        login("nobody", "nobody", "OWNER");
        // Expected toasts in screen order; the BDE summary and profit screens show "error", the
        // others the longer message.
        String[] toasts = {"error", "Something went wrong!", "Something went wrong!", "Something went wrong!", "error",
                "Something went wrong!", "Something went wrong!"};
        for (int screen = BDE_SUMMARY; screen <= OUTSTANDING; screen++) {
            // The toast record is cleared before each screen, so a toast from an earlier screen
            // cannot satisfy the check.
            ShadowToast.reset();
            show(screen);
            assertTrue(activity.getTitle() + " shows " + toasts[screen - BDE_SUMMARY],
                    ShadowToast.showedToast(toasts[screen - BDE_SUMMARY]));
            // Each screen is left in its own failure state: an empty layout, a total still reading
            // "Loading.", or the branch progress bar hidden.
            if (screen == BDE_SUMMARY) {
                assertTrue(activity.findViewById(R.id.layEmpty).isShown());
                assertEquals(0, bdeSummary().size());
            } else if (screen == CAPITAL) {
                assertEquals("Loading.", text(R.id.txtTotal));
            } else {
                assertFalse(activity.findViewById(R.id.progressBarBranches).isShown());
            }
            // With no branch list the other filters still ask for "All", and get the error.
            ShadowToast.reset();
            if (screen == DASHBOARD)
                click(R.id.rbtnWithMCash);
            else if (screen == PROFIT)
                pickDate(R.id.btnTmsFrom3, 2026, 11, 1);
            if (screen == DASHBOARD || screen == PROFIT)
                assertTrue(ShadowToast.showedToast("error"));
        }
    }

    // ---- driving the app ----

    private void login(String owner, String user, String previledge, String... locations) {
        // The password is the same for every login. get() gives the activity the rest of the test
        // drives.
        activity = LocalServers.openMain(owner, user, "secret", previledge, locations).get();
        settle();
    }

    /** Picks a screen from the options menu and waits until its requests are answered. */
    private Fragment show(int screen) {
        // clickMenuItem takes a menu item id, which is why the screen constants are those ids. The
        // fragment now in mainContainer is the screen just shown.
        shadowOf(activity).clickMenuItem(screen);
        settle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private void select(int spinnerId, String item) {
        // The item is located by its text, and the assertion names any text the spinner lacks.
        // Selecting the position that is already selected fires no callback, so that screen does
        // not reload.
        int position = items(spinnerId).indexOf(item);
        assertTrue(item, position >= 0);
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        settle();
    }

    /** Taps the date button, moves the app's picker to the day and presses OK. */
    private void pickDate(int buttonId, int year, int month, int day) {
        click(buttonId);
        DatePickerDialog picker = (DatePickerDialog) dialog(activity.getSupportFragmentManager(), DatePickerFragment.class).requireDialog();
        // DatePickerDialog months are zero-based, so month 11 is passed as 10.
        picker.updateDate(year, month - 1, day);
        // Pressing the positive button runs the app's date-set handling, which updates the button
        // text checked below.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Locale.ROOT keeps the digits ASCII. Day 1 of month 11 must read "01/11/" followed by the
        // year.
        assertEquals(String.format(Locale.ROOT, "%02d/%02d/%d", day, month, year), text(buttonId));
    }

    /** Taps a BDE Summary card's expand button and returns the dialog once its rows are in. */
    private DialogFragment expand(Fragment screen, int row) {
        // cards lays the list out first, so the row already exists as a child before its button is
        // pressed.
        cards(activity.findViewById(R.id.recyclerBDESummary)).get(row).findViewById(R.id.buttonExpand).performClick();
        settle();
        return dialog(screen.getChildFragmentManager(), BDESummaryExpandDialogFragment.class);
    }

    private static DialogFragment dialog(FragmentManager manager, Class<? extends DialogFragment> type) {
        // If several fragments match, the last one in the manager's list is kept. It must have a
        // dialog that is showing, and requireDialog throws when it has none.
        DialogFragment found = null;
        for (Fragment fragment : manager.getFragments())
            if (type.isInstance(fragment))
                found = (DialogFragment) fragment;
        assertTrue(type.getSimpleName() + " shown", found != null && found.requireDialog().isShowing());
        return found;
    }

    /** Lays the screen out as a frame would and runs the main looper until no task is left in flight. */
    private void settle() {
        // LocalServers.waitUntil re-evaluates this block until it returns true. Each pass lays the
        // window out so lists bind new data, then idles the main looper so posted results are
        // delivered.
        LocalServers.waitUntil(() -> {
            View decor = activity.getWindow().getDecorView();
            decor.measure(exactly(480), exactly(800));
            decor.layout(0, 0, 480, 800);
            shadowOf(Looper.getMainLooper()).idle();
            // Both conditions are needed: a finished task may have posted work to the looper, and
            // looper work may start a new task.
            return IN_FLIGHT.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    // ---- reading the screen ----

    private List<String> dashboard() {
        // The cells are product, target, face and sale achievement, percentage.
        return rows(activity.findViewById(R.id.recyclerDashboard), R.id.txtCardExpandProduct, R.id.txtCardExpandTarget,
                R.id.txtCardExpandAchievementFV, R.id.txtCardExpandAchievementSV, R.id.txtCardBDECurrentAchPresent);
    }

    private List<String> report() {
        return rows(activity.findViewById(R.id.recyclerTmsSummary), R.id.card_tms_col1, R.id.card_tms_col2);
    }

    private List<String> profit() {
        List<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.txtVoiceCardProfit, R.id.txtDataCardProfit, R.id.txtReloadProfit, R.id.txtOtherProfit,
                R.id.txtReloadPurchsing, R.id.txtReloadAdjustment, R.id.txtMCashProfit, R.id.txtMCashPurchsing,
                R.id.txtMCashAdustment, R.id.txtTotal})
            shown.add(text(id));
        return shown;
    }

    private List<String> cash() {
        return rows(activity.findViewById(R.id.recycler_cashinhand), R.id.txt_card_tms_cashinhad_bde,
                R.id.txt_card_tms_cashinhad_bde_number, R.id.txt_card_tms_cashinhad_total, R.id.txt_card_tms_cashinhad_pending);
    }

    private List<String> outstandingTotals() {
        return Arrays.asList(text(R.id.txtTotalValueBde), text(R.id.txtTotalValueBranches), text(R.id.txtTotalStockValue),
                text(R.id.txtTotalOutstanding));
    }

    private List<String> outstanding() {
        return rows(activity.findViewById(R.id.recyclerTmsOut), R.id.txt_card_tms_out_title, R.id.txt_card_tms_out_tstock);
    }

    private List<String> bdeSummary() {
        return rows(activity.findViewById(R.id.recyclerBDESummary), R.id.txtCardBDEName, R.id.txtCardBDEIvr,
                R.id.txtCardBdeWorkingDays, R.id.txtCardBdeWorkedDays, R.id.txtCardBdeTarget, R.id.txtCardBDECurrentAch,
                R.id.txtCardBDECurrentAchPresent, R.id.txtCardBDEPredictedAch, R.id.txtCardBDEPredictedAchPresent);
    }

    private static List<String> expanded(DialogFragment dialog) {
        return rows(dialog.requireView().findViewById(R.id.recylcerExpandView), R.id.txtCardExpandProduct,
                R.id.txtCardExpandTarget, R.id.txtCardExpandAchievement, R.id.txtCardExpandBalance, R.id.txtCardBDECurrentAchPresent);
    }

    /** The rows a shown list holds, each as its texts joined by " | "; none while the list is hidden. */
    private static List<String> rows(RecyclerView list, int... ids) {
        List<String> rows = new ArrayList<>();
        // A hidden list yields no rows, so a screen showing its empty state reads as empty.
        if (list.isShown()) {
            for (View card : cards(list)) {
                StringBuilder row = new StringBuilder();
                for (int id : ids)
                    row.append(row.length() == 0 ? "" : " | ").append(text(card, id));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** Every card of the list, laid out at full length so none is scrolled away. */
    private static List<View> cards(RecyclerView list) {
        // A RecyclerView only creates children for rows that fit its height. At 20,000 pixels
        // every row is bound; at 800 the later cards would be missing.
        list.measure(exactly(480), exactly(20000));
        list.layout(0, 0, 480, 20000);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            cards.add(list.getChildAt(i));
        return cards;
    }

    private List<String> items(int spinnerId) {
        Spinner spinner = activity.findViewById(spinnerId);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++)
            items.add(String.valueOf(spinner.getItemAtPosition(i)));
        return items;
    }

    private String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // Throws if the id is absent or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static <T> T last(List<T> list) {
        // Throws on an empty list.
        return list.get(list.size() - 1);
    }

    private String name(int id) {
        // The resource entry name serves as an assertion message, so a failing check names the
        // view.
        return activity.getResources().getResourceEntryName(id);
    }

    private int color(int id) {
        return ContextCompat.getColor(activity, id);
    }

    private static int background(View view) {
        // Only a plain colour background can be read; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }
}

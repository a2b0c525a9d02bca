package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the company's trade server (TMS, POST /SIMSAccounts/&lt;name&gt;, JSON in and out),
 * which cannot be had here: a small working replacement that computes every reply from the
 * request and the CSV files in stubs/data/trade/ (read from the working directory on each call).
 * An owner missing from owners.csv gets HTTP 404 with {status:"error"}: every TMS task treats a
 * non-200 reply as a failure (GetTMSProfit ignores the status inside a 200 reply).
 */
public class TradeServer {
    static final String DIR = "stubs/data/trade/";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d/M/yyyy");
    static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("M/yyyy");
    /** Category keys in the data and the names the dashboard reply uses for them. */
    static final Map<String, String> CATS = new LinkedHashMap<>();
    static {
        CATS.put("voice", "Voice Card");
        CATS.put("data", "Data Card");
        CATS.put("reload", "Reload");
        CATS.put("mcash", "Mcash");
        CATS.put("other", "Other");
    }

    private final HttpServer http;

    private TradeServer(HttpServer http) {
        this.http = http;
    }

    /** Starts on 127.0.0.1 at the given port, 0 for any free one. */
    public static TradeServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            TradeServer server = new TradeServer(http);
            http.createContext("/SIMSAccounts/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JSONObject out;
        try {
            String name = ex.getRequestURI().getPath().substring("/SIMSAccounts/".length());
            JSONObject q = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Map<String, String> owner = rows("owners.csv", q.optString("owner").trim()).stream().findFirst().orElse(null);
            out = owner == null ? null : reply(name, q, owner);
            if (out == null) {
                code = 404;
                out = error(owner == null ? "unknown owner" : "unknown request " + name);
            }
        } catch (Exception e) {
            code = 400;
            out = error(String.valueOf(e));
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private JSONObject reply(String name, JSONObject q, Map<String, String> owner) throws Exception {
        String o = owner.get("owner");
        switch (name) {
            case "GetBranchesAndroidTMS": return branchList(o, q);
            case "GetBDESForSelBranchAndroidTMS": return bdeList(o, q);
            case "GetPurchasingSumReportAndroidTMS": return summary(o, q, "purchase");
            case "GetTransferSumReportAndroidTMS": return summary(o, q, "transfer");
            case "GetSalesSumReportAndroidTMS": return summary(o, q, "sale");
            case "GetSettlementSumReportAndroidTMS": return summary(o, q, "settlement");
            case "GetBDETotSumReportAndroidTMS": return summary(o, q, "bdetot");
            case "GetBDEOutStAndStockAndroidTMS": return outstanding(o, q);
            case "GetBDESumForManagerAndroid": return bdeSummary(owner, q);
            case "GetExpandedTargetsAndroid": return expanded(owner, q, List.of(q.optString("sel_bde_nic").trim()));
            case "GetExpandedTargetsBranchAndroid": return expanded(owner, q, nicsOf(o, q.optString("brnch").trim()));
            case "GetDashBoardAndroid": return dashboard(owner, q);
            case "GetProfitAndroid": return profit(owner, q);
            case "GetCapitalAndroid": return capital(o);
            case "GetBDECashInHandAndroid": return cashInHand(o, q);
            default: return null;
        }
    }

    // ---- the replies ----

    /** Owners and "mobitel" users see every branch of the owner, a "manager" only those they manage. */
    private JSONObject branchList(String o, JSONObject q) throws Exception {
        return ok().put("brnch_arr", new JSONArray(branchesFor(o, q)));
    }

    private JSONObject bdeList(String o, JSONObject q) throws Exception {
        JSONArray arr = new JSONArray();
        for (Map<String, String> b : bdes(o, q.optString("branch").trim()))
            arr.put(b.get("nic") + " ~ " + b.get("first") + " " + b.get("last"));
        return ok().put("bde_arr", arr);
    }

    /**
     * The five summary reports: rows of {col1, col2} sorted by col1, then {col1:"Total"}. Purchase,
     * transfer and sale rows are per item, settlement and "BDE Tot" (sales) rows per BDE; col2 is
     * the value (price paid, transfer value, selling value, amount settled).
     */
    private JSONObject summary(String o, JSONObject q, String report) throws Exception {
        String kind = report.equals("bdetot") ? "sale" : report;
        LocalDate from = day(q.optString("fromd")), to = day(q.optString("tod"));
        String nic = q.optString("bde_nic").trim();
        Map<String, String> names = bdeNames(o);
        Map<String, Double> sums = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map<String, String> t : tx(o, q.optString("branch").trim())) {
            if (!t.get("kind").equals(kind) || !within(t, from, to) || !(all(nic) || t.get("nic").equalsIgnoreCase(nic)))
                continue;
            String key = kind.equals("settlement") || report.equals("bdetot") ? names.getOrDefault(t.get("nic"), t.get("nic")) : t.get("item");
            sums.merge(key, num(t, "value"), Double::sum);
        }
        JSONArray rows = new JSONArray();
        sums.forEach((k, v) -> rows.put(row(k, v)));
        rows.put(row("Total", sums.values().stream().mapToDouble(d -> d).sum()));
        return new JSONObject().put("col_count", 2).put("android_data", rows);
    }

    private JSONObject outstanding(String o, JSONObject q) throws Exception {
        String branch = q.optString("branch").trim();
        JSONArray rows = new JSONArray();
        double bde = 0, office = 0, outst = 0;
        for (String br : branches(o, branch)) {
            for (Map<String, String> b : bdes(o, br)) {
                double v = stock(o, br, b.get("nic"));
                bde += v;
                outst += num(b, "outstanding");
                rows.put(new JSONObject().put("bde_branch", b.get("first") + " " + b.get("last") + "#(" + br + ")").put("curr_stk_value", money(v)));
            }
            double v = stock(o, br, "");
            office += v;
            rows.put(new JSONObject().put("bde_branch", br + "#(branch)").put("curr_stk_value", money(v)));
        }
        return ok().put("tot_value_bde", money(bde)).put("tot_value_branch", money(office))
                .put("tot_stock_value", money(bde + office)).put("tot_outst", money(outst)).put("android_data", rows);
    }

    /** One "dsr" row per BDE, one "branch" row after each branch's BDEs, then one "total" row. */
    private JSONObject bdeSummary(Map<String, String> owner, JSONObject q) throws Exception {
        String o = owner.get("owner");
        YearMonth month = YearMonth.parse(q.optString("sel_month").trim(), MONTH);
        JSONArray rows = new JSONArray();
        List<Map<String, String>> seen = new ArrayList<>();
        for (String br : branchesFor(o, q)) {
            List<Map<String, String>> bs = bdes(o, br);
            for (Map<String, String> b : bs)
                rows.put(summaryRow(owner, month, List.of(b), b.get("nic"), b.get("first"), b.get("last"), br, "dsr"));
            rows.put(summaryRow(owner, month, bs, "", br, "", br, "branch"));
            seen.addAll(bs);
        }
        rows.put(summaryRow(owner, month, seen, "", "Total", "", "All", "total"));
        return ok().put("target_type", owner.get("target_type")).put("android_data", rows);
    }

    /**
     * For a group of BDEs in a month (workdays.csv: the month's working days and the days worked so
     * far): target, achievement (face or selling value per the owner's target_type), predicted
     * month-end achievement at each BDE's pace so far (summed), daily average and what is left per
     * remaining day. A group's working and worked days are the most any of its BDEs has.
     */
    private JSONObject summaryRow(Map<String, String> owner, YearMonth month, List<Map<String, String>> bs,
                                  String nic, String fname, String lname, String area, String type) throws Exception {
        double target = 0, ach = 0, pred = 0, avg = 0;
        int working = 0, worked = 0;
        List<Map<String, String>> days = rows("workdays.csv", owner.get("owner"));
        for (Map<String, String> b : bs) {
            Set<String> one = Set.of(b.get("nic"));
            double t = targets(owner, month, one, c -> true), a = achieved(owner, sales(owner, month, one, c -> true));
            Map<String, String> d = days.stream().filter(r -> r.get("nic").equals(b.get("nic")) && YearMonth.parse(r.get("month")).equals(month))
                    .findFirst().orElse(Map.of());
            int wd = (int) num(d, "working_days"), dn = (int) num(d, "worked_days");
            target += t;
            ach += a;
            pred += dn == 0 ? 0 : a / dn * wd;
            avg += dn == 0 ? 0 : a / dn;
            working = Math.max(working, wd);
            worked = Math.max(worked, dn);
        }
        double bal = Math.max(0, target - ach);
        int balDays = Math.max(0, working - worked);
        return new JSONObject().put("nic", nic).put("fname", fname).put("lname", lname).put("area", area)
                .put("working_days", String.valueOf(working)).put("curr_worked_days", String.valueOf(worked))
                .put("tot_targets", money(target)).put("tot_achiv", money(ach)).put("ach_precent", pct(ach, target))
                .put("pred_ach", money(pred)).put("pred_ach_precent", pct(pred, target)).put("bal_ach", money(bal))
                .put("bal_work_day", String.valueOf(balDays)).put("bal_per_day", money(balDays == 0 ? 0 : bal / balDays))
                .put("av_sale", money(avg)).put("data_type", type);
    }

    /** Per category target, achievement, percentage and balance for the given BDEs in sel_month. */
    private JSONObject expanded(Map<String, String> owner, JSONObject q, List<String> nicList) throws Exception {
        YearMonth month = YearMonth.parse(q.optString("sel_month").trim(), MONTH);
        Set<String> nics = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        nics.addAll(nicList);
        JSONObject target = new JSONObject(), ach = new JSONObject(), pre = new JSONObject(), bal = new JSONObject();
        for (String c : CATS.keySet()) {
            if (c.equals("mcash") && !mcash(owner))
                continue;
            double t = targets(owner, month, nics, c::equals), a = achieved(owner, sales(owner, month, nics, c::equals));
            target.put(c, money(t));
            ach.put(c, money(a));
            pre.put(c, pct(a, t));
            bal.put(c, money(Math.max(0, t - a)));
        }
        return ok().put("target", target).put("ach", ach).put("ach_pre", pre).put("bal_ach", bal);
    }

    /**
     * Targets of the months the date range touches against sales (or purchases) in the range.
     * "Without M-CASH", or an owner without M-CASH, leaves the mcash category out entirely.
     */
    private JSONObject dashboard(Map<String, String> owner, JSONObject q) throws Exception {
        String o = owner.get("owner"), branch = q.optString("branch").trim();
        String kind = q.optString("dashboard_type").trim().equalsIgnoreCase("purchasing") ? "purchase" : "sale";
        boolean withM = mcash(owner) && q.optString("m_type").trim().equalsIgnoreCase("With M-CASH");
        boolean items = q.optString("pur_tar_view_type").trim().equalsIgnoreCase("item");
        LocalDate from = day(q.optString("fromdt")), to = day(q.optString("todt"));
        Predicate<Map<String, String>> keep = r -> r.get("kind").equals(kind) && (withM || !r.get("category").equals("mcash"));
        List<Map<String, String>> tx = tx(o, branch).stream().filter(keep).filter(t -> within(t, from, to)).collect(Collectors.toList());
        List<Map<String, String>> tg = rows("targets.csv", o).stream().filter(keep).filter(t -> all(branch) || t.get("branch").equalsIgnoreCase(branch))
                .filter(t -> !YearMonth.parse(t.get("month")).isBefore(YearMonth.from(from)) && !YearMonth.parse(t.get("month")).isAfter(YearMonth.from(to)))
                .collect(Collectors.toList());
        boolean face = owner.get("target_type").equals("face");
        JSONObject out = ok().put("target_type", owner.get("target_type")).put("tot", cell(tx, tg, r -> true, face));
        if (items) {
            Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            tx.forEach(t -> names.add(t.get("item")));
            tg.stream().filter(t -> !t.get("item").isEmpty()).forEach(t -> names.add(t.get("item")));
            out.put("props", new JSONArray(names));
            for (String n : names)
                out.put(n, cell(tx, tg, r -> r.get("item").equals(n), face));
        } else {
            for (Map.Entry<String, String> c : CATS.entrySet())
                if (withM || !c.getKey().equals("mcash"))
                    out.put(c.getValue(), cell(tx, tg, r -> r.get("category").equals(c.getKey()), face));
        }
        return out;
    }

    private JSONObject cell(List<Map<String, String>> tx, List<Map<String, String>> tg, Predicate<Map<String, String>> p, boolean face) throws Exception {
        double target = sum(tg, p, "target"), fv = sum(tx, p, "face_value"), sv = sum(tx, p, "value");
        return new JSONObject().put("target", money(target)).put("ach_fv", money(fv)).put("ach_sv", money(sv))
                .put("ach_p", pct(face ? fv : sv, target));
    }

    /** Sale profit per category, plus the supplier's discount on reload/M-CASH purchases and adjustments. */
    private JSONObject profit(Map<String, String> owner, JSONObject q) throws Exception {
        LocalDate from = day(q.optString("fromdt")), to = day(q.optString("todt"));
        Map<String, Double> s = new HashMap<>();
        for (Map<String, String> t : tx(owner.get("owner"), q.optString("branch").trim()))
            if (within(t, from, to))
                s.merge(t.get("kind") + "." + t.get("category"), num(t, t.get("kind").equals("adjustment") ? "value" : "profit"), Double::sum);
        JSONObject out = ok().put("tot_profit_voice_card", money(s.getOrDefault("sale.voice", 0.0)))
                .put("tot_profit_data_card", money(s.getOrDefault("sale.data", 0.0)))
                .put("tot_profit_reload", money(s.getOrDefault("sale.reload", 0.0)))
                .put("tot_profit_other", money(s.getOrDefault("sale.other", 0.0)))
                .put("reload_purchasing_profit", money(s.getOrDefault("purchase.reload", 0.0)))
                .put("reload_adjustment", money(s.getOrDefault("adjustment.reload", 0.0)));
        if (mcash(owner))
            out.put("tot_profit_mcash", money(s.getOrDefault("sale.mcash", 0.0)))
                    .put("mcash_purchasing_profit", money(s.getOrDefault("purchase.mcash", 0.0)))
                    .put("mcash_adjustment", money(s.getOrDefault("adjustment.mcash", 0.0)));
        return out;
    }

    private JSONObject capital(String o) throws Exception {
        List<Map<String, String>> stock = rows("stock.csv", o), cash = rows("cash.csv", o), bdes = rows("bdes.csv", o);
        return ok().put("tot_value_bde", money(sum(stock, r -> !r.get("nic").isEmpty(), "value")))
                .put("tot_bank_bal", money(sum(cash, r -> r.get("account").equals("bank"), "amount")))
                .put("tot_value_branch", money(sum(stock, r -> r.get("nic").isEmpty(), "value")))
                .put("tot_out_side_cash", money(sum(cash, r -> r.get("account").equals("outside"), "amount")))
                .put("tot_cash_in_hand", money(sum(bdes, r -> true, "cash_in_hand")))
                .put("tot_cash_in_office", money(sum(cash, r -> r.get("account").equals("office"), "amount")))
                .put("tot_customer_out_st", money(sum(bdes, r -> true, "outstanding")));
    }

    private JSONObject cashInHand(String o, JSONObject q) throws Exception {
        JSONArray rows = new JSONArray();
        List<Map<String, String>> bs = bdes(o, q.optString("branch").trim());
        for (Map<String, String> b : bs)
            rows.put(new JSONObject().put("bde_name", b.get("first") + " " + b.get("last")).put("bde_number", b.get("number"))
                    .put("bde_branch", b.get("branch")).put("cash_in_hand", money(num(b, "cash_in_hand"))).put("pending", money(num(b, "pending"))));
        return ok().put("tot_cash_in_hand", money(sum(bs, r -> true, "cash_in_hand"))).put("android_data", rows);
    }

    // ---- data ----

    /** The rows of a CSV file under stubs/data/trade/ whose owner column matches (any case). */
    static List<Map<String, String>> rows(String file, String owner) {
        try {
            List<String> lines = Files.readAllLines(Paths.get(DIR + file), StandardCharsets.UTF_8);
            String[] head = lines.get(0).split(",");
            List<Map<String, String>> out = new ArrayList<>();
            for (String line : lines.subList(1, lines.size())) {
                if (line.isBlank())
                    continue;
                String[] cells = line.split(",", -1);
                Map<String, String> r = new HashMap<>();
                for (int i = 0; i < head.length; i++)
                    r.put(head[i], i < cells.length ? cells[i].trim() : "");
                if (r.get("owner").equalsIgnoreCase(owner))
                    out.add(r);
            }
            return out;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The owner's branches in file order: all of them for "All" (or blank), else the one named. */
    static List<String> branches(String o, String branch) {
        return rows("branches.csv", o).stream().map(r -> r.get("branch")).filter(b -> all(branch) || b.equalsIgnoreCase(branch)).collect(Collectors.toList());
    }

    static List<String> branchesFor(String o, JSONObject q) {
        boolean manager = q.optString("user_type").trim().equalsIgnoreCase("manager");
        String user = q.optString("user_name").trim();
        return rows("branches.csv", o).stream().filter(r -> !manager || r.get("manager").equalsIgnoreCase(user))
                .map(r -> r.get("branch")).collect(Collectors.toList());
    }

    static List<Map<String, String>> bdes(String o, String branch) {
        return rows("bdes.csv", o).stream().filter(b -> all(branch) || b.get("branch").equalsIgnoreCase(branch)).collect(Collectors.toList());
    }

    /** NICs of a branch's BDEs; "Total" (the summary's total row) or "All" means every branch. */
    static List<String> nicsOf(String o, String branch) {
        return bdes(o, branch.equalsIgnoreCase("Total") ? "All" : branch).stream().map(b -> b.get("nic")).collect(Collectors.toList());
    }

    static Map<String, String> bdeNames(String o) {
        Map<String, String> m = new HashMap<>();
        rows("bdes.csv", o).forEach(b -> m.put(b.get("nic"), b.get("first") + " " + b.get("last")));
        return m;
    }

    static List<Map<String, String>> tx(String o, String branch) {
        return rows("transactions.csv", o).stream().filter(t -> all(branch) || t.get("branch").equalsIgnoreCase(branch)).collect(Collectors.toList());
    }

    static List<Map<String, String>> sales(Map<String, String> owner, YearMonth month, Set<String> nics, Predicate<String> cat) {
        return tx(owner.get("owner"), "All").stream().filter(t -> t.get("kind").equals("sale") && nics.contains(t.get("nic"))
                && YearMonth.from(LocalDate.parse(t.get("date"))).equals(month) && cat.test(t.get("category"))
                && (mcash(owner) || !t.get("category").equals("mcash"))).collect(Collectors.toList());
    }

    static double targets(Map<String, String> owner, YearMonth month, Set<String> nics, Predicate<String> cat) {
        return sum(rows("targets.csv", owner.get("owner")), t -> t.get("kind").equals("sale") && nics.contains(t.get("nic"))
                && YearMonth.parse(t.get("month")).equals(month) && cat.test(t.get("category"))
                && (mcash(owner) || !t.get("category").equals("mcash")), "target");
    }

    static double achieved(Map<String, String> owner, List<Map<String, String>> sales) {
        return sum(sales, t -> true, owner.get("target_type").equals("face") ? "face_value" : "value");
    }

    static double stock(String o, String branch, String nic) {
        return sum(rows("stock.csv", o), r -> r.get("branch").equalsIgnoreCase(branch) && r.get("nic").equalsIgnoreCase(nic), "value");
    }

    // ---- small helpers ----

    static boolean mcash(Map<String, String> owner) {
        return owner.get("mcash").equals("yes");
    }

    static boolean all(String v) {
        return v.isEmpty() || v.equalsIgnoreCase("All");
    }

    static LocalDate day(String ddMMyyyy) {
        return LocalDate.parse(ddMMyyyy.trim(), DAY);
    }

    static boolean within(Map<String, String> t, LocalDate from, LocalDate to) {
        LocalDate d = LocalDate.parse(t.get("date"));
        return !d.isBefore(from) && !d.isAfter(to);
    }

    static double num(Map<String, String> r, String key) {
        String v = r.get(key);
        return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    static double sum(List<Map<String, String>> rows, Predicate<Map<String, String>> p, String key) {
        return rows.stream().filter(p).mapToDouble(r -> num(r, key)).sum();
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** A whole-number percentage, "0" when there is no target. */
    static String pct(double part, double whole) {
        return whole <= 0 ? "0" : String.valueOf(Math.round(100 * part / whole));
    }

    static JSONObject row(String col1, double value) {
        try {
            return new JSONObject().put("col1", col1).put("col2", money(value));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("status", "ok");
    }

    static JSONObject error(String message) {
        try {
            return new JSONObject().put("status", "error").put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

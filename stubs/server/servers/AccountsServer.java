/*
 * Stand-in for the company's accounts server ("SIMSAPP2"), which cannot be had here: a small working
 * replacement that answers the app's POST /SIMSAPP2/<name> requests the way the app's tasks send and
 * read them (a Java-serialized HashMap<String,String> in, a Java-serialized reply out). Every reply is
 * computed from the request's fields over the CSV files in stubs/data/accounts/ (read relative to the
 * working directory): accounts, daily activity, devices, monthly targets and commission.
 *
 * Accounts are unpaid (paymentStatus "unpaid") unless setPaid marks them paid, so the app's payment check
 * stays in force: only a test's own call sets an account paid. Password changes live in memory for one
 * server instance; the files are never written.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class AccountsServer {
    static final Path DATA = Path.of("stubs", "data", "accounts");
    static final List<String> PREPAID_COUNTS = List.of("activation", "flag", "modified", "fc", "completed", "rejected");
    static final List<String> POSTPAID_ITEMS = List.of("rcvdB4", "rcvdAfter", "bbcommission", "bbincentive", "bbsub",
            "bbadvance", "bbclawback", "posadvance", "posafter", "posclawback", "crpmi", "actCom");

    private final HttpServer http;
    private final List<Map<String, String>> accounts, activity, devices, targets, commission;
    private final Set<String> paid = ConcurrentHashMap.newKeySet();

    private AccountsServer(int port) throws IOException {
        accounts = read("accounts.csv");
        activity = read("activity.csv");
        devices = read("devices.csv");
        targets = read("targets.csv");
        commission = read("commission.csv");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/SIMSAPP2/", this::handle);
        http.start();
    }

    public static AccountsServer start(int port) {
        try {
            return new AccountsServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** Marks an account paid (paymentStatus "ok" at login) or unpaid again; owner as in accounts.csv or as sent. */
    public void setPaid(String owner, String username, boolean isPaid) {
        if (isPaid) paid.add(key(owner, username)); else paid.remove(key(owner, username));
    }

    // ---- HTTP and serialization ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = new HashMap<>();
            try (ObjectInputStream in = new ObjectInputStream(ex.getRequestBody())) {
                ((Map<?, ?>) in.readObject()).forEach((k, v) -> q.put(String.valueOf(k), v == null ? null : v.toString()));
            } catch (ClassNotFoundException | ClassCastException e) {
                throw new IOException(e);
            }
            String name = ex.getRequestURI().getPath().substring("/SIMSAPP2/".length());
            Object reply = switch (name) {
                case "DirectorAppLogin" -> login(q);
                case "SendTotalSummary" -> totalSummary(q);
                case "SendCommissionSummary" -> commissionSummary(q);
                case "SendFlagModFCSummary" -> flagModFC(q, false);
                case "SendBDEFlagModFCSummary" -> flagModFC(q, true);
                case "ActivationSummary" -> achievements(q, false);
                case "BDEActivationSummary" -> achievements(q, true);
                case "SendBDEList" -> bdeList(q);
                case "DirectorAppUpdatePassword" -> updatePassword(q);
                default -> null;
            };
            if (reply == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(reply);
            }
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, bytes.size());
            ex.getResponseBody().write(bytes.toByteArray());
        } catch (IOException | RuntimeException e) { // a request the app would never send: say so on stderr
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static List<Map<String, String>> read(String file) {
        try {
            List<String> lines = Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8);
            String[] head = lines.get(0).trim().split(",");
            List<Map<String, String>> rows = new ArrayList<>();
            for (String line : lines.subList(1, lines.size())) {
                if (line.isBlank()) continue;
                String[] cells = line.trim().split(",", -1);
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < head.length; i++) row.put(head[i], i < cells.length ? cells[i].trim() : "");
                rows.add(row);
            }
            return rows;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- accounts and what each may see ----

    private static String key(String owner, String user) {
        return (owner == null ? "" : owner.trim().toLowerCase()) + "/" + (user == null ? "" : user.trim().toLowerCase());
    }

    private static boolean is(String a, String b) { return a != null && b != null && a.trim().equalsIgnoreCase(b.trim()); }

    private static List<String> list(String cell) {
        return cell.isBlank() ? List.of() : Arrays.stream(cell.split(";")).map(String::trim).toList();
    }

    private static boolean isMStaff(Map<String, String> a) { return is(a.get("loginType"), "mStaff"); }

    /** mStaff "locations" cell: the dealers they may open, "ownerkey#Display Name". */
    private static List<String> dealerKeys(Map<String, String> a) {
        return list(a.get("locations")).stream().map(d -> d.split("#")[0].trim().toLowerCase()).toList();
    }

    /**
     * The account of username under owner (loginType null = either kind). Dealer staff belong to one owner;
     * mStaff match their own owner key, any dealer they may open, or a blank owner (their sign-up sends none).
     */
    private Map<String, String> account(String owner, String user, String loginType) {
        for (Map<String, String> a : accounts) {
            if (!is(a.get("username"), user) || (loginType != null && !is(a.get("loginType"), loginType))) continue;
            boolean ownerOk = isMStaff(a)
                    ? owner == null || owner.isBlank() || is(a.get("owner"), owner) || dealerKeys(a).contains(owner.trim().toLowerCase())
                    : is(a.get("owner"), owner);
            if (ownerOk) return a;
        }
        return null;
    }

    /** All of an owner's locations: those listed on its dealer-staff accounts, in the files' spelling. */
    private Set<String> ownerLocations(String owner) {
        Set<String> locs = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (Map<String, String> a : accounts)
            if (!isMStaff(a) && is(a.get("owner"), owner)) locs.addAll(list(a.get("locations")));
        return locs;
    }

    /**
     * The locations a request covers: the user's own (all of the owner's for OWNER accounts and mStaff,
     * the listed ones for other dealer staff), narrowed to "location" unless it is ALL. Null = unknown user.
     */
    private Set<String> scope(Map<String, String> q) {
        Map<String, String> a = account(q.get("owner"), q.get("username"), null);
        if (a == null || q.get("owner") == null || q.get("owner").isBlank()) return null;
        Set<String> locs = ownerLocations(q.get("owner"));
        if (!isMStaff(a) && !is(a.get("previledge"), "OWNER"))
            locs.removeIf(l -> list(a.get("locations")).stream().noneMatch(own -> is(own, l)));
        String loc = q.get("location");
        if (loc != null && !is(loc, "ALL")) locs.removeIf(l -> !is(l, loc));
        return locs;
    }

    /** Rows of the request's owner in the given locations. */
    private static Stream<Map<String, String>> rows(List<Map<String, String>> table, Map<String, String> q, Set<String> locs) {
        return table.stream().filter(r -> is(r.get("owner"), q.get("owner")) && locs.contains(r.get("location")));
    }

    private static boolean inMonth(Map<String, String> r, String month) {
        String m = r.containsKey("month") ? r.get("month") : r.get("date").substring(0, 7);
        return month != null && m.equals(month.trim());
    }

    private static int sum(Stream<Map<String, String>> rows, String column) {
        return rows.mapToInt(r -> Integer.parseInt(r.get(column))).sum();
    }

    // ---- the endpoints ----

    private HashMap<String, Object> login(Map<String, String> q) {
        HashMap<String, Object> r = new HashMap<>();
        Map<String, String> a = account(q.get("owner"), q.get("username"), q.get("loginType"));
        if (a == null || !a.get("password").equals(q.get("userPassword"))) {
            r.put("status", "failed");
            return r;
        }
        r.put("status", "success");
        r.put("name", a.get("name"));
        r.put("previledge", a.get("previledge"));
        r.put("company", a.get("company"));
        boolean isPaid = paid.contains(key(a.get("owner"), a.get("username"))) || paid.contains(key(q.get("owner"), q.get("username")));
        r.put("paymentStatus", isPaid ? "ok" : "unpaid");
        if (isMStaff(a)) {
            HashMap<String, HashSet<String>> locationMap = new HashMap<>();
            for (String k : dealerKeys(a)) locationMap.put(k, new HashSet<>(ownerLocations(k)));
            r.put("dealers", new HashSet<>(list(a.get("locations"))));
            r.put("locationMap", locationMap);
        } else {
            r.put("locations", new HashSet<>(is(a.get("previledge"), "OWNER") ? ownerLocations(a.get("owner")) : list(a.get("locations"))));
        }
        return r;
    }

    private HashMap<String, String> totalSummary(Map<String, String> q) {
        HashMap<String, String> r = new HashMap<>();
        Set<String> locs = scope(q);
        if (locs == null) return r;
        String month = q.get("month"), type = String.valueOf(q.get("requestType")).toLowerCase();
        List<Map<String, String>> act = rows(activity, q, locs).filter(x -> inMonth(x, month) && is(x.get("type"), type)).toList();
        List<Map<String, String>> com = rows(commission, q, locs).filter(x -> inMonth(x, month)).toList();
        switch (type) {
            case "prepaid" -> {
                for (String c : PREPAID_COUNTS) r.put(c, "" + sum(act.stream(), c));
                r.put("commission", "" + sum(com.stream().filter(x -> is(x.get("type"), "prepaid")), "amount"));
                r.put("freelancer", "" + sum(com.stream().filter(x -> is(x.get("type"), "freelancer")), "amount"));
            }
            case "postpaid" -> {
                r.put("activation", "" + sum(act.stream(), "activation"));
                r.put("modified", "" + sum(act.stream(), "modified"));
                for (String item : POSTPAID_ITEMS) // the received counts are numbers of connections, the rest rupees
                    r.put(item, "" + sum(com.stream().filter(x -> is(x.get("type"), "postpaid") && is(x.get("item"), item)),
                            item.startsWith("rcvd") ? "count" : "amount"));
            }
            case "devices" -> {
                for (String c : List.of("sold", "issued")) r.put(c, "" + sum(rows(devices, q, locs).filter(x -> inMonth(x, month)), c));
            }
            default -> { return r; }
        }
        if (!type.equals("devices")) r.put("target", "" + sum(rows(targets, q, locs).filter(x -> inMonth(x, month)), type));
        return r;
    }

    private HashMap<String, String> commissionSummary(Map<String, String> q) {
        HashMap<String, String> r = new HashMap<>();
        Set<String> locs = scope(q);
        if (locs == null) return r;
        String month = q.get("month"), type = q.get("requestType");
        List<Map<String, String>> com = rows(commission, q, locs).filter(x -> inMonth(x, month) && is(x.get("type"), type)).toList();
        Map<String, int[]> items = new HashMap<>();
        for (Map<String, String> x : com) {
            int[] t = items.computeIfAbsent(x.get("item"), k -> new int[2]);
            t[0] += Integer.parseInt(x.get("count"));
            t[1] += Integer.parseInt(x.get("amount"));
        }
        items.forEach((item, t) -> r.put(item, t[0] + "#" + t[1]));
        int received = sum(com.stream(), "count");
        int activations = is(type, "freelancer") ? received
                : sum(rows(activity, q, locs).filter(x -> inMonth(x, month) && is(x.get("type"), type)), "activation");
        r.put("Total Commission", "" + sum(com.stream(), "amount"));
        r.put("Total Activations", "" + activations);
        r.put("Commission Received Count", "" + received);
        return r;
    }

    private static final Pattern RANGE = Pattern.compile("(\\d+)to(\\d+)");

    /** Prepaid flag/mod/fc/completed counts for the days of rangeFilter (whole month if none), ratios in percent. */
    private HashMap<String, String> flagModFC(Map<String, String> q, boolean forBde) {
        HashMap<String, String> r = new HashMap<>();
        Set<String> locs = scope(q);
        if (locs == null) return r;
        Matcher m = RANGE.matcher(String.valueOf(q.get("rangeFilter")));
        int from = m.matches() ? Integer.parseInt(m.group(1)) : 1, to = m.matches() ? Integer.parseInt(m.group(2)) : 31;
        List<Map<String, String>> act = rows(activity, q, locs).filter(x -> inMonth(x, q.get("month")) && is(x.get("type"), "prepaid")
                && (!forBde || is(x.get("bde"), q.get("bde")))).filter(x -> {
            int day = Integer.parseInt(x.get("date").substring(8));
            return day >= from && day <= to;
        }).toList();
        int activation = sum(act.stream(), "activation");
        r.put("activation", "" + activation);
        String[][] names = {{"flag", "flag"}, {"mod", "modified"}, {"fc", "fc"}, {"completedCount", "completed"}};
        for (String[] n : names) {
            int part = sum(act.stream(), n[1]);
            r.put(n[0], "" + part);
            r.put(n[0].replace("Count", "") + "Ratio", "" + (activation == 0 ? 0 : part * 100 / activation));
        }
        return r;
    }

    /** Every month with a target or activations of requestType: "target#achieved". */
    private HashMap<String, String> achievements(Map<String, String> q, boolean forBde) {
        HashMap<String, String> r = new HashMap<>();
        Set<String> locs = scope(q);
        if (locs == null) return r;
        String type = String.valueOf(q.get("requestType")).toLowerCase();
        if (!type.equals("prepaid") && !type.equals("postpaid")) return r;
        Map<String, int[]> months = new HashMap<>();
        rows(targets, q, locs).filter(x -> !forBde || is(x.get("bde"), q.get("bde")))
                .forEach(x -> months.computeIfAbsent(x.get("month"), k -> new int[2])[0] += Integer.parseInt(x.get(type)));
        rows(activity, q, locs).filter(x -> is(x.get("type"), type) && (!forBde || is(x.get("bde"), q.get("bde"))))
                .forEach(x -> months.computeIfAbsent(x.get("date").substring(0, 7), k -> new int[2])[1] += Integer.parseInt(x.get("activation")));
        months.forEach((month, t) -> r.put(month, t[0] + "#" + t[1]));
        return r;
    }

    /** The BDEs ("first_last") with records in the request's locations. */
    private HashSet<String> bdeList(Map<String, String> q) {
        HashSet<String> r = new HashSet<>();
        Set<String> locs = scope(q);
        if (locs != null) Stream.concat(rows(activity, q, locs), rows(targets, q, locs)).forEach(x -> r.add(x.get("bde")));
        return r;
    }

    private String updatePassword(Map<String, String> q) {
        Map<String, String> a = account(q.get("owner"), q.get("username"), null);
        if (a == null) return "No such user";
        if (!a.get("password").equals(q.get("userPassword"))) return "Current password is not correct";
        String next = q.get("newPassword");
        if (next == null || next.isBlank()) return "New password is empty";
        a.put("password", next.trim());
        return "Password Changed";
    }
}

/*
 * Logs a user in by POSTing a Java-serialized map of owner, username, password and login type. The
 * reply is read back as a serialized map through a stream that accepts only a fixed list of class
 * names. Task shows a non-cancelable progress dialog, does the network work in doInBackground, and
 * in onPostExecute starts MainActivity for dealer logins or DealerListActivity otherwise. Extras
 * for that activity are built from the reply map and the constructor arguments. Toasts report
 * rejected credentials or a failed request, and the dialog is dismissed at the end.
 */
package lk.ezsoft.simsdirectorapp.Tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import lk.ezsoft.simsdirectorapp.UI.DealerListActivity;
import lk.ezsoft.simsdirectorapp.UI.MainActivity;
import lk.ezsoft.simsdirectorapp.Utils.References;
import lk.ezsoft.simsdirectorapp.Utils.ServerRefrences;

public class LoginTask {
    public static final String TAG = "LoginTask";
    /**
     * Names are matched exactly, so an unlisted subtype is refused even if its parent is listed.
     * Number is listed because the stream describes Integer, Long and the other boxed types
     * together with their superclass.
     */
    private static final Set<String> RESPONSE_CLASSES = new HashSet<>(Arrays.asList(
            "java.util.HashMap",
            "java.util.LinkedHashMap",
            "java.util.TreeMap",
            "java.util.HashSet",
            "java.util.LinkedHashSet",
            "java.util.TreeSet",
            "java.util.ArrayList",
            "java.lang.String",
            "java.lang.Number",
            "java.lang.Integer",
            "java.lang.Long",
            "java.lang.Short",
            "java.lang.Byte",
            "java.lang.Double",
            "java.lang.Float",
            "java.lang.Boolean",
            "java.lang.Character"
    ));
    private Context context;
    private String owner;
    private String username;
    private String pass;
    private String vcode;
    private boolean rememberMeFlag;
    /**
     * True selects the "dealerStaff" login and MainActivity. onPostExecute can also set it to true
     * for a multiowner privilege.
     */
    private boolean flagDealerLogin;

    public LoginTask(Context context, String owner, String username, String pass, String vcode,boolean rememberMeFlag,boolean flagDealerLogin) {
        this.context = context;
        this.username = username;
        this.owner = owner;
        this.pass = pass;
        this.vcode = vcode;
        this.rememberMeFlag = rememberMeFlag;
        this.flagDealerLogin = flagDealerLogin;
    }

    /**
     * The reply stream of the accounts server's requests, limited to RESPONSE_CLASSES.
     */
    static ObjectInputStream openResponseStream(InputStream in) throws IOException {
        // resolveClass runs for each class descriptor before any object of that class is built. An
        // unlisted name stops readObject with InvalidClassException, which Task's catch turns into
        // "error" and a null result.
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!RESPONSE_CLASSES.contains(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in response");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * The result is the raw reply map, or null when any step of the request failed.
     */
    public class Task extends AsyncTask<Void, Void, HashMap> {

        AlertDialog alertDialog;
        String status = null;
        HttpURLConnection urlConnection;
        URL url;
        HashMap RES_MAP = null;
        boolean enableAccountSwitcher = false;

        /**
         * Built here so it exists before onPreExecute shows it. Because it is not cancelable, only
         * the dismiss at the end of onPostExecute closes it.
         */
        public Task() {
            alertDialog = new SpotsDialog.Builder()
                    .setContext(context)
                    .setMessage("Please Wait.Authenticating.")
                    .setCancelable(false)
                    .build();
        }

        @Override
        protected void onPreExecute() {
            alertDialog.show();
        }

        @Override
        protected HashMap doInBackground(Void... voids) {

            try {
                // Build login request
                HashMap<String, String> params = new HashMap<>();
                params.put("owner", owner);
                params.put("username", username);
                params.put("userPassword", pass);
                if (flagDealerLogin) {
                    params.put("loginType", "dealerStaff");
                } else {
                    params.put("loginType", "mStaff");
                }

                // DEV_MODE (not DEV_MODE_TMS) chooses between a plain and an HTTPS connection for
                // this URL.
                url = new URL(ServerRefrences.getInstance(context).LOGIN_URL);
                if (References.getInstance(context).DEV_MODE) {
                    urlConnection = (HttpURLConnection) url.openConnection();
                } else {
                    urlConnection = (HttpsURLConnection) url.openConnection();
                }

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                // 5000 ms to connect, and the reply must start within 30 s, so the dialog closes
                // on a server that never answers.
                urlConnection.setConnectTimeout(1000 * 5);
                urlConnection.setReadTimeout(1000 * 30);
                // The body is Java serialization of params, not form data or JSON. Closing the
                // stream flushes it before the reply is read.
                ObjectOutputStream oos = new ObjectOutputStream(urlConnection.getOutputStream());
                oos.writeObject(params);
                oos.close();

                // Set once the request is written. If reading the reply then fails, the catch sets
                // "error" instead.
                status = "ok";

                final ObjectInputStream objectInputStream = openResponseStream(urlConnection.getInputStream());
                // An unchecked cast: some values are not strings, since "locations" and "dealers"
                // are read later as HashSet.
                RES_MAP = (HashMap<String, String>) objectInputStream.readObject();
                objectInputStream.close();


            } catch (Exception e) {
                e.printStackTrace();
                status = "error";
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return RES_MAP;
        }

        @Override
        protected void onPostExecute(HashMap hashMap) {
            Log.d(TAG, "onPostExecute: " + hashMap);
            if (hashMap != null) {
                // A map without "status" starts nothing and shows no credential toast. Only the
                // "error" check below can still react.
                if (hashMap.get("status") != null) {
                    // contains, so any status text that includes "success" counts as a successful
                    // login.
                    if (hashMap.get("status").toString().contains("success")) {

                        String privilege = "OWNER";
                        if (hashMap.get("previledge") != null) {
                            privilege = hashMap.get("previledge").toString().trim();
                        }

                        String company = "mobitel";
                        if (hashMap.get("company") != null) {
                            company = hashMap.get("company").toString().trim();
                        }

                        ArrayList<String> locationList = new ArrayList<>();
                        HashMap locationMap = new HashMap();
                        // A dealer OWNER gets "ALL" first, then each location upper-cased in
                        // HashSet order. For example, privilege "owner" with locations {"kandy"}
                        // gives ["ALL", "KANDY"]. Other logins always get just "ALL" plus
                        // locationMap.
                        if (flagDealerLogin) {
                            if (privilege.equalsIgnoreCase("OWNER")) {
                                locationList.add("ALL");
                            }
                            if (hashMap.get("locations") != null) {
                                HashSet<String> locations = (HashSet<String>) hashMap.get("locations");
                                if (!locations.isEmpty()) {
                                    for (String location : locations) {
                                        locationList.add(location.toUpperCase());
                                    }
                                }
                            }
                        } else {
                            locationList.add("ALL");
                            if (hashMap.get("locationMap") != null) {
                                locationMap = (HashMap) hashMap.get("locationMap");
                            }
                        }

                        Intent intent = new Intent(context, MainActivity.class);
                        // Non-dealer logins go to DealerListActivity with the upper-cased dealer
                        // names and the account switcher on.
                        if (!flagDealerLogin) {
                            enableAccountSwitcher = true;
                            intent = new Intent(context, DealerListActivity.class);
                            ArrayList<String> dealerList = new ArrayList<>();
                            if (hashMap.get("dealers") != null) {
                                HashSet<String> dealers = (HashSet<String>) hashMap.get("dealers");
                                if (!dealers.isEmpty()) {
                                    for (String dealer : dealers) {
                                        dealerList.add(dealer.toUpperCase());
                                    }
                                }
                            }
                            intent.putStringArrayListExtra("dealers", dealerList);
                        }

                        String paymentStatus = "ok";
                        if (hashMap.get("paymentStatus") != null) {
                            paymentStatus = hashMap.get("paymentStatus").toString().trim();
                        }
                        intent.putExtra("payment", paymentStatus);
                        intent.putStringArrayListExtra("locations", locationList);
                        intent.putExtra("locationMap", locationMap);

                        intent.putExtra("owner", owner.toLowerCase());
                        intent.putExtra("company", company);
                        intent.putExtra("user", username);
                        intent.putExtra("password", pass);
                        intent.putExtra("name", hashMap.get("name").toString());

                        intent.putExtra("vcode ", vcode);
                        intent.putExtra("rememberMeFlag",rememberMeFlag);
                        // Checked after the location list and destination are chosen, so those
                        // followed the original values. A dealer login with "MultiOwner" gets no
                        // "ALL" entry but still sends previledge OWNER. A non-dealer one opens
                        // DealerListActivity with isDealer true.
                        if (privilege.equalsIgnoreCase("multiowner")) {
                            privilege = "OWNER";
                            flagDealerLogin = true;
                            enableAccountSwitcher = true;
                        }
                        intent.putExtra("previledge", privilege);
                        intent.putExtra("isDealer", flagDealerLogin);
                        intent.putExtra("enableAccountSwitcher",enableAccountSwitcher);

                        context.startActivity(intent);
                    } else {
                        // The server answered with a status other than success, so only the
                        // credential toast is shown.
                        Toast.makeText(context, "Invalid User or Password", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // status is null only if doInBackground never ran. "error" means the request itself
            // failed, not that the server refused the credentials.
            if (status.contains("error")) {
                Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show();
            }

            // Runs on every path through onPostExecute, after any startActivity call.
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        }

    }
}

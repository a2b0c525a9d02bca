/*
 * Posts a date range, branch, M-CASH choice and dashboard and view selectors to the TMS dashboard
 * endpoint on a background thread, then hands the parsed reply to TMSDashboardFragment. The outer
 * object only holds these filter values and the inner Task reads them, so a caller builds the
 * outer instance and runs a Task created from it. Depending on isCategoryWise, doInBackground
 * fills either a map of category sections or a single whole-response object, and onPostExecute
 * uses the same flag to pick the matching fragment method.
 */
package lk.ezsoft.simsdirectorapp.Tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import lk.ezsoft.simsdirectorapp.UI.Fragments.TMS.TMSDashboardFragment;
import lk.ezsoft.simsdirectorapp.UI.MainActivity;
import lk.ezsoft.simsdirectorapp.Utils.References;
import lk.ezsoft.simsdirectorapp.Utils.ServerRefrences;

import org.json.JSONObject;

public class GetTMSDashboard {

    public static final String TAG = "GetTMSDashboard";
    private Context context;
    private String fromDate;
    private String toDate;
    /**
     * When false, the request sends "With M-CASH" and the category parse keeps the "Mcash"
     * section; when true, it sends "Without M-CASH" and that section is skipped.
     */
    private boolean mType;
    private String branch;
    private boolean isSales;
    /**
     * Chooses both the "cat" or "item" view sent to the server and which of the two result holders
     * Task fills and passes on.
     */
    private boolean isCategoryWise;

    public GetTMSDashboard(Context context, String fromDate, String toDate, boolean m_type, String branch, boolean isSales, boolean isCategoryWise) {
        this.context = context;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.mType = m_type;
        this.branch = branch;
        this.isSales = isSales;
        this.isCategoryWise = isCategoryWise;
    }

    public class Task extends AsyncTask<Void, Void, String> {
        URL serverUrl;
        HttpURLConnection urlConnection;
        InputStream inputStream = null;
        /**
         * result stays empty unless the server answers 200, so any other response code reaches the
         * empty-body branch and becomes "error".
         */
        String result = "", status = "ok";
        /**
         * Kept as "sale" when the response has no "target_type" field.
         */
        String TargetType = "sale";
        /**
         * Set only on the item-wise path, so it stays null for category-wise runs and whenever
         * parsing never reaches that point.
         */
        JSONObject OBJECT;
        /**
         * Server section names become short keys, for example "Voice Card" becomes "voice".
         * Sections missing from the reply are simply absent from the map.
         */
        HashMap<String, JSONObject> RESULT_MAP = new HashMap<>();


        @Override
        protected String doInBackground(Void... voids) {
            try {
                serverUrl = new URL(ServerRefrences.getInstance(context).GET_TMS_DASHBOARD);
                // With DEV_MODE_TMS the connection is used as a plain HttpURLConnection; otherwise
                // it is cast to HttpsURLConnection, and a failing cast is caught below as "error".
                if (References.getInstance(context).DEV_MODE_TMS)
                    urlConnection = (HttpURLConnection) serverUrl.openConnection();
                else
                    urlConnection = (HttpsURLConnection) serverUrl.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setConnectTimeout(120000);

                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
                urlConnection.setDoOutput(true);
                JSONObject object = new JSONObject();
                object.put("owner", MainActivity.OWNER);
                object.put("fromdt", fromDate);
                object.put("todt", toDate);
                object.put("branch", branch);
                object.put("m_type", !mType ? "With M-CASH" : "Without M-CASH");
                String dashboard_type = isSales ? "sales" : "purchasing";
                String view_type = isCategoryWise ? "cat" : "item";
                object.put("dashboard_type", dashboard_type);
                object.put("pur_tar_view_type", view_type);
                try (OutputStream os = urlConnection.getOutputStream()) {
                    byte[] input = object.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                }
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = urlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line + "\n");
                    }

                    inputStream.close();
                    result = sb.toString();
                }
                if (!result.isEmpty()) {
                    JSONObject jsonObject = new JSONObject(result);
                    // Status is the server's own "status" value, not a local verdict. A missing
                    // field throws before any section is stored.
                    status = jsonObject.getString("status");
                    if (jsonObject.has("target_type")) TargetType = jsonObject.getString("target_type");
                    // With isCategoryWise true, mType true and a reply of
                    // {"status":"ok","Reload":{…},"Mcash":{…}}, the map ends as just {"reload":
                    // …}, because "Mcash" is read only when mType is false.
                    if (isCategoryWise) {
                        if (jsonObject.has("tot")) {
                            RESULT_MAP.put("tot", jsonObject.getJSONObject("tot"));
                        }
                        if (jsonObject.has("Voice Card")) {
                            RESULT_MAP.put("voice", jsonObject.getJSONObject("Voice Card"));
                        }
                        if (jsonObject.has("Data Card")) {
                            RESULT_MAP.put("data", jsonObject.getJSONObject("Data Card"));
                        }
                        if (jsonObject.has("Reload")) {
                            RESULT_MAP.put("reload", jsonObject.getJSONObject("Reload"));
                        }
                        if (!mType) {
                            if (jsonObject.has("Mcash")) {
                                RESULT_MAP.put("mcash", jsonObject.getJSONObject("Mcash"));
                            }
                        }
                        if (jsonObject.has("Other")) {
                            RESULT_MAP.put("other", jsonObject.getJSONObject("Other"));
                        }
                    } else {
                        OBJECT = jsonObject;
                    }
                } else {
                    status = "error";
                }
            } catch (Exception ex) {
                // URL, network and JSON errors all land here; any sections already stored stay in
                // RESULT_MAP while the status becomes "error".
                ex.printStackTrace();
                status = "error";
            } finally {
                // urlConnection is still null if building the URL or opening the connection threw.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return status;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread and passes the status along with the data, which is empty or
            // null after a failure.
            if (isCategoryWise)
                TMSDashboardFragment.loadChart(RESULT_MAP, s, TargetType);
            else
                TMSDashboardFragment.loadItemWise(OBJECT, s, TargetType);
        }
    }
}

/*
 * Posts a caller-built JSON body to the TMS outstanding endpoint on a background thread, then
 * parses four summary totals and a list of per-branch stock rows from the reply. The totals go
 * into a string map, and each "android_data" element becomes a TmsOutstanding holding its branch
 * label and current stock value. onPostExecute passes the list, the map and the status to
 * TmsOutstandingFragment on the UI thread. Task is created from an outer instance, whose context
 * and body it reads.
 */
package lk.ezsoft.simsdirectorapp.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import lk.ezsoft.simsdirectorapp.Models.TmsOutstanding;
import lk.ezsoft.simsdirectorapp.UI.Fragments.TMS.TmsOutstandingFragment;
import lk.ezsoft.simsdirectorapp.Utils.References;
import lk.ezsoft.simsdirectorapp.Utils.ServerRefrences;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTMSOutstanding {

    public static final String TAG = GetTMSOutstanding.class.getSimpleName();

    private Context context;
    JSONObject requestBody;

    /**
     * requestBody is sent as-is, so the caller owns its field names; a null value fails in
     * doInBackground and yields "error".
     */
    public GetTMSOutstanding(Context context, JSONObject requestBody) {
        this.context = context;
        this.requestBody = requestBody;
    }

    public class Task extends AsyncTask<Void, Void, String> {

        URL serverUrl;
        HttpURLConnection urlConnection;
        InputStream inputStream = null;
        String result = "", status = "ok";
        /**
         * Filled in array order. It stays empty on failure and may hold only the rows read before
         * a parsing error.
         */
        List<TmsOutstanding> tmsOustandings = new ArrayList<>();
        /**
         * Keys copy the response field names: tot_value_bde, tot_value_branch, tot_stock_value and
         * tot_outst.
         */
        HashMap<String, String> root_map = new HashMap<String, String>();

        @Override
        protected String doInBackground(Void... voids) {
            try {
                serverUrl = new URL(ServerRefrences.getInstance(context).GET_TMS_OUTSTANDING);

                if (References.getInstance(context).DEV_MODE_TMS)
                    urlConnection = (HttpURLConnection) serverUrl.openConnection();
                else
                    urlConnection = (HttpsURLConnection) serverUrl.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setConnectTimeout(120000);

                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
                urlConnection.setDoOutput(true);

                Log.d(TAG, "doInBackground: " + requestBody);
                try (OutputStream os = urlConnection.getOutputStream()) {
                    byte[] input = requestBody.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                }

                // Only a 200 reply fills result; any other code leaves it empty and so yields
                // "error".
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
                    Log.d(TAG, "doInBackground: " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws when a total is missing, so all four must be present for
                    // "ok". Totals read before the failure remain in root_map.
                    root_map.put("tot_value_bde", jsonObject.getString("tot_value_bde"));
                    root_map.put("tot_value_branch", jsonObject.getString("tot_value_branch"));
                    root_map.put("tot_stock_value", jsonObject.getString("tot_stock_value"));
                    root_map.put("tot_outst", jsonObject.getString("tot_outst"));

                    // An "android_data" array of two objects, each with "bde_branch" and
                    // "curr_stk_value", gives two list entries in the same order. An empty array
                    // gives an empty list and status "ok".
                    JSONArray jsonArray = jsonObject.getJSONArray("android_data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        TmsOutstanding tmsOutstanding = new TmsOutstanding();
                        tmsOutstanding.setBranch_bde(object.getString("bde_branch"));
                        tmsOutstanding.setStockvalue(object.getString("curr_stk_value"));
                        tmsOustandings.add(tmsOutstanding);
                    }
                    // Status is not read from the reply here; a body that parses completely counts
                    // as "ok".
                    status = "ok";
                } else {
                    status = "error";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                status = "error";
            } finally {
                // urlConnection is null when the URL or the connection could not be created.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return status;
        }

        @Override
        protected void onPostExecute(String s) {
            // Called even on "error", with whatever partial list and totals were collected.
            TmsOutstandingFragment.loadRecycler(tmsOustandings, root_map, s);
        }
    }

}

/*
 * Posts owner, date range and branch to the TMS profit endpoint on a background thread and passes
 * the parsed JSON reply, unread, to TMSProfitFragment.setValues together with a status. Task reads
 * the filter values from its outer instance, so it must be created from one. Status is "ok"
 * whenever a 200 reply parses as a JSON object, whatever fields it holds. An empty body, a non-200
 * code or any exception gives "error".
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

import javax.net.ssl.HttpsURLConnection;

import lk.ezsoft.simsdirectorapp.UI.Fragments.TMS.TMSProfitFragment;
import lk.ezsoft.simsdirectorapp.UI.MainActivity;
import lk.ezsoft.simsdirectorapp.Utils.References;
import lk.ezsoft.simsdirectorapp.Utils.ServerRefrences;

import org.json.JSONObject;

public class GetTMSProfit {

    public static final String TAG = GetTMSProfit.class.getSimpleName();
    private Context context;
    private String fromDate;
    private String toDate;
    private String branch;

    public GetTMSProfit(Context context, String fromDate, String toDate, String branch) {
        this.context = context;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.branch = branch;
    }

    public class Task extends AsyncTask<Void, Void, String> {
        URL serverUrl;
        HttpURLConnection urlConnection;
        InputStream inputStream = null;
        String result = "", status = "ok";
        /**
         * Starts as an empty object, so setValues never receives null. After any failure it is
         * still this empty object.
         */
        JSONObject jsonObject = new JSONObject();

        @Override
        protected String doInBackground(Void... voids) {
            try {
                serverUrl = new URL(ServerRefrences.getInstance(context).GET_TMS_PROFIT);
                if (References.getInstance(context).DEV_MODE_TMS)
                    urlConnection = (HttpURLConnection) serverUrl.openConnection();
                else
                    urlConnection = (HttpsURLConnection) serverUrl.openConnection();

                Log.d(TAG, "doInBackground: " + serverUrl.toString());
                urlConnection.setRequestMethod("POST");
                // The 120000 ms limit, two minutes, applies to opening the connection.
                urlConnection.setConnectTimeout(120000);

                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
                urlConnection.setDoOutput(true);

                JSONObject object = new JSONObject();
                object.put("owner", MainActivity.OWNER);
                object.put("fromdt", fromDate);
                object.put("todt", toDate);
                object.put("branch", branch);
                Log.d(TAG, "doInBackground: " + object);
                try (OutputStream os = urlConnection.getOutputStream()) {
                    byte[] input = object.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                }
                // result is set only from a 200 reply, so other codes fall through to the
                // empty-body branch.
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
                    // The field is replaced only after the constructor parses successfully; a
                    // parse exception leaves the empty default in place.
                    jsonObject = new JSONObject(result);
                } else status = "error";
            } catch (Exception ex) {
                ex.printStackTrace();
                status = "error";
            } finally {
                // urlConnection is null when building the URL or opening the connection threw.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return status;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread. The status s, not the object's contents, tells the fragment
            // whether the call failed.
            TMSProfitFragment.setValues(jsonObject, s);
        }
    }
}

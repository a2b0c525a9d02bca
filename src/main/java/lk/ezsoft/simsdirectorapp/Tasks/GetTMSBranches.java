/*
 * Loads the branch list for the current user and delivers it to one of five TMS fragments, chosen
 * by the caller's "from" tag. The request body is built from static fields on MainActivity. The
 * status passed on is the server's own "status" string, or "error" when the reply is empty or any
 * step throws. Delivery happens in onPostExecute on the main thread through each fragment's static
 * loadBranches.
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

import lk.ezsoft.simsdirectorapp.UI.Fragments.TMS.TMSCashInHandFragment;
import lk.ezsoft.simsdirectorapp.UI.Fragments.TMS.TMSDashboardFragment;
import lk.ezsoft.simsdirectorapp.UI.Fragments.TMS.TMSProfitFragment;
import lk.ezsoft.simsdirectorapp.UI.Fragments.TMS.TMSReportFragment;
import lk.ezsoft.simsdirectorapp.UI.Fragments.TMS.TmsOutstandingFragment;
import lk.ezsoft.simsdirectorapp.UI.MainActivity;
import lk.ezsoft.simsdirectorapp.Utils.References;
import lk.ezsoft.simsdirectorapp.Utils.ServerRefrences;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTMSBranches {

    public static final String TAG = GetTMSBranches.class.getSimpleName();
    private Context context;
    /**
     * Compared ignoring case in onPostExecute: "TMS_SUMMARY", "TMS_DASHBOARD", "TMS_CAPITAL" and
     * "TMS_CASHINHAND" each pick one fragment, and any other value goes to TmsOutstandingFragment.
     */
    private String from;

    public GetTMSBranches(Context context, String from) {
        this.context = context;
        this.from = from;

    }

    public class Task extends AsyncTask<Void, Void, String> {
        URL urlob;
        HttpURLConnection urlConnection;
        InputStream inputStream = null;
        String result = "";
        String status = "ok";
        /**
         * Starts as an empty array, so every receiving fragment gets a non-null array even when
         * the request fails.
         */
        JSONArray branch_array = new JSONArray();

        @Override
        protected String doInBackground(Void... voids) {

            try {

                urlob = new URL(ServerRefrences.getInstance(context).GET_TMS_BRANCHES);
                if(References.getInstance(context).DEV_MODE_TMS){
                    urlConnection = (HttpURLConnection) urlob.openConnection();
                }else {
                    urlConnection = (HttpsURLConnection) urlob.openConnection();
                }
                // The connection settings must be in place before getOutputStream below, which is
                // what opens the request.
                urlConnection.setRequestMethod("POST");
                urlConnection.setConnectTimeout(120000);
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
                urlConnection.setDoOutput(true);

                JSONObject requestBody = new JSONObject();
                requestBody.put("owner", MainActivity.OWNER);
                requestBody.put("user_name", MainActivity.USERNAME);
                // If PREVILEDGE equals "owner" in any case, that value is sent as it stands, so
                // "Owner" goes out as "Owner". Otherwise isDealer chooses between "manager" and
                // "mobitel".
                if (MainActivity.PREVILEDGE.equalsIgnoreCase("owner"))
                    requestBody.put("user_type", MainActivity.PREVILEDGE);
                else {
                    if(MainActivity.isDealer){
                        requestBody.put("user_type", "manager");
                    }else{
                        requestBody.put("user_type", "mobitel");
                    }
                }

                Log.d(TAG, "doInBackground: "+requestBody.toString());

                try (OutputStream os = urlConnection.getOutputStream()) {
                    byte[] input = requestBody.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                }

                // A code other than 200 leaves result empty, and status becomes "error".
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = urlConnection.getInputStream();

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();
                }

                if (!result.isEmpty()) {
                    Log.d(TAG, "doInBackground: "+result);


                    JSONObject resObjc = new JSONObject(result);
                    // The status is copied from the server unchanged, so a value other than "ok"
                    // or "error" reaches the fragment as it stands. A missing "status" key throws
                    // and ends as "error".
                    status = resObjc.getString("status");
                    // The array is replaced only when the server status is "ok", in any case.
                    // Otherwise the empty initial array is delivered.
                    if (resObjc.getString("status").equalsIgnoreCase("ok")) {
                        branch_array = resObjc.getJSONArray("brnch_arr");
                    }


                } else {
                    status = "error";
                }

            } catch (Exception e) {
                e.printStackTrace();
                status = "error";
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return status;
        }

        @Override
        protected void onPostExecute(String status) {

            // Only the first matching tag is used. Each branch passes the same array and status.
            if (from.equalsIgnoreCase("TMS_SUMMARY")) {
                TMSReportFragment.loadBranches(branch_array, status);
            } else if (from.equalsIgnoreCase("TMS_DASHBOARD")) {
                TMSDashboardFragment.loadBranches(branch_array, status);
            } else if (from.equalsIgnoreCase("TMS_CAPITAL")) {
                TMSProfitFragment.loadBranches(branch_array, status);
            }else if (from.equalsIgnoreCase("TMS_CASHINHAND")) {
                TMSCashInHandFragment.loadBranches(branch_array, status);
            } else {
                // Also the fallback for any unmatched value of "from".
                TmsOutstandingFragment.loadBranches(branch_array, status);
            }

        }
    }
}

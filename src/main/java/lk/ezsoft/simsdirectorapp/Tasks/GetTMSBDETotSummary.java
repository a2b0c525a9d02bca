/*
 * Posts a request body supplied by the caller to the total-summary endpoint and turns a table of
 * variable width into row models for TMSReportFragment. Task.doInBackground sends the JSON
 * unchanged, reads the reply, and needs both "col_count" and an "android_data" array; each array
 * element gives its cells as keys col1 through colN. onPostExecute passes the rows and an
 * "ok"/"error" status to TMSReportFragment.loadRecycler on the main thread.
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
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import lk.ezsoft.simsdirectorapp.Models.TmsSummaryColumnModel;
import lk.ezsoft.simsdirectorapp.Models.TmsSummaryRowModel;
import lk.ezsoft.simsdirectorapp.UI.Fragments.TMS.TMSReportFragment;
import lk.ezsoft.simsdirectorapp.Utils.References;
import lk.ezsoft.simsdirectorapp.Utils.ServerRefrences;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTMSBDETotSummary {

    public static final String TAG = GetTMSBDETotSummary.class.getSimpleName();
    private Context context;
    /**
     * Built by the caller and only read here. Its toString() is both logged and sent as the
     * request body.
     */
    JSONObject requestBody;

    public GetTMSBDETotSummary(Context context, JSONObject requestBody) {
        this.context = context;
        this.requestBody = requestBody;
    }

    public class Task extends AsyncTask<Void, Void, String> {
        URL urlob;
        HttpURLConnection urlConnection;
        InputStream inputStream = null;
        String result = "";
        String status = "ok";
        /**
         * Collects one TmsSummaryRowModel per element of "android_data".
         */
        List<TmsSummaryRowModel> tmsSummaryRowModelList = new ArrayList<>();

        @Override
        protected String doInBackground(Void... voids) {

            try {

                urlob = new URL(ServerRefrences.getInstance(context).GET_TMS_BDE_TOT_SUMMARY);

                // A false dev flag casts to HttpsURLConnection, so a non-https URL throws here and
                // ends as "error".
                if(References.getInstance(context).DEV_MODE_TMS){
                    urlConnection = (HttpURLConnection) urlob.openConnection();
                }else {
                    urlConnection = (HttpsURLConnection) urlob.openConnection();
                }

                urlConnection.setRequestMethod("POST");
                urlConnection.setConnectTimeout(120000);
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
                urlConnection.setDoOutput(true);

                Log.d(TAG, "doInBackground: "+requestBody);

                try (OutputStream os = urlConnection.getOutputStream()) {
                    byte[] input = requestBody.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                }


                // Any code other than 200 leaves result empty, which leads to the "error" branch
                // below.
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
                    Log.d(TAG, "doInBackground: " + result);

                    JSONObject jsonObject = new JSONObject(result);
                    // A 200 reply without "col_count" is still treated as "error", and the list
                    // stays empty.
                    if(jsonObject.has("col_count")){
                        // Going through toString() accepts both a JSON number and a numeric
                        // string; for example, 4 and "4" both give 4. A non-numeric value throws
                        // NumberFormatException, which is caught as "error".
                        int col_count = Integer.parseInt(jsonObject.get("col_count").toString());
                        JSONArray android_data = jsonObject.getJSONArray("android_data");

                        for (int i = 0; i < android_data.length(); i++) {
                            JSONObject row = android_data.getJSONObject(i);
                            List<TmsSummaryColumnModel> tmsSummaryColumnModels = new ArrayList<>();

                            // Columns are numbered from 1 up to col_count. For example, col_count
                            // 3 reads col1, col2 and col3 from each row and ignores any col4. A
                            // missing key throws, and rows already added stay in the list while
                            // status becomes "error".
                            for (int j = 1; j <= col_count; j++) {
                                tmsSummaryColumnModels.add(new TmsSummaryColumnModel(j, row.get("col" + j).toString()));
                            }

                            TmsSummaryRowModel tmsSummaryRowModel = new TmsSummaryRowModel();
                            // Every row records the same width, taken from the one "col_count" in
                            // the reply.
                            tmsSummaryRowModel.setColCout(col_count);
                            tmsSummaryRowModel.setTmsSummaryColumnModels(tmsSummaryColumnModels);

                            tmsSummaryRowModelList.add(tmsSummaryRowModel);
                        }

                        status = "ok";

                    }else{
                        status = "error";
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
            // Called on the main thread with the list, which is empty when the reply lacked
            // "col_count" or was empty.
            TMSReportFragment.loadRecycler(tmsSummaryRowModelList, status);
        }
    }


}

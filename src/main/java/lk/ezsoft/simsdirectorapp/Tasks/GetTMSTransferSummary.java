/*
 * Sends a JSON filter by POST on a background thread, reads the reply only when the status is 200,
 * and turns its "android_data" array into row models. Each row holds col_count cells read from the
 * keys col1 to colN. getUrl supplies the endpoint, and Task reads requestBody and context from its
 * outer instance, so the outer object is built first and Task is created from it. The parsed list
 * and an "ok" or "error" status go to the static TMSReportFragment.loadRecycler on the UI thread.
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

/**
 * Posts the JSON filter in requestBody to the TMS transfer summary endpoint and hands the parsed
 * rows to TMSReportFragment. Run only through the inner Task.
 */
public class GetTMSTransferSummary {

    public static final String TAG = "GetTMSTransferSummary";
    /**
     * Sent as the UTF-8 bytes of its toString(), so its keys are exactly what the endpoint
     * receives.
     */
    JSONObject requestBody;
    private Context context;


    public GetTMSTransferSummary(Context context,JSONObject requestBody) {
        this.context = context;
        this.requestBody = requestBody;
    }

    /**
     * The summary endpoint; the purchasing, sales and settlement summaries override it and share
     * the rest.
     */
    protected String getUrl(ServerRefrences serverRefrences) {
        return serverRefrences.GET_TMS_TRANSFER_SUMMARY;
    }

    /**
     * An inner, non-static class, so it uses the outer requestBody, context and getUrl. Its fields
     * carry the parsed rows from doInBackground to onPostExecute.
     */
    public class Task extends AsyncTask<Void, Void, String>{

        InputStream inputStream = null;
        String result = "";
        /**
         * Every path through doInBackground sets this again, so the initial "ok" is never what
         * gets returned on its own.
         */
        String status = "ok";
        HttpURLConnection urlConnection;
        URL url;
        List<TmsSummaryRowModel> tmsSummaryRowModelList = new ArrayList<TmsSummaryRowModel>();

        @Override
        protected String doInBackground(Void... voids) {

            try{
                //Get Server URL
                url = new URL(getUrl(ServerRefrences.getInstance(context)));

                // In the else branch the cast to HttpsURLConnection throws ClassCastException for
                // an http URL, and the catch below turns that into "error".
                if (References.getInstance(context).DEV_MODE_TMS) {
                    urlConnection = (HttpURLConnection) url.openConnection();
                } else {
                    urlConnection = (HttpsURLConnection) url.openConnection();
                }

                urlConnection.setRequestMethod("POST");
                // 1000 * 120 = 120000 ms, which covers only opening the connection.
                urlConnection.setConnectTimeout(1000 * 120);
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
                urlConnection.setDoOutput(true);

                // Send request
                Log.d(TAG, "doInBackground: " + requestBody);
                // try-with-resources closes the body stream before getResponseCode, which then
                // sends the request and waits for the status.
                try (OutputStream os = urlConnection.getOutputStream()) {
                    byte[] input = requestBody.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                }

                // Get Response
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    // readLine drops line endings, so "\n" is put back. The trailing newline does
                    // not disturb JSONObject parsing.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    inputStream.close();
                    result = sb.toString();
                }

                // Parse received result
                if (!result.isEmpty()) {
                    Log.d(TAG, "doInBackground: " + result);
                    JSONObject jObject = new JSONObject(result);
                    if (jObject.has("col_count")) {
                        // Parsed from the value's string form, so both 3 and "3" work. With 3,
                        // each row reads col1, col2 and col3, numbered 1 to 3.
                        int colCount = Integer.parseInt(jObject.get("col_count").toString());
                        JSONArray jsonArray = jObject.getJSONArray("android_data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            List<TmsSummaryColumnModel> tmsSummaryColumnModels = new ArrayList<TmsSummaryColumnModel>();
                            for (int j = 1; j <= colCount; j++) {
                                // A missing colN key throws JSONException, which becomes "error".
                                // Rows added before that stay in the list, so the fragment can get
                                // a partial list with "error".
                                tmsSummaryColumnModels.add(new TmsSummaryColumnModel(j, jsonObject.get("col" + j).toString()));
                            }
                            TmsSummaryRowModel tmsSummaryRowModel = new TmsSummaryRowModel();
                            tmsSummaryRowModel.setColCout(colCount);
                            tmsSummaryRowModel.setTmsSummaryColumnModels(tmsSummaryColumnModels);

                            tmsSummaryRowModelList.add(tmsSummaryRowModel);
                        }
                        status = "ok";
                    } else {
                        status = "error";
                    }
                } else {
                    status = "error";
                }

            }catch (Exception e){
                e.printStackTrace();
                status = "error";
            }

            finally {
                // Null when building the URL or opening the connection failed, so there is nothing
                // to disconnect.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            // Runs on the UI thread. The list is empty whenever the request failed or parsing
            // stopped at the first row.
            TMSReportFragment.loadRecycler(tmsSummaryRowModelList, status);
        }
    }
}

/*
 * Requests a monthly per-BDE target summary from the TMS server as JSON and turns its android_data
 * array into BDESummaryModel objects. These are passed to TMSBDESumManagerFragment together with
 * the status and target type. The constructor stores the month, user name and user type. The inner
 * Task builds the request body from those values plus MainActivity's static OWNER and isDealer.
 * The model list is a Task field: doInBackground fills it and onPostExecute, which runs
 * afterwards, passes it on.
 */
package lk.ezsoft.simsdirectorapp.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import lk.ezsoft.simsdirectorapp.Models.BDESummaryModel;
import lk.ezsoft.simsdirectorapp.UI.Fragments.TMS.TMSBDESumManagerFragment;
import lk.ezsoft.simsdirectorapp.UI.MainActivity;
import lk.ezsoft.simsdirectorapp.Utils.References;
import lk.ezsoft.simsdirectorapp.Utils.ServerRefrences;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTMBdeSummary {

    public static final String TAG = "GetTMBdeSummary";
    private Context context;
    private String sel_month;
    private String user_name;
    private String user_type;


    public GetTMBdeSummary(Context context, String sel_month, String user_name, String user_type) {
        this.context = context;
        this.sel_month = sel_month;
        this.user_name = user_name;
        this.user_type = user_type;

    }

    public class Task extends AsyncTask<Void, Void, String> {


        HttpURLConnection urlConnection;
        InputStream inputStream = null;
        String result = "";
        String status = "ok";
        /**
         * Defaults to "face" and is replaced only when the response carries a target_type key.
         */
        String TargetType = "face";
        URL urlob;
        /**
         * If parsing fails partway through, the models added before the failure stay here and are
         * still handed to the fragment with status "error".
         */
        List<BDESummaryModel> bdeSummaryModels = new ArrayList<>();

        @Override
        protected String doInBackground(Void... voids) {

            try {
                urlob = new URL(ServerRefrences.getInstance(context).GET_TMS_BDE_SUM_MANGER);


                // This uses DEV_MODE_TMS, not DEV_MODE. Outside it the https cast must succeed, or
                // the task ends with "error".
                if (References.getInstance(context).DEV_MODE_TMS)
                    urlConnection = (HttpURLConnection) urlob.openConnection();
                else
                    urlConnection = (HttpsURLConnection) urlob.openConnection();

                Log.d(TAG, "doInBackground: " + urlob.toString());
                urlConnection.setRequestMethod("POST");
                urlConnection.setConnectTimeout(120000);
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
                urlConnection.setDoOutput(true);


                JSONObject jsonData_objt = new JSONObject();


                jsonData_objt.put("owner", MainActivity.OWNER);
                jsonData_objt.put("sel_month", sel_month);
                jsonData_objt.put("user_name", user_name);

                // A user_type equal to "owner" in any case is sent unchanged, so "Owner" is sent
                // as "Owner". Any other user_type is replaced: "manager" when
                // MainActivity.isDealer is true, otherwise "mobitel". For example, "bde" with
                // isDealer true is sent as "manager". A null user_type throws here and the result
                // becomes "error".
                if (user_type.equalsIgnoreCase("owner")) {

                    jsonData_objt.put("user_type", user_type);


                } else if (MainActivity.isDealer)
                    jsonData_objt.put("user_type", "manager");

                else
                    jsonData_objt.put("user_type", "mobitel");


                try (OutputStream os = urlConnection.getOutputStream()) {
                    byte[] input = jsonData_objt.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                }

                int responceCode = urlConnection.getResponseCode();
                // HTTP_OK is the same 200 constant inherited from HttpURLConnection, so the check
                // works for both connection kinds.
                if (responceCode == HttpsURLConnection.HTTP_OK) {

                    inputStream = urlConnection.getInputStream();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);

                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    inputStream.close();
                    result = sb.toString();

                }

                // An empty result means a non-200 reply or an empty body, and both give "error".
                if (!result.isEmpty()) {

                    JSONObject jsonObject = new JSONObject(result);
                    // A status sent by the server replaces the default "ok". Only "ok" in any case
                    // leads to parsing. Any other server status is returned unchanged and shown in
                    // the toast.
                    if (jsonObject.has("status"))
                        status = jsonObject.getString("status");
                    if (jsonObject.has("target_type"))
                        TargetType = jsonObject.getString("target_type");

                    if (status.equalsIgnoreCase("ok")) {

                        // getJSONArray and getString throw when a key is missing, which stops the
                        // loop and sets "error". Every field is read as a string, so a numeric 45
                        // arrives as "45".
                        JSONArray jsonArray = jsonObject.getJSONArray("android_data");


                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject job = jsonArray.getJSONObject(i);
                            BDESummaryModel bdeSummaryModel = new BDESummaryModel();
                            bdeSummaryModel.setNic(job.getString("nic"));
                            bdeSummaryModel.setFname(job.getString("fname"));
                            bdeSummaryModel.setLname(job.getString("lname"));
                            bdeSummaryModel.setArea(job.getString("area"));
                            bdeSummaryModel.setWorking_days(job.getString("working_days"));
                            bdeSummaryModel.setCurr_worked_days(job.getString("curr_worked_days"));
                            bdeSummaryModel.setTot_targets(job.getString("tot_targets"));
                            bdeSummaryModel.setTot_achiv(job.getString("tot_achiv"));
                            bdeSummaryModel.setAch_precent(job.getString("ach_precent"));
                            bdeSummaryModel.setPred_ach(job.getString("pred_ach"));
                            bdeSummaryModel.setPred_ach_precent(job.getString("pred_ach_precent"));
                            bdeSummaryModel.setBal_ach(job.getString("bal_ach"));
                            bdeSummaryModel.setBal_work_day(job.getString("bal_work_day"));
                            bdeSummaryModel.setBal_per_day(job.getString("bal_per_day"));
                            bdeSummaryModel.setAv_sale(job.getString("av_sale"));
                            bdeSummaryModel.setData_type(job.getString("data_type"));

                            bdeSummaryModels.add(bdeSummaryModel);


                        }


                    }

                } else status = "error";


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
        protected void onPostExecute(String s) {

            // The toast shows the raw status text, such as "error". The fragment is loaded in
            // every case with whatever models were collected.
            if (!s.equalsIgnoreCase("ok")) {
                Toast.makeText(context, s, Toast.LENGTH_SHORT).show();

            }

            TMSBDESumManagerFragment.loadRecycler(bdeSummaryModels, s, TargetType);

        }
    }
}

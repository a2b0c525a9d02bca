/*
 * Fetches a monthly target-versus-achievement breakdown for one person or one branch and hands it
 * to BDESummaryExpandDialogFragment as one row per product. The constructor stores the month,
 * identifier, data_type and name. Task.doInBackground then builds a JSON POST body, picks one of
 * two endpoints by data_type, reads the reply, and parses four objects ("target", "ach",
 * "ach_pre", "bal_ach"), each keyed by product. onPostExecute passes the rows and an "ok"/"error"
 * status to the dialog on the main thread. Task is a non-static inner class, so it must be created
 * through an outer instance before execute() is called.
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

import lk.ezsoft.simsdirectorapp.Models.TMSBDEAchievementModel;
import lk.ezsoft.simsdirectorapp.UI.Fragments.TMS.BDESummaryExpandDialogFragment;
import lk.ezsoft.simsdirectorapp.UI.MainActivity;
import lk.ezsoft.simsdirectorapp.Utils.References;
import lk.ezsoft.simsdirectorapp.Utils.ServerRefrences;

import org.json.JSONObject;

public class GetTMBdeSummaryExpand {

    public static final String TAG = GetTMBdeSummaryExpand.class.getSimpleName();
    private Context context;
    /**
     * data_type chooses the endpoint. sel_bde_nic is sent only when data_type is "dsr", and name
     * is sent trimmed, as "brnch", in every other case.
     */
    private  String name, data_type,sel_bde_nic, sel_month;

    public GetTMBdeSummaryExpand(Context context, String sel_month, String sel_bde_nic, String data_type, String name) {
        this.context = context;
        this.sel_month = sel_month;
        this.sel_bde_nic = sel_bde_nic;
        this.data_type = data_type;
        this.name = name;
    }

    /**
     * Fields carry state from doInBackground to onPostExecute, so the list and status must be set
     * before the background step returns. On any error the list stays empty and loadRecycler
     * receives an empty list with "error".
     */
    public class Task extends AsyncTask<Void, Void, String> {
        URL urlob;
        HttpURLConnection urlConnection;
        InputStream inputStream = null;
        /**
         * Stays "" unless the server answers 200. An empty result sends control to the error
         * branch below.
         */
        String result = "";
        String status = "ok";
        List<TMSBDEAchievementModel> tmsbdeAchievementModels = new ArrayList<>();

        @Override
        protected String doInBackground(Void... voids) {

            try {

                JSONObject requestBody = new JSONObject();
                requestBody.put("owner", MainActivity.OWNER);
                requestBody.put("sel_month", sel_month);

               // The match is case-sensitive and exact: "dsr" selects the person endpoint, while
               // "DSR" or any other value selects the branch endpoint. A null data_type or, in the
               // branch case, a null name throws here, and the catch turns that into status
               // "error".
               if(data_type.equals("dsr")) {
                   requestBody.put("sel_bde_nic", sel_bde_nic);
                   urlob = new URL(ServerRefrences.getInstance(context).GET_TMS_BDE_SUM_MANGER_EXPAND);
               }else {
                   requestBody.put("brnch", name.trim());
                   urlob = new URL(ServerRefrences.getInstance(context).GET_TMS_BDE_SUM_MANGER_EXPAND_BRANCH);
               }

                // In dev mode the connection is used as plain HttpURLConnection. Otherwise it is
                // cast to HttpsURLConnection, and a non-https URL would throw ClassCastException,
                // which the catch below reports as "error".
                if(References.getInstance(context).DEV_MODE_TMS){
                    urlConnection = (HttpURLConnection) urlob.openConnection();
                }else {
                    urlConnection = (HttpsURLConnection) urlob.openConnection();
                }

                Log.d(TAG, "doInBackground: " + urlob.toString());

                urlConnection.setRequestMethod("POST");
                // 120000 ms is a 120-second limit on connecting only. No read timeout is set here.
                urlConnection.setConnectTimeout(120000);
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
                // Must be true before getOutputStream, or writing the request body fails.
                urlConnection.setDoOutput(true);

                System.out.println(requestBody.toString());
                // try-with-resources closes the stream, which finishes the body before
                // getResponseCode sends the request and waits for the reply.
                try (OutputStream os = urlConnection.getOutputStream()) {
                    byte[] input = requestBody.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                }

                // Any non-200 code skips reading, so result stays empty and status becomes
                // "error".
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = urlConnection.getInputStream();

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        // A newline is appended after every line; JSONObject ignores this
                        // whitespace when parsing.
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();
                }

                if (!result.isEmpty()){
                    Log.d(TAG, "doInBackground: "+result);

                    JSONObject resObjc = new JSONObject(result);
                    // getJSONObject and getString throw JSONException when a key is missing.
                    // Because the rows are only added to the list after all parsing, a failure
                    // here leaves the list empty rather than partly filled.
                    JSONObject target_obj = resObjc.getJSONObject("target");

                    String target_voice = target_obj.getString("voice");
                    String target_data = target_obj.getString("data");
                    String target_reload = target_obj.getString("reload");
                    // "mcash" is optional in every one of the four objects and defaults to "" when
                    // absent. "voice", "data", "reload" and "other" are required.
                    String target_m_cash="";
                    if (target_obj.has("mcash"))
                        target_m_cash= target_obj.getString("mcash");
                    String target_other = target_obj.getString("other");

                    JSONObject ach_obj = resObjc.getJSONObject("ach");
                    String ach_voice = ach_obj.getString("voice");
                    String ach_data = ach_obj.getString("data");
                    String ach_reload = ach_obj.getString("reload");
                    String ach_m_cash = "";
                    if(ach_obj.has("mcash"))
                        ach_m_cash = ach_obj.getString("mcash");
                    String ach_other = ach_obj.getString("other");

                    JSONObject achPresentObj = resObjc.getJSONObject("ach_pre");
                    String achPresent_voice = achPresentObj.getString("voice");
                    String achPresent_data = achPresentObj.getString("data");
                    String achPresent_reload = achPresentObj.getString("reload");
                    String achPresent_m_cash = "";
                    if (achPresentObj.has("mcash"))
                        achPresent_m_cash = achPresentObj.getString("mcash");
                    String achPresent_other = achPresentObj.getString("other");

                    JSONObject balAchObj = resObjc.getJSONObject("bal_ach");
                    String balAch_voice = balAchObj.getString("voice");
                    String balAch_data = balAchObj.getString("data");
                    String balAch_reload = balAchObj.getString("reload");
                    String balAch_m_cash = "";
                    if(balAchObj.has("mcash"))
                        balAch_m_cash = balAchObj.getString("mcash");
                    String balAch_other = balAchObj.getString("other");

                    // Each product row takes the same key from all four objects. For example,
                    // target.data, ach.data, ach_pre.data and bal_ach.data together make the DATA
                    // CARD row.
                    TMSBDEAchievementModel dataCardModel = new TMSBDEAchievementModel();
                    dataCardModel.setProduct("DATA CARD");
                    dataCardModel.setTarget(target_data);
                    dataCardModel.setAchievement(ach_data);
                    dataCardModel.setAchievementPresent(achPresent_data);
                    dataCardModel.setBalance(balAch_data);

                    TMSBDEAchievementModel voiceModel = new TMSBDEAchievementModel();
                    voiceModel.setProduct("VOICE CARD");
                    voiceModel.setTarget(target_voice);
                    voiceModel.setAchievement(ach_voice);
                    voiceModel.setAchievementPresent(achPresent_voice);
                    voiceModel.setBalance(balAch_voice);

                    TMSBDEAchievementModel reloadModel = new TMSBDEAchievementModel();
                    reloadModel.setProduct("RELOAD");
                    reloadModel.setTarget(target_reload);
                    reloadModel.setAchievement(ach_reload);
                    reloadModel.setAchievementPresent(achPresent_reload);
                    reloadModel.setBalance(balAch_reload);

                    TMSBDEAchievementModel mCashModel = null;
                    // Only the target value decides whether an M-CASH row exists. For example,
                    // target "mcash": "  " trims to empty, so there is no row. If target has mcash
                    // but "ach" lacks it, the row is built with an empty achievement.
                    if (!target_m_cash.trim().isEmpty()) {
                        mCashModel = new TMSBDEAchievementModel();
                        mCashModel.setProduct("M-CASH");
                        mCashModel.setTarget(target_m_cash);
                        mCashModel.setAchievement(ach_m_cash);
                        mCashModel.setAchievementPresent(achPresent_m_cash);
                        mCashModel.setBalance(balAch_m_cash);
                    }

                    TMSBDEAchievementModel otherModel = new TMSBDEAchievementModel();
                    otherModel.setProduct("Other");
                    otherModel.setTarget(target_other);
                    otherModel.setAchievement(ach_other);
                    otherModel.setAchievementPresent(achPresent_other);
                    otherModel.setBalance(balAch_other);


                    // The list order sets the display order: VOICE CARD, DATA CARD, RELOAD, then
                    // M-CASH if present, then Other. That gives 4 or 5 rows.
                    tmsbdeAchievementModels.add(voiceModel);
                    tmsbdeAchievementModels.add(dataCardModel);
                    tmsbdeAchievementModels.add(reloadModel);
                    if (mCashModel != null) {
                        tmsbdeAchievementModels.add(mCashModel);
                    }
                    tmsbdeAchievementModels.add(otherModel);

                }else{
                    status = "error";
                }

            } catch (Exception e) {
                e.printStackTrace();
                status = "error";
            } finally {
                // Runs on success and on failure alike. urlConnection is still null if the URL or
                // connection failed before it was assigned.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            // Stays "ok" unless an empty reply or an exception set it to "error".
            return status;
        }

        @Override
        protected void onPostExecute(String status) {

            // Runs on the main thread and hands both values to the dialog's static loader.
            BDESummaryExpandDialogFragment.loadRecycler(tmsbdeAchievementModels,status);
        }
    }
}

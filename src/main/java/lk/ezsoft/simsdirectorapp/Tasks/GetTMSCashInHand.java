/*
 * Posts the owner and a branch to the TMS cash-in-hand endpoint on a background thread and turns
 * the reply into one TMSCashInHandModel per BDE, plus the total. Rows, status and total then go to
 * TMSCashInHandFragment on the main thread. The inner Task keeps rows and total as fields so that
 * both phases see them.
 */
package lk.ezsoft.simsdirectorapp.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import lk.ezsoft.simsdirectorapp.Models.TMSCashInHandModel;
import lk.ezsoft.simsdirectorapp.UI.Fragments.TMS.TMSCashInHandFragment;
import lk.ezsoft.simsdirectorapp.UI.MainActivity;
import lk.ezsoft.simsdirectorapp.Utils.ServerRefrences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads each BDE's cash in hand for a branch ("All" or one) and the total, for
 * TMSCashInHandFragment.
 */
public class GetTMSCashInHand {

    public static final String TAG = GetTMSCashInHand.class.getSimpleName();
    private Context context;
    private String branch;

    public GetTMSCashInHand(Context context, String branch) {
        this.context = context;
        this.branch = branch;
    }

    public class Task extends AsyncTask<Void, Void, String> {

        List<TMSCashInHandModel> rows = new ArrayList<>();
        double total = 0;

        @Override
        protected String doInBackground(Void... voids) {
            try {
                JSONObject requestBody = new JSONObject();
                requestBody.put("owner", MainActivity.OWNER);
                requestBody.put("branch", branch);
                JSONObject reply = TMSRequest.post(context, ServerRefrences.getInstance(context).GET_TMS_CASH_IN_HAND, requestBody);
                Log.d(TAG, "doInBackground: " + reply);
                // A status other than ok is passed on unchanged, with no rows and a total of 0.
                if (!reply.getString("status").equalsIgnoreCase("ok")) {
                    return reply.getString("status");
                }
                // The total is read from the reply, not summed from the rows, so it can differ
                // from the rows shown.
                total = reply.getDouble("tot_cash_in_hand");
                JSONArray jsonArray = reply.getJSONArray("android_data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    TMSCashInHandModel model = new TMSCashInHandModel();
                    model.setBdeName(object.getString("bde_name"));
                    model.setBdeNumber(object.getString("bde_number"));
                    model.setBdeBranch(object.getString("bde_branch"));
                    // Cash in hand and pending are kept as text; getString also turns a numeric
                    // JSON value into its string form.
                    model.setCashInHand(object.getString("cash_in_hand"));
                    model.setPending(object.getString("pending"));
                    rows.add(model);
                }
                return "ok";
            } catch (Exception e) {
                e.printStackTrace();
                // A failure part way through the array leaves the rows already added and any total
                // already read, and the fragment receives them with "error".
                return "error";
            }
        }

        @Override
        protected void onPostExecute(String status) {
            TMSCashInHandFragment.loadRecyclerData(rows, status, total);
        }
    }
}

/*
 * Posts the owner and a branch to the TMS branch-DSR endpoint on a background thread, then passes
 * the returned BDE array and the reply status to TMSReportFragment on the main thread. The outer
 * object holds the request inputs; its inner Task makes the call and keeps the array between the
 * two phases.
 */
package lk.ezsoft.simsdirectorapp.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import lk.ezsoft.simsdirectorapp.UI.Fragments.TMS.TMSReportFragment;
import lk.ezsoft.simsdirectorapp.UI.MainActivity;
import lk.ezsoft.simsdirectorapp.Utils.ServerRefrences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the BDEs of a branch ("<nic> ~ <name>" entries) for TMSReportFragment's BDE spinner.
 */
public class GetTMSBranchesDSR {

    public static final String TAG = GetTMSBranchesDSR.class.getSimpleName();
    private Context context;
    private String branch;

    public GetTMSBranchesDSR(Context context, String branch) {
        this.context = context;
        this.branch = branch;
    }

    public class Task extends AsyncTask<Void, Void, String> {

        /**
         * Starts empty so that onPostExecute always has an array to pass, even when the status is
         * not ok or the request fails.
         */
        JSONArray bdes = new JSONArray();

        @Override
        protected String doInBackground(Void... voids) {
            try {
                JSONObject requestBody = new JSONObject();
                requestBody.put("owner", MainActivity.OWNER);
                requestBody.put("branch", branch);
                JSONObject reply = TMSRequest.post(context, ServerRefrences.getInstance(context).GET_TMS_BRANCHES_DSR, requestBody);
                Log.d(TAG, "doInBackground: " + reply);
                if (reply.getString("status").equalsIgnoreCase("ok")) {
                    bdes = reply.getJSONArray("bde_arr");
                }
                return reply.getString("status");
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, such as an HTTP error or a reply without "status", reaches the
                // fragment as "error" with the array still empty.
                return "error";
            }
        }

        @Override
        protected void onPostExecute(String status) {
            TMSReportFragment.loadDSR(bdes, status);
        }
    }
}

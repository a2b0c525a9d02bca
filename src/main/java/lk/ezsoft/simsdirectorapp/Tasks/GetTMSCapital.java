/*
 * Posts the owner to the TMS capital endpoint in the background and hands every top-level reply
 * field, as text, to TMSCapitalFragment together with the reply status. The inner Task keeps the
 * map between doInBackground and onPostExecute.
 */
package lk.ezsoft.simsdirectorapp.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import lk.ezsoft.simsdirectorapp.UI.Fragments.TMS.TMSCapitalFragment;
import lk.ezsoft.simsdirectorapp.UI.MainActivity;
import lk.ezsoft.simsdirectorapp.Utils.ServerRefrences;

import org.json.JSONObject;

/**
 * Reads the owner's capital figures and hands them to TMSCapitalFragment by their JSON keys.
 */
public class GetTMSCapital {

    public static final String TAG = GetTMSCapital.class.getSimpleName();
    private Context context;

    public GetTMSCapital(Context context) {
        this.context = context;
    }

    public class Task extends AsyncTask<Void, Void, String> {

        HashMap<String, String> values = new HashMap<>();

        @Override
        protected String doInBackground(Void... voids) {
            try {
                JSONObject requestBody = new JSONObject();
                requestBody.put("owner", MainActivity.OWNER);
                JSONObject reply = TMSRequest.post(context, ServerRefrences.getInstance(context).GET_TMS_CAPITAL, requestBody);
                Log.d(TAG, "doInBackground: " + reply);
                // Every key is copied, "status" included, so the fragment reads each figure by the
                // reply's own key name; a nested value becomes its JSON text through toString.
                Iterator<String> keys = reply.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    values.put(key, reply.get(key).toString());
                }
                return reply.getString("status");
            } catch (Exception e) {
                e.printStackTrace();
                // A failure part way through the loop leaves the keys copied so far in the map,
                // and the fragment receives them with "error".
                return "error";
            }
        }

        @Override
        protected void onPostExecute(String status) {
            TMSCapitalFragment.setValues(values, status);
        }
    }
}

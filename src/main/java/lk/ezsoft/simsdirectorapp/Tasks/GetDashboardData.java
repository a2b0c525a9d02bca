/*
 * Fetches dashboard totals in the background and hands them to TotalSummaryFragment as
 * DashBoardModel rows. The inner Task, created from an outer instance holding the context and
 * request map, posts the map to the dashboard URL as one serialized Java object and reads one
 * serialized HashMap back. onPostExecute turns each non-null entry into a row of trimmed value and
 * key, then calls the fragment's static loadList.
 */
package lk.ezsoft.simsdirectorapp.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import lk.ezsoft.simsdirectorapp.Models.DashBoardModel;
import lk.ezsoft.simsdirectorapp.UI.Fragments.TotalSummaryFragment;
import lk.ezsoft.simsdirectorapp.Utils.References;
import lk.ezsoft.simsdirectorapp.Utils.ServerRefrences;

public class GetDashboardData {
    private Context context;
    private HashMap MAP;

    public static final String TAG = "GetDashboardData";

    public GetDashboardData(Context context, HashMap m) {
        this.context = context;
        this.MAP = m;
    }

    public class Task extends AsyncTask<Void, Void, HashMap> {
        String status = null;
        HashMap RES_MAP = null;
        URL urlob;
        HttpURLConnection urlConnection;

        @Override
        protected HashMap doInBackground(Void... voids) {
            try {
                Log.d(TAG, "doInBackground: start" + MAP);
                urlob = new URL(ServerRefrences.getInstance(context).GET_DASHBOARD_DATA_URL);

                // DEV_MODE chooses a plain connection; outside it the HttpsURLConnection cast
                // requires an https URL and throws into the catch block for any other scheme.
                if (References.getInstance(context).DEV_MODE) {
                    urlConnection = (HttpURLConnection) urlob.openConnection();
                } else {
                    urlConnection = (HttpsURLConnection) urlob.openConnection();
                }

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setConnectTimeout(5000);

                // The request body must be complete and closed before getInputStream sends it and
                // waits for the reply; only the connect step has a five-second limit.
                ObjectOutputStream objOut = new ObjectOutputStream(urlConnection.getOutputStream());
                objOut.writeObject(MAP);
                objOut.close();

                status = "ok";

                ObjectInputStream objInMap = LoginTask.openResponseStream(urlConnection.getInputStream());
                RES_MAP = (HashMap) objInMap.readObject();
                objInMap.close();


            } catch (Exception ex) {
                // On failure RES_MAP stays null and the fragment is called with an empty list.
                ex.printStackTrace();
                status = "error";
            }

            return RES_MAP;
        }

        @Override
        protected void onPostExecute(HashMap hashMap) {
            Log.d(TAG, "onPostExecute: " + RES_MAP);

            List<DashBoardModel> items = new ArrayList<>();
            if (RES_MAP != null && !RES_MAP.isEmpty()) {
                for (Object objKey : RES_MAP.keySet()) {
                    String key = objKey.toString();

                    // Entries with a null value are left out; rows follow the map's key iteration
                    // order.
                    if (RES_MAP.get(key) != null) {
                        String value = RES_MAP.get(key).toString().trim();
                        // DashBoardModel takes the trimmed value first and the key second.
                        items.add(new DashBoardModel(value, key));
                    }
                }
            }

            TotalSummaryFragment.loadList(items);
        }

    }

}

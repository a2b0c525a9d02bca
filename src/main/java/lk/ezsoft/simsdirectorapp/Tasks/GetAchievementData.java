/*
 * Fetches achievement figures from the server in the background and hands them to
 * AchievementSummaryFragment as AchiementModel rows. The outer class holds the context, the
 * request map and the isDSR flag, which chooses GET_ACHIEMENTS_FOR_BDE_URL over
 * GET_ACHIEMENTS_URL. The inner Task, created from an outer instance, posts that map as one
 * serialized Java object and reads back one serialized HashMap. onPostExecute turns each key and
 * its "target#achieved" value into a row and passes the list to the fragment's static loadList,
 * even when it is empty.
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

import lk.ezsoft.simsdirectorapp.Models.AchiementModel;
import lk.ezsoft.simsdirectorapp.UI.Fragments.AchievementSummaryFragment;
import lk.ezsoft.simsdirectorapp.Utils.References;
import lk.ezsoft.simsdirectorapp.Utils.ServerRefrences;

public class GetAchievementData {
    private Context context;
    private HashMap MAP;
    private boolean isDSR;
    public static final String TAG = "GetAchievementData";

    public GetAchievementData(Context context, HashMap m, boolean isDSR) {
        this.context = context;
        this.MAP = m;
        this.isDSR = isDSR;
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

                if (isDSR) {
                    urlob = new URL(ServerRefrences.getInstance(context).GET_ACHIEMENTS_FOR_BDE_URL);
                } else {
                    urlob = new URL(ServerRefrences.getInstance(context).GET_ACHIEMENTS_URL);
                }

                // DEV_MODE picks a plain connection; otherwise the cast to HttpsURLConnection
                // requires an https URL, and for any other scheme it throws, which lands in the
                // catch block below.
                if (References.getInstance(context).DEV_MODE) {
                    urlConnection = (HttpURLConnection) urlob.openConnection();
                } else {
                    urlConnection = (HttpsURLConnection) urlob.openConnection();
                }

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setConnectTimeout(5000);

                // The request body is written and closed before getInputStream, which sends the
                // request and waits for the reply.
                ObjectOutputStream objOut = new ObjectOutputStream(urlConnection.getOutputStream());
                objOut.writeObject(MAP);
                objOut.close();

                status = "ok";

                ObjectInputStream objInMap = LoginTask.openResponseStream(urlConnection.getInputStream());
                RES_MAP = (HashMap) objInMap.readObject();
                objInMap.close();


            } catch (Exception ex) {
                // Any failure, including missing the five-second connect limit or a reply that is
                // not a HashMap, leaves RES_MAP null, so the fragment still gets a list, just an
                // empty one.
                ex.printStackTrace();
                status = "error";
            } finally {
                // Runs on success and failure; urlConnection is null when the failure came before
                // a connection was assigned.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return RES_MAP;
        }

        @Override
        protected void onPostExecute(HashMap hashMap) {
            Log.d(TAG, "onPostExecute: " + RES_MAP);

            List<AchiementModel> items = new ArrayList<>();
            // Reads the field rather than the parameter; both are the same object, since
            // doInBackground returns RES_MAP.
            if (RES_MAP != null && !RES_MAP.isEmpty()) {
                for (Object objKey : RES_MAP.keySet()) {
                    String key = objKey.toString();
                    // A key without a value has nothing to show.
                    if (RES_MAP.get(key) == null) continue;
                    String val = RES_MAP.get(key).toString();

                    // values arrive as "target#achieved"
                    String target = "0";
                    String achied = "0";
                    // e.g. "120#75" gives target "120" and achieved "75"; a value without '#'
                    // shows as 0 of 0.
                    if (val.contains("#")) {
                        target = val.split("#")[0];
                        achied = val.split("#")[1];
                    }

                    items.add(new AchiementModel(key, target, achied));
                }

            }


            AchievementSummaryFragment.loadList(items);
        }

    }

}

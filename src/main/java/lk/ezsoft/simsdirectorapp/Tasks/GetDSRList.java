/*
 * Fetches a set of user ids from the DSR list URL in the background and hands them to
 * DSRListDialogFragment as DSRModel rows. The inner Task posts the request map as one serialized
 * Java object and reads back one serialized HashSet of strings. onPostExecute turns each id into
 * an upper-case display name and passes the list, with the caller's "from" tag, to the fragment's
 * static loadRecycler.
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
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import lk.ezsoft.simsdirectorapp.Models.DSRModel;
import lk.ezsoft.simsdirectorapp.UI.Fragments.DSRListDialogFragment;
import lk.ezsoft.simsdirectorapp.Utils.References;
import lk.ezsoft.simsdirectorapp.Utils.ServerRefrences;

public class GetDSRList {
    private Context context;
    private HashMap MAP;
    /**
     * Tag passed unchanged to loadRecycler so the dialog knows which caller the list is for.
     */
    private String from;

    public static final String TAG = "GetDSRList";

    public GetDSRList(Context context, HashMap m, String from) {
        this.context = context;
        this.MAP = m;
        this.from = from;
    }

    public class Task extends AsyncTask<Void, Void, HashSet<String>> {
        String status = null;
        HashSet<String> RES_SET = null;
        URL urlob;
        HttpURLConnection urlConnection;

        @Override
        protected HashSet<String> doInBackground(Void... voids) {
            try {
                Log.d(TAG, "doInBackground: start" + MAP);
                urlob = new URL(ServerRefrences.getInstance(context).GET_DSR_LIST_URL);

                // Plain connection in DEV_MODE; otherwise the HttpsURLConnection cast requires an
                // https URL and throws into the catch block for any other scheme.
                if (References.getInstance(context).DEV_MODE) {
                    urlConnection = (HttpURLConnection) urlob.openConnection();
                } else {
                    urlConnection = (HttpsURLConnection) urlob.openConnection();
                }

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setConnectTimeout(5000);

                ObjectOutputStream objOut = new ObjectOutputStream(urlConnection.getOutputStream());
                objOut.writeObject(MAP);
                objOut.close();

                status = "ok";

                ObjectInputStream objInMap = LoginTask.openResponseStream(urlConnection.getInputStream());
                // The cast is unchecked because of erasure: only the HashSet itself is checked
                // here, and the element type is first relied on in onPostExecute.
                RES_SET = (HashSet<String>) objInMap.readObject();
                objInMap.close();


            } catch (Exception ex) {
                ex.printStackTrace();
                status = "error";
            }

            return RES_SET;
        }

        @Override
        protected void onPostExecute(HashSet<String> users) {
            Log.d(TAG, "onPostExecute: " + users);

            List<DSRModel> items = new ArrayList<>();
            // A failed request leaves users null, so the dialog gets an empty list.
            if (users != null) {
                for (String user : users) {
                    // display name from "first_last" user ids
                    String name = user.split("_")[0] +" "+ user.split("_")[1];
                    name = name.toUpperCase();
                    // Rows start unselected with 0 as the last value; the raw id is kept next to
                    // the display name.
                    items.add(new DSRModel(name, user, false, 0));
                }

            }

            DSRListDialogFragment.loadRecycler(items, from);
        }

    }

}

/*
 * Posts the request map to one of two server endpoints as a serialized Java object, reads back a
 * serialized HashMap of named counts, and hands the counts to FlagModFCFragment as a list plus a
 * separate activation total. A GetFlagModFCData instance holds the context, request map and
 * endpoint choice, and its inner Task runs the exchange in doInBackground and builds the list in
 * onPostExecute. The response is read through openResponseStream, which restricts the classes that
 * may be deserialized.
 */
package lk.ezsoft.simsdirectorapp.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import lk.ezsoft.simsdirectorapp.Models.FlagModFCModel;
import lk.ezsoft.simsdirectorapp.UI.Fragments.FlagModFCFragment;
import lk.ezsoft.simsdirectorapp.Utils.References;
import lk.ezsoft.simsdirectorapp.Utils.ServerRefrences;

public class GetFlagModFCData {

    public static final String TAG = "GetFlagModFCData";
    private Context context;
    private HashMap MAP;
    /**
     * When true the BDE-specific URL is used; otherwise the general flag data URL is used.
     */
    private boolean isDSROnly;

    public GetFlagModFCData(Context context, HashMap MAP, boolean isDSROnly) {
        this.context = context;
        this.MAP = MAP;

        this.isDSROnly = isDSROnly;

    }

    /**
     * Deserialization accepts only HashMap and classes under java.lang and java.math; any other
     * class in the stream throws InvalidClassException, which doInBackground catches, so RES_MAP
     * stays null.
     */
    private static ObjectInputStream openResponseStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!name.equals(HashMap.class.getName())
                        && !name.startsWith("java.lang.")
                        && !name.startsWith("java.math.")) {
                    throw new InvalidClassException(name, "Unexpected class in response");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * As an inner class, a Task reads context, MAP and isDSROnly from the GetFlagModFCData
     * instance that created it.
     */
    public class Task extends AsyncTask<Void, Void, HashMap> {

        HttpURLConnection urlConnection;
        URL urlob;
        String status = null;
        HashMap RES_MAP = null;

        @Override
        protected HashMap doInBackground(Void... voids) {

            try {


                Log.d(TAG, "doInBackground: start" + MAP);
                Log.d(TAG, "doInBackground: isDSR:" + isDSROnly);

                if (isDSROnly)
                    urlob = new URL(ServerRefrences.getInstance(context).GET_FLAG_MOD_FC_DATA_FOR_BDE_URL);
                else
                    urlob = new URL(ServerRefrences.getInstance(context).GET_FLAG_MOD_FC_DATA_URL);


                // Outside DEV_MODE the connection is cast to HttpsURLConnection, so the configured
                // URL must be https there; otherwise the cast throws and the task ends with status
                // "error".
                if (References.getInstance(context).DEV_MODE)
                    urlConnection = (HttpURLConnection) urlob.openConnection();
                else
                    urlConnection = (HttpsURLConnection) urlob.openConnection();

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setConnectTimeout(5000);


                // The server must read a Java object stream. Closing the output stream completes
                // the request body before getInputStream is asked for the reply.
                ObjectOutputStream outputStream = new ObjectOutputStream(urlConnection.getOutputStream());
                outputStream.writeObject(MAP);
                outputStream.close();
                status = "ok";


                ObjectInputStream objectInputStream = openResponseStream(urlConnection.getInputStream());
                RES_MAP = (HashMap) objectInputStream.readObject();
                objectInputStream.close();


            } catch (Exception e) {
                e.printStackTrace();
                status = "error";
            }

            return RES_MAP;
        }

        @Override
        protected void onPostExecute(HashMap hashMap) {
            int sum = 0;
            List<FlagModFCModel> LIST = new ArrayList<>();
            // A null or empty response still reaches loadList with an empty list and a sum of 0,
            // so the fragment is refreshed in every case.
            if (RES_MAP != null && !RES_MAP.isEmpty()) {

                for (Object key : RES_MAP.keySet()) {

                    String mapKey = key.toString();
                    try {

                        // Values are parsed from their toString form, so an Integer 12 and the
                        // string "12" both give 12. A value of "1.5" or null throws, and only that
                        // entry is skipped while the loop continues.
                        int value = Integer.parseInt(RES_MAP.get(mapKey).toString());

                        // The "activation" entry is passed separately instead of being listed
                        if (mapKey.equalsIgnoreCase("activation")) {
                            sum = value;
                        } else {
                            LIST.add(new FlagModFCModel(mapKey, value));
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }


            }

            FlagModFCFragment.loadList(LIST, sum);
        }
    }
}

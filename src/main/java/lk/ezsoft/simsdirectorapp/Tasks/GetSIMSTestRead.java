/*
 * Posts a fixed JSON body with an owner field to a test endpoint. When the server answers 200, it
 * reads the response text and checks that it parses as a JSON object. doInBackground returns "ok"
 * or "error", and onPostExecute does nothing with that status.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSIMSTestRead {
    public static final String TAG = "GetSIMSTestRead";

    private String from;
    private Context context;

    public GetSIMSTestRead(Context context) {
        this.context = context;

    }

    public class Task extends AsyncTask<Void, Void, String> {


        HttpURLConnection urlConnection;
        InputStream inputStream = null;
        String result = "";
        String status = "ok";
        URL urlob;

        JSONArray branch_array = new JSONArray();

        @Override
        protected String doInBackground(Void... voids) {

            try {
                urlob = new URL("https://director-app.example/TestRead");

                urlConnection = (HttpURLConnection) urlob.openConnection();


                urlConnection.setRequestMethod("POST");
                // The connect timeout is 120000 ms, which is two minutes. No read timeout is set.
                urlConnection.setConnectTimeout(120000);
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
                urlConnection.setDoOutput(true);


                JSONObject jsonData_objt = new JSONObject();


                jsonData_objt.put("owner", "sample_owner");


                // Try-with-resources closes the output stream, which finishes the request body
                // before getResponseCode is called.
                try (OutputStream os = urlConnection.getOutputStream()) {
                    byte[] input = jsonData_objt.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                }

                // Any code other than 200 leaves result as the empty string, and the check below
                // turns that into "error".
                int responceCode = urlConnection.getResponseCode();
                if (responceCode == HttpURLConnection.HTTP_OK) {

                    inputStream = urlConnection.getInputStream();

                    // readLine strips line breaks, so "\n" is appended after each line. The
                    // 8-character buffer only makes the reads small.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);

                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    inputStream.close();
                    result = sb.toString();

                }

                if (!result.isEmpty()) {

                    Log.d(TAG, "doInBackground: " + result);
                    // Parsed only to check that the response is valid JSON
                    JSONObject jsonObject = new JSONObject(result);

                } else status = "error";


            } catch (Exception e) {
                // Network errors and a body that is not a JSON object both land here as "error".
                // The finally block disconnects whether or not the request succeeded.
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


        }
    }
}

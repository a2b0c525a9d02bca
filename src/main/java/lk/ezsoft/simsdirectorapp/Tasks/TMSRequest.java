package lk.ezsoft.simsdirectorapp.Tasks;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import lk.ezsoft.simsdirectorapp.Utils.References;

import org.json.JSONObject;

/**
 * Posts a JSON body to a TMS endpoint and returns the parsed JSON reply, for the TMS capital, cash
 * in hand and branch DSR tasks. Plain HTTP only in TMS dev mode, as in the other TMS tasks.
 */
public class TMSRequest {

    /**
     * Throws on connection failure, on any status but 200, and on a reply that is not a JSON
     * object.
     */
    public static JSONObject post(Context context, String url, JSONObject body) throws Exception {
        HttpURLConnection urlConnection;
        if (References.getInstance(context).DEV_MODE_TMS) {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
        } else {
            // For a URL that is not https, openConnection does not return an HttpsURLConnection
            // and this cast throws.
            urlConnection = (HttpsURLConnection) new URL(url).openConnection();
        }
        try {
            urlConnection.setRequestMethod("POST");
            // Only connecting is bounded: 120000 ms is 2 minutes. Reading the reply has no timeout
            // set here.
            urlConnection.setConnectTimeout(120000);
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
            urlConnection.setDoOutput(true);
            try (OutputStream os = urlConnection.getOutputStream()) {
                os.write(body.toString().getBytes("utf-8"));
            }
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + urlConnection.getResponseCode());
            }
            try (Scanner scanner = new Scanner(urlConnection.getInputStream(), "utf-8").useDelimiter("\\A")) {
                // \A matches only at the start, so the whole body is one token. An empty body
                // gives "", which JSONObject rejects.
                return new JSONObject(scanner.hasNext() ? scanner.next() : "");
            }
        } finally {
            // Runs on success and on every throw.
            urlConnection.disconnect();
        }
    }
}

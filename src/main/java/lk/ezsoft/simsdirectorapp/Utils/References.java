/*
 * Copies connection and user settings from the default shared preferences into public fields when
 * constructed. getInstance keeps the first instance, so later preference edits reach callers only
 * through a newly built References.
 */
package lk.ezsoft.simsdirectorapp.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class References {

    public String HOST_IP = null;
    public String TMS_IP = null;
    public String COMPANY_NAME = null;
    public String DISTRIBUTOR = null;
    public String USERNAME = null;
    public String LOCATION_ALERT = null;

    public boolean DEV_MODE = false;
    public boolean DEV_MODE_TMS = false;
    public boolean REMEMBER_ME = false;
    public boolean IS_DEALER = false;


    private SharedPreferences prefs;

    private static References mInstance = null;

    /**
     * Synchronized so racing first calls still build one instance; later calls ignore their
     * context.
     */
    public static synchronized References getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new References(context);
        }
        return mInstance;
    }

    public References(Context ctx) {
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        HOST_IP = prefs.getString("host", "192.168.8.101");
        TMS_IP = prefs.getString("tmsip", "203.0.113.10:8080");
        COMPANY_NAME = prefs.getString("companyname", "Not Set");
        // Lowercased after lookup, so the default comes back as "not set".
        DISTRIBUTOR = prefs.getString("distributor", "Not Set").toLowerCase();
        USERNAME = prefs.getString("username", "Not Set");
        DEV_MODE = prefs.getBoolean("dev_mode", false);
        DEV_MODE_TMS = prefs.getBoolean("dev_mode_tms", false);
        REMEMBER_ME = prefs.getBoolean("rememberMeFlag", false);
        // The only flag here that defaults to true when its key is missing.
        IS_DEALER = prefs.getBoolean("isDealer", true);
        // Stored as text, defaulting to the string "false".
        LOCATION_ALERT = prefs.getString("dsr_alert", "false");

    }



}

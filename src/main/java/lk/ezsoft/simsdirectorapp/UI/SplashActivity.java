/*
 * Startup screen that checks whether a saved login marker file exists for the installed app
 * version and passes the result to LoginActivity as "flagLogin". Outside the dev modes it first
 * fetches Firebase Remote Config. It then stores the host, TMS host and DSR alert values in
 * default SharedPreferences and adds "vcode" before opening LoginActivity. In either dev mode,
 * LoginActivity opens at once, with no preferences written and no "vcode" extra. The activity
 * finishes after starting LoginActivity in both paths.
 */
package lk.ezsoft.simsdirectorapp.UI;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.File;

import lk.ezsoft.simsdirectorapp.R;
import lk.ezsoft.simsdirectorapp.Utils.References;
import lk.ezsoft.simsdirectorapp.Utils.ServerRefrences;

public class SplashActivity extends Activity {
    public static final String TAG = SplashActivity.class.getSimpleName();
    Intent intentLogin;
    boolean flagLogin = false;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private static final String HOST_IP = "host_ip";
    private static final String TMS_IP = "tms_ip";
    private static final String LOCATION_ALERT = "dsr_location_alert";
    private static final String VERSION_CODE = "version_code";
    private static final String LOADING_PHRASE_CONFIG_KEY = "loading_phrase";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window being created.
        setTheme(R.style.SplashTheme);
        super.onCreate(savedInstanceState);

        intentLogin = new Intent(this, LoginActivity.class);

        String versionname = checkApplicationCurrentVersion(this);
        Log.d(TAG, "version: " + versionname);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // 720 seconds is 12 minutes. Fetches within that window may be answered from the cached
        // values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(720)
                .build();

        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // XML defaults are used for any key the fetch does not supply.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        try {
            File folder = new File(ServerRefrences.SAVED_FOLDER);
            if (!folder.exists()) {
                // mkdir creates only the last folder level, and its result is ignored.
                folder.mkdir();
            }
            // The file name includes the version name, for example version "1.2" gives LOGIN_FILE
            // + "1.2.ez". After an update the old marker is not found and flagLogin is false.
            File file = new File(ServerRefrences.LOGIN_FILE + versionname + ".ez");
            Log.d(TAG, "file: " + file.getAbsolutePath() );
            if (file.exists()) {
                flagLogin = true;
                Log.d(TAG, "onCreate: found");
            } else {

                flagLogin = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while checking is treated as no saved login.
            flagLogin = false;
        }
        if (flagLogin) {
            // Both branches set the same single-top flag and the same flagLogin extra.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Bundle options = ActivityOptions.makeSceneTransitionAnimation(SplashActivity.this).toBundle();
                intentLogin.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentLogin.putExtra("flagLogin", true);
            } else {
                intentLogin.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentLogin.putExtra("flagLogin", true);
            }

        } else {
            intentLogin.putExtra("flagLogin", false);
        }
        References references = new References(this);

        // Dev modes skip Remote Config entirely.
        if (references.DEV_MODE || references.DEV_MODE_TMS) {
            startActivity(intentLogin);
            finish();
        } else {
            fetchWelcome();

        }

    }

    private void fetchWelcome() {
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        // A failed fetch only shows a toast. The next step still runs using
                        // previously activated or default values.
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Log.d(TAG, "Config params updated: " + updated);
                            Log.d(TAG, "onComplete: Fetch and activate succeeded.");
                        } else {
                            Toast.makeText(SplashActivity.this, "Fetch failed",
                                    Toast.LENGTH_SHORT).show();
                        }
                        displayWelcomeMessage();
                    }
                });
    }

    private void displayWelcomeMessage() {
        String hosturl = mFirebaseRemoteConfig.getString(HOST_IP);
        String host_tms = mFirebaseRemoteConfig.getString(TMS_IP);
        String version_code = mFirebaseRemoteConfig.getString(VERSION_CODE);
        String location_alert = mFirebaseRemoteConfig.getString(LOCATION_ALERT);

        Log.d(TAG, "displayWelcomeMessage: " + hosturl);
        Log.d(TAG, "displayWelcomeMessage_tms: " + host_tms);
        Log.d(TAG, "displayWelcomeMessage: " + version_code);
        Log.d(TAG, "displayWelcomeMessage: " + location_alert);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("host", hosturl);
        editor.putString("tmsip", host_tms);
        editor.putString("dsr_alert", location_alert);
        // commit writes synchronously, so the values are stored before LoginActivity starts.
        editor.commit();
        intentLogin.putExtra("vcode", version_code);
        startActivity(intentLogin);
        finish();

    }

    /**
     * Returns the installed version name, which is used in the marker file name.
     */
    public String checkApplicationCurrentVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

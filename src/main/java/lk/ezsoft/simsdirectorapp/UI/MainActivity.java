/*
 * Checks the login's payment flag first. It then copies the login extras into public statics that
 * the screens and tasks read, records the login in preferences and in a marker file, and shows the
 * first screen. The options menu lists SCREENS by index. openScreen maps each index to a fragment
 * and its arguments and replaces whatever is in mainContainer.
 */
package lk.ezsoft.simsdirectorapp.UI;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import lk.ezsoft.simsdirectorapp.R;
import lk.ezsoft.simsdirectorapp.UI.Fragments.AchievementSummaryFragment;
import lk.ezsoft.simsdirectorapp.UI.Fragments.DashboardFragment;
import lk.ezsoft.simsdirectorapp.UI.Fragments.TMS.TMSBDESumManagerFragment;
import lk.ezsoft.simsdirectorapp.UI.Fragments.TMS.TMSCapitalFragment;
import lk.ezsoft.simsdirectorapp.UI.Fragments.TMS.TMSCashInHandFragment;
import lk.ezsoft.simsdirectorapp.UI.Fragments.TMS.TMSDashboardFragment;
import lk.ezsoft.simsdirectorapp.UI.Fragments.TMS.TMSProfitFragment;
import lk.ezsoft.simsdirectorapp.UI.Fragments.TMS.TMSReportFragment;
import lk.ezsoft.simsdirectorapp.UI.Fragments.TMS.TmsOutstandingFragment;
import lk.ezsoft.simsdirectorapp.UI.Fragments.UserSettingsFragment;
import lk.ezsoft.simsdirectorapp.Utils.References;
import lk.ezsoft.simsdirectorapp.Utils.ServerRefrences;

/**
 * The screen after login. The login's extras become the statics the screens and tasks read; an
 * unpaid account goes to BlockedActivity. The options menu opens each screen in one container.
 */
public class MainActivity extends AppCompatActivity {
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Shared by every screen and task for the life of the process; each onCreate that passes the
     * payment check overwrites them with its own intent's extras.
     */
    public static String OWNER, USERNAME, PASSWORD, PREVILEDGE;
    public static boolean isDealer;
    /**
     * Replaced in onCreate by the intent's list, which is null when the login sent no "locations"
     * extra.
     */
    public static ArrayList<String> LOCATIONS = new ArrayList<>();
    public static References REFERENCES;

    /** Menu titles, in the order openScreen builds them. */
    static final String[] SCREENS = {"Total Summary", "Commission Summary", "Flag/Mod/FC Summary",
            "Flag/Mod/FC Summary (DSR)", "Achievement Summary", "Achievement Summary (DSR)", "BDE Summary",
            "TMS Dashboard", "TMS Summary Reports", "TMS Profit", "TMS Capital", "TMS Cash In Hand",
            "TMS Outstanding", "User Settings"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The payment check comes first: an unpaid account sees nothing else.
        if (!"ok".equalsIgnoreCase(intent.getStringExtra("payment"))) {
            // Leaves before setContentView, so for an unpaid account none of the statics below are
            // set.
            startActivity(new Intent(this, BlockedActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        OWNER = intent.getStringExtra("owner");
        USERNAME = intent.getStringExtra("user");
        PASSWORD = intent.getStringExtra("password");
        PREVILEDGE = intent.getStringExtra("previledge");
        // isDealer defaults to true when the extra is missing, while rememberMeFlag below defaults
        // to false.
        isDealer = intent.getBooleanExtra("isDealer", true);
        LOCATIONS = intent.getStringArrayListExtra("locations");
        REFERENCES = new References(this);
        recordLogin(intent.getStringExtra("company"), intent.getBooleanExtra("rememberMeFlag", false));

        // Runs only on a fresh start: after a recreate, the fragment manager restores the current
        // screen itself, and opening screen 0 here would replace it.
        if (savedInstanceState == null) {
            openScreen(0);
        }
    }

    /**
     * Stores what SplashActivity and LoginActivity read back on the next start: the preferences
     * and the versioned login marker file.
     */
    private void recordLogin(String company, boolean rememberMe) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("distributor", OWNER);
        editor.putString("username", USERNAME);
        editor.putString("companyname", company);
        editor.putBoolean("rememberMeFlag", rememberMe);
        editor.putBoolean("isDealer", isDealer);
        // commit writes synchronously, so the preferences are stored before the marker file is
        // attempted.
        editor.commit();
        try {
            new File(ServerRefrences.SAVED_FOLDER).mkdirs();
            // The file name carries the installed version name, so each version has its own
            // marker; the file's content is the owner.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            try (FileWriter writer = new FileWriter(ServerRefrences.LOGIN_FILE + versionName + ".ez")) {
                writer.write(OWNER);
            }
        } catch (Exception e) {
            // A failure reading the package info or writing the file is only logged, and the login
            // goes on.
            Log.e(TAG, "recordLogin: ", e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < SCREENS.length; i++) {
            // Each item's id is its index in SCREENS, and onOptionsItemSelected passes that id
            // straight to openScreen.
            menu.add(Menu.NONE, i, i, SCREENS[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        openScreen(item.getItemId());
        return true;
    }

    void openScreen(int screen) {
        Fragment fragment;
        Bundle args = new Bundle();
        // Cases must follow the order of SCREENS. Index 0 and any unknown id fall to the default,
        // the total summary.
        switch (screen) {
            case 1:
                fragment = new DashboardFragment();
                args.putString("for", "CommissionFragment");
                break;
            case 2:
                fragment = new DashboardFragment();
                args.putString("for", "FlagModFCFragment");
                break;
            case 3:
                fragment = new DashboardFragment();
                args.putString("for", "FlagModFCFragmentDSR");
                break;
            // Both achievement screens share one fragment; isDSR is true only for index 5.
            case 4:
            case 5:
                fragment = new AchievementSummaryFragment();
                args.putBoolean("isDSR", screen == 5);
                break;
            case 6:
                fragment = new TMSBDESumManagerFragment();
                break;
            case 7:
                fragment = new TMSDashboardFragment();
                break;
            case 8:
                fragment = new TMSReportFragment();
                break;
            case 9:
                fragment = new TMSProfitFragment();
                break;
            case 10:
                fragment = new TMSCapitalFragment();
                break;
            case 11:
                fragment = new TMSCashInHandFragment();
                break;
            case 12:
                fragment = new TmsOutstandingFragment();
                break;
            case 13:
                fragment = new UserSettingsFragment();
                break;
            default:
                fragment = new DashboardFragment();
                args.putString("for", "TotalSummaryFragment");
        }
        fragment.setArguments(args);
        // replace drops the fragment currently in the container, so only one screen is shown at a
        // time.
        getSupportFragmentManager().beginTransaction().replace(R.id.mainContainer, fragment).commit();
    }
}

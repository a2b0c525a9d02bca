/*
 * Runs either sign-in or sign-up on one screen, chosen by the "flagLogin" extra. Sign-in hides the
 * owner field, shows remember-me and pre-fills saved values from References. Sign-up shows the
 * owner field while the dealer radio is checked. It first requests storage and network permissions
 * through Dexter. If a remote version code is passed in, it compares it with the installed
 * versionName and opens UpdateActivity when they differ. The sign button checks the fields in
 * order and takes the owner from the saved distributor when signing in. It then runs LoginTask, or
 * shows OwnerDialogFragment when no distributor is saved.
 */
package lk.ezsoft.simsdirectorapp.UI;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

import lk.ezsoft.simsdirectorapp.R;
import lk.ezsoft.simsdirectorapp.Tasks.LoginTask;
import lk.ezsoft.simsdirectorapp.UI.Fragments.OwnerDialogFragment;
import lk.ezsoft.simsdirectorapp.Utils.References;

public class LoginActivity extends AppCompatActivity {

    public static final String TAG = LoginActivity.class.getSimpleName();
    SharedPreferences prefs;
    CheckBox checkBox;
    /**
     * True for sign-in mode, false for sign-up. It is read once in onCreate, and the radio and
     * button listeners consult it.
     */
    boolean flagLogin = false;
    EditText txtOwner, txtUserName, txtUserPassword;
    RadioButton radioDealer, radioMobitel;
    TextView txtTitle;
    ConnectivityManager mgr;
    Button btnSign, btnSettings;
    /**
     * Stays empty unless the caller passes "vcode", and is forwarded to LoginTask either way.
     */
    String vcode = "";
    /**
     * Tracks which staff radio is checked. Its default of true matches the dealer radio checked by
     * default when signing in.
     */
    boolean flagDealerLogin = true;
    References references;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        txtUserName = findViewById(R.id.txtUserName);
        txtUserPassword = findViewById(R.id.txtPassword);
        txtOwner = findViewById(R.id.txtUserOwner);
        btnSign = findViewById(R.id.btnSign);
        btnSettings = findViewById(R.id.btnSettings);
        txtTitle = findViewById(R.id.textView2);
        checkBox = findViewById(R.id.ckboxRemember);
        radioDealer = findViewById(R.id.radioDealerStaff);
        radioMobitel = findViewById(R.id.radioMobitelStaff);


        // Both listener callbacks are empty, so the grant outcome changes nothing on this screen.
        Dexter.withActivity(LoginActivity.this)
                .withPermissions(
                        Manifest.permission.INTERNET,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_NETWORK_STATE
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

            }

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {

            }
        }).check();




        references = new References(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        flagLogin = getIntent().getBooleanExtra("flagLogin", false);
        /*get vcode from remote app*/
        if (getIntent().getStringExtra("vcode") != null) {
            vcode = getIntent().getStringExtra("vcode");
            Log.d(TAG, "onCreate: vcode_remote:" + vcode);
            Log.d(TAG, "onCreate: vcode_local:" + checkApplicationCurrentVersion(this));
            // An exact string comparison, so remote "1.2" against local "1.2.0" counts as
            // different. The update screen opens on top of this activity, which is not finished.
            if (!vcode.equals(checkApplicationCurrentVersion(this))) {
                Intent i = new Intent(this, UpdateActivity.class);
                startActivity(i);
            }
        }

        Log.d(TAG, "onCreate: " + flagLogin);

        if (flagLogin) {
            txtOwner.setVisibility(View.GONE);
            txtTitle.setText("Sign in");
            checkBox.setVisibility(View.VISIBLE);
            // Remember-me restores the staff type and user name but not the password, which is why
            // focus moves to the password field.
            if (References.getInstance(this).REMEMBER_ME) {
                if (References.getInstance(this).IS_DEALER) {
                    radioDealer.setChecked(true);
                    flagDealerLogin = true;
                } else {
                    radioMobitel.setChecked(true);
                    flagDealerLogin = false;
                }

                txtUserName.setText(References.getInstance(this).USERNAME);
                checkBox.setChecked(true);
                txtUserPassword.requestFocus();
            } else {
                // With nothing remembered, dealer staff is the default choice.
                radioDealer.setChecked(true);
            }

        } else {
            txtOwner.setVisibility(View.VISIBLE);
            txtTitle.setText("Sign up");
            checkBox.setVisibility(View.GONE);
        }


        // Both radio listeners change the owner field's visibility only in sign-up mode. In
        // sign-in mode it stays hidden.
        radioDealer.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                flagDealerLogin = true;
                Log.d(TAG, "onCheckedChanged: " + flagDealerLogin);
                if (!this.flagLogin)
                    txtOwner.setVisibility(View.VISIBLE);
            }
        });

        radioMobitel.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                flagDealerLogin = false;
                Log.d(TAG, "onCheckedChanged: " + flagDealerLogin);
                if (!this.flagLogin)
                    txtOwner.setVisibility(View.GONE);
            }
        });


        btnSign.setOnClickListener(v -> {
            // This marks the owner field beside the others; only a dealer's sign-up needs an
            // owner, as the Mobitel staff sign-up hides the field.
            if (!this.flagLogin && txtOwner.getText().toString().trim().isEmpty())
                txtOwner.setError("Enter valid owner");
            // In this else-if chain only the first failing field is flagged. The owner error above
            // is set independently of it.
            if (txtUserName.getText().toString().trim().isEmpty()) {
                txtUserName.setError("Enter valid user name");
            } else if (txtUserPassword.getText().toString().trim().isEmpty()) {
                txtUserPassword.setError("Enter valid password");
            } else if (!this.flagLogin && flagDealerLogin && txtOwner.getText().toString().trim().isEmpty()) {
                txtOwner.requestFocus();
            } else {
                String userName = txtUserName.getText().toString().trim();
                String owner = txtOwner.getText().toString().trim();
                // Sign-up always remembers the user. Sign-in follows the checkbox.
                boolean remember = true;

                if (this.flagLogin) {
                    // In sign-in mode the owner field is hidden, so the saved distributor replaces
                    // whatever it holds.
                    owner = References.getInstance(LoginActivity.this).DISTRIBUTOR;
                    remember = checkBox.isChecked();
                }

                boolean isSet = true;
                if (this.flagLogin) {
                    // A distributor of "Not Set" (in any case) or blank counts as unset. This
                    // check reads the References created in onCreate rather than getInstance.
                    if (references.DISTRIBUTOR.equalsIgnoreCase("Not Set") || references.DISTRIBUTOR.trim().isEmpty()) {
                        isSet = false;
                    }
                }

                if (isSet) {
                    // Task is an inner class of LoginTask, so it is created through a LoginTask
                    // instance. The password is trimmed like the user name.
                    LoginTask.Task t = new LoginTask(LoginActivity.this, owner, userName, txtUserPassword.getText().toString().trim(), vcode, remember, flagDealerLogin).new Task();
                    t.execute();
                } else {
                    // No login is attempted; only the dialog is shown.
                    OwnerDialogFragment ownerDialogFragment = new OwnerDialogFragment();
                    ownerDialogFragment.show(getSupportFragmentManager(), null);
                }


            }

        });

        btnSettings.setOnClickListener(v -> {
            Intent i = new Intent(LoginActivity.this, SettingsActivity.class);
            startActivity(i);
        });
    }

    /**
     * Returns true only when an active network exists and reports connected. No active network
     * (null) gives false. It also stores the manager in mgr.
     */
    public boolean isNetAvlbl() {
        boolean con = false;
        mgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = mgr.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isConnected()) {
            con = true;
        }
        return con;
    }

    /**
     * Returns the installed package's versionName, which onCreate compares with the remote vcode.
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
}

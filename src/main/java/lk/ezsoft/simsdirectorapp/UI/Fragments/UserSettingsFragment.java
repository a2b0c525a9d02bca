/*
 * Lets the signed-in user change their password: it shows the owner and user name from
 * MainActivity, checks the form, and on a valid form runs the inner Task. The click handler tests
 * the fields in a fixed order and stops at the first failure, so only one error appears at a time.
 * Task shows a progress dialog, sends a Java-serialised map in an HTTP POST, reads back one
 * String, and on a reply containing "Changed" clears the fields and restarts the app; any other
 * reply appears as a toast.
 */
package lk.ezsoft.simsdirectorapp.UI.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import lk.ezsoft.simsdirectorapp.R;
import lk.ezsoft.simsdirectorapp.UI.MainActivity;
import lk.ezsoft.simsdirectorapp.Utils.ServerRefrences;

public class UserSettingsFragment extends Fragment {
    EditText txtCurrentPass, txtNewPass, txtConfirmNewPass;
    Button btnChange;
    TextView txtUserFullName, txtOwner;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_user_settings, container, false);
        getActivity().setTitle("User Settings");

        txtCurrentPass = v.findViewById(R.id.txtCurrentPass);
        txtNewPass = v.findViewById(R.id.txtNewPass);
        txtConfirmNewPass = v.findViewById(R.id.txtConfirmPass);
        btnChange = v.findViewById(R.id.btnChangePass);
        txtUserFullName = v.findViewById(R.id.txtName);
        txtOwner = v.findViewById(R.id.txtOwnerUS);

        // Every field is trimmed before each check; the current password must equal
        // MainActivity.PASSWORD, and new and confirm must match after trimming, e.g. "abc " and
        // "abc" pass.
        btnChange.setOnClickListener(view -> {

            if (txtCurrentPass.getText().toString().trim().isEmpty())

                txtCurrentPass.setError("Enter Current Password");

            else if (!txtCurrentPass.getText().toString().trim().equals(MainActivity.PASSWORD))

                Toast.makeText(getContext(), "Current Password is not valid", Toast.LENGTH_SHORT).show();

            else if (txtNewPass.getText().toString().trim().isEmpty())

                txtNewPass.setError("Enter New Password");

            else if (txtConfirmNewPass.getText().toString().trim().isEmpty())

                txtConfirmNewPass.setError("Confirm New Password");

            else if (!txtConfirmNewPass.getText().toString().trim().equals(txtNewPass.getText().toString().trim())) {

                Toast.makeText(getContext(), "Confirm password didn't match", Toast.LENGTH_SHORT).show();

            } else {

                // The same trimmed values that passed the checks are sent.
                Task changePass = new Task(txtCurrentPass.getText().toString().trim(), txtNewPass.getText().toString().trim());

                changePass.execute();
            }

        });

        txtOwner.setText(MainActivity.OWNER);
        txtUserFullName.setText(MainActivity.USERNAME);

        return v;
    }

    /**
     * Its field initialisers call getContext() when the Task is built on click, so the fragment
     * must be attached then.
     */
    public class Task extends AsyncTask<Void, Void, String> {

        URL url;
        HttpURLConnection urlConnection;
        /**
         * Bound to the fragment's context, as a dialog needs a window to show in.
         */
        ProgressDialog progressdialog = new ProgressDialog(getContext());
        /**
         * The app's context, which outlives the fragment, for the request and its reply.
         */
        private final Context appContext = getContext().getApplicationContext();
        private String currentPass, newPass;


        public Task(String currentPass, String newPass) {

            this.currentPass = currentPass;
            this.newPass = newPass;
        }

        @Override
        protected void onPreExecute() {
            progressdialog.setMessage("Please Wait..");
            progressdialog.setCanceledOnTouchOutside(false);
            progressdialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {

            // The request body carries the owner, user name, current password and new password.
            Map<String, String> params = new HashMap<>();
            params.put("owner", MainActivity.OWNER);
            params.put("username", MainActivity.USERNAME);
            params.put("userPassword", currentPass);
            params.put("newPassword", newPass);
            // Replaced by the server's reply, or by a failure message if the request or read fails.
            String result = "ok";

            try {

                // The endpoint comes from the ServerRefrences singleton built with the app
                // context.
                url = new URL(ServerRefrences.getInstance(appContext).CHANGE_PASSWORD);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                // Output must be enabled before the request body can be written.
                urlConnection.setDoOutput(true);

                // The whole map goes as one serialised object, and the stream is closed before the
                // response is read.
                ObjectOutputStream out = new ObjectOutputStream(urlConnection.getOutputStream());
                out.writeObject(params);
                out.close();


                // Only a String may be deserialised from the response; any other class or a proxy
                // class is rejected and the read throws.
                ObjectInputStream ois = new ObjectInputStream(urlConnection.getInputStream()) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!String.class.getName().equals(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Unexpected class in response");
                        }
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("Unexpected proxy class in response");
                    }
                };
                // The class filter above already allows only a String, so this cast matches the
                // object that was read.
                result = (String) ois.readObject();
                ois.close();

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, from opening the connection to reading the reply, ends with this
                // message, which the toast then shows.
                result = "Something went wrong!";
            } finally {
                // The connection stays null when building the URL or opening the connection
                // failed.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog is dismissed before the reply is handled, whatever it says.
            if (progressdialog != null) {
                if (progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }
            }

            // On success, restart the app so the user logs in again with the new password
            if (s.contains("Changed")) {
                txtConfirmNewPass.setText("");
                txtCurrentPass.setText("");
                txtNewPass.setText("");
                // Throws if the package has no launch intent.
                Intent mStartActivity = Intent.makeRestartActivityTask(appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName()).getComponent());
                appContext.startActivity(mStartActivity);
                // Exiting ends the process once the restart is scheduled, so the toast below shows
                // only for replies without "Changed".
                System.exit(0);
            }


            // Shown with the app context, since this runs after the request finishes.
            Toast.makeText(appContext, s, Toast.LENGTH_SHORT).show();
        }


    }
}

/*
 * Shows a blocking screen; pressing back relaunches the app's launcher activity in a new task,
 * then ends the current process.
 */
package lk.ezsoft.simsdirectorapp.UI;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import lk.ezsoft.simsdirectorapp.R;

public class BlockedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked);
    }


    @Override
    public void onBackPressed() {
        Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
        ComponentName componentName = i.getComponent();
        // makeRestartActivityTask makes the launcher activity the root of a cleared task before
        // System.exit stops this process.
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
        startActivity(mainIntent);
        System.exit(0);
    }
}

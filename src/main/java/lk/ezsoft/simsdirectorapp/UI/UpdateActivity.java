package lk.ezsoft.simsdirectorapp.UI;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown by LoginActivity when the version published in the remote config differs from the
 * installed one.
 */
public class UpdateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen shows only this message and offers no action.
        setTitle("Update required");
        TextView message = new TextView(this);
        // setPadding takes pixels, while setTextSize(18) is in sp.
        message.setPadding(48, 48, 48, 48);
        message.setTextSize(18);
        message.setText("A newer version of this app is available. Please update to continue.");
        setContentView(message);
    }
}

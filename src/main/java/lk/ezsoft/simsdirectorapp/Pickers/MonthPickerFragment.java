/*
 * A dialog of twelve month buttons under a year label with next and previous buttons; tapping a
 * month posts a MonthSelectEvent on SimsProAppEventBus and closes the dialog. The year starts at
 * the current one and moves by one per next or previous tap, with no bounds. The arguments set the
 * event's source tag ("from") and the output format: a year-month string by default, or month/year
 * when an "app" key is present.
 */
package lk.ezsoft.simsdirectorapp.Pickers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Date;

import lk.ezsoft.simsdirectorapp.Events.MonthSelectEvent;
import lk.ezsoft.simsdirectorapp.Events.SimsProAppEventBus;
import lk.ezsoft.simsdirectorapp.R;
import lk.ezsoft.simsdirectorapp.Utils.EzFormats;

public class MonthPickerFragment extends DialogFragment {
    TextView txtYear;
    Button btnNext, btnPrev;
    Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn10, btn11, btn12;

    /**
     * Only a starting value; onCreateView replaces it with the current date formatted through
     * EzFormats.year_only and parsed as an int, so that format must yield plain digits or parseInt
     * throws.
     */
    int currentYear = 2019;

    String from = "";
    String APP = "SIMS";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_month_picker, container, false);
        // Removes the dialog's title bar; requestFeature only takes effect before the window's
        // content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);


        txtYear = v.findViewById(R.id.txtMPyear);
        btnNext = v.findViewById(R.id.btnMPNext);
        btnPrev = v.findViewById(R.id.btnMPPrev);

        btn1 = v.findViewById(R.id.btn1);
        btn2 = v.findViewById(R.id.btn2);
        btn3 = v.findViewById(R.id.btn3);
        btn4 = v.findViewById(R.id.btn4);
        btn5 = v.findViewById(R.id.btn5);
        btn6 = v.findViewById(R.id.btn6);
        btn7 = v.findViewById(R.id.btn7);
        btn8 = v.findViewById(R.id.btn8);
        btn9 = v.findViewById(R.id.btn9);
        btn10 = v.findViewById(R.id.btn10);
        btn11 = v.findViewById(R.id.btn11);
        btn12 = v.findViewById(R.id.btn12);

        currentYear = Integer.parseInt(EzFormats.year_only.format(new Date()));
        txtYear.setText(currentYear+"");

        // from stays "" when the argument is absent; getArguments() itself must not be null here.
        if (getArguments().getString("from") != null) {
            from = getArguments().getString("from");
        }

        // Only the presence of the "app" key matters, not its value: any value, even null,
        // switches the output to the TMS format.
        if(getArguments().containsKey("app")){
            APP = "TMS";
        }else{
            APP = "SIMS";
        }

        btnNext.setOnClickListener(v1 -> {
            currentYear++;
            txtYear.setText(currentYear+"");
        });

        btnPrev.setOnClickListener(v1 -> {
            currentYear--;
            txtYear.setText(currentYear+"");
        });

        btn1.setOnClickListener(v1 -> {
            publish("01");
        });

        btn2.setOnClickListener(v1 -> {
            publish("02");
        });

        btn3.setOnClickListener(v1 -> {
            publish("03");
        });

        btn4.setOnClickListener(v1 -> {
            publish("04");
        });

        btn5.setOnClickListener(v1 -> {
            publish("05");
        });

        btn6.setOnClickListener(v1 -> {
            publish("06");
        });

        btn7.setOnClickListener(v1 -> {
            publish("07");
        });

        btn8.setOnClickListener(v1 -> {
            publish("08");
        });

        btn9.setOnClickListener(v1 -> {
            publish("09");
        });

        btn10.setOnClickListener(v1 -> {
            publish("10");
        });

        btn11.setOnClickListener(v1 -> {
            publish("11");
        });

        btn12.setOnClickListener(v1 -> {
            publish("12");
        });


        return v;
    }

    private void publish(String m) {
        // Builds the string from the year shown at tap time; e.g. year Y and button 3 give "Y-03"
        // in SIMS mode and "03/Y" in TMS mode.
        String dateString = currentYear + "-" + m;

        if(APP.equalsIgnoreCase("TMS")){
            dateString=m+"/"+currentYear;
        }

        // Posts before dismiss(), so listeners receive the month even though the dialog closes
        // right after.
        SimsProAppEventBus.getInstance().post(new MonthSelectEvent(dateString, from));
        dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

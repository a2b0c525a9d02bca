/*
 * Shows a date picker dialog opened on today's date and, when the user confirms, posts the choice
 * on SimsProAppEventBus twice: as a MonthSelectEvent with a year-month string and as a
 * DateSelectTmsEvent with a day/month/year string. Both events carry the "from" argument read in
 * onCreateDialog, so listeners can tell which field asked for the date.
 */
package lk.ezsoft.simsdirectorapp.Pickers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import lk.ezsoft.simsdirectorapp.Events.DateSelectTmsEvent;
import lk.ezsoft.simsdirectorapp.Events.MonthSelectEvent;
import lk.ezsoft.simsdirectorapp.Events.SimsProAppEventBus;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public static final String TAG = DatePickerFragment.class.getSimpleName();

    private String from;


    public Dialog onCreateDialog(Bundle savedInstanceState) {
        from = getArguments().getString("from");

        final Calendar C = Calendar.getInstance();
        int year = C.get(Calendar.YEAR);
        int month = C.get(Calendar.MONTH);
        int day = C.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months are zero-based, so 1 is added before formatting; e.g. month index 2
        // and day 5 give newM "03" and newD "05", so date is "05/03/" plus the year and yearMonth
        // is the year plus "-03".
        month = month + 1;
        Log.d(TAG, "onDateSet: " + year + "-" + month + "-" + day);
        String newM = month + "";
        if (newM.length() == 1) {
            newM = "0" + month;
        }

        String newD = day + "";
        if (newD.length() == 1) {
            newD = "0" + day;
        }

        String date = newD + "/" + newM + "/" + year;
        String yearMonth = year + "-" + newM;
        try {
            // If from is null this call throws, the exception is caught below and neither event is
            // posted.
            if (from.equalsIgnoreCase("from") || from.equalsIgnoreCase("to")) {

            } else {
                if (from.equalsIgnoreCase("getMonth")) {

                }
            }
            SimsProAppEventBus.getInstance().post(new MonthSelectEvent(yearMonth, from));
            SimsProAppEventBus.getInstance().post(new DateSelectTmsEvent(date, from));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

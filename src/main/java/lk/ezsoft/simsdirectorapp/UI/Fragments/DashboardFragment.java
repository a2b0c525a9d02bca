/*
 * Hosts one of TotalSummaryFragment, CommissionFragment or FlagModFCFragment (plain or DSR-only)
 * as a child fragment, chosen by the "for" argument. It drives the child through a shared filter
 * bar with month, location, a prepaid/postpaid/devices choice, duration and DSR selection. Every
 * control change ends in the static callForData, which builds a request map from the controls and
 * calls the static loader of the matching child class. Controls and mode are kept in static fields
 * so callForData can also be called from other classes, such as DSRListDialogFragment, and from
 * the month event handler. The fragment subscribes to SimsProAppEventBus for MonthSelectEvent; it
 * unregisters in onStop and registers again in onResume.
 */
package lk.ezsoft.simsdirectorapp.UI.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import lk.ezsoft.simsdirectorapp.Events.MonthSelectEvent;
import lk.ezsoft.simsdirectorapp.Events.SimsProAppEventBus;
import lk.ezsoft.simsdirectorapp.Pickers.MonthPickerFragment;
import lk.ezsoft.simsdirectorapp.R;
import lk.ezsoft.simsdirectorapp.UI.MainActivity;
import lk.ezsoft.simsdirectorapp.Utils.EzFormats;

import org.greenrobot.eventbus.Subscribe;

public class DashboardFragment extends Fragment {
    public static final String TAG = "DashboardFragment";
    SimsProAppEventBus simsProAppEventBus;
    //Local Var
    public static RadioButton radioPrepaid;
    public static RadioButton radioPostpaid;
    public static RadioButton radioDevices;
    static Spinner spinnerLocations;
    ImageView btnNext, btnPrev;
    static Button btnSelectMonth;
    /**
     * The request type sent as "requestType"; in commission mode callForData replaces "devices"
     * with "freelancer" in this field.
     */
    static String TYPE = "prepaid";
    /**
     * Matched case-insensitively in callForData; it is only updated when the "for" argument is
     * present, so otherwise it keeps its earlier value.
     */
    static String UI_FOR = "TotalSummaryFragment";
    static Context context;

    //Spinner Duration
    static Spinner spinnerDuration;
    //Labels
    TextView lblForSpinnerDuration, lblForSelectDSR, lblSpinnerLocation;
    //Radio
    RadioGroup radioGroup;
    /**
     * True in FlagModFCFragmentDSR mode and false in FlagModFCFragment mode; it is read only on
     * the flag branch of callForData.
     */
    static boolean isDSROnly;
    /**
     * Public static so DSRListDialogFragment can write the chosen DSR name into the text and its
     * key into the tag.
     */
    public static Button btnDSR;

    public DashboardFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        spinnerLocations = view.findViewById(R.id.spinnerTmsReports);
        radioPrepaid = view.findViewById(R.id.radioPrepaid);
        radioPostpaid = view.findViewById(R.id.radioPostpaid);
        radioDevices = view.findViewById(R.id.radioDevices);
        btnNext = view.findViewById(R.id.btnNext);
        btnPrev = view.findViewById(R.id.btnPrev);
        btnSelectMonth = view.findViewById(R.id.btnMonthSelector);

        lblForSpinnerDuration = view.findViewById(R.id.lblForSpinnerDuration);
        lblForSelectDSR = view.findViewById(R.id.textView5);
        lblSpinnerLocation = view.findViewById(R.id.textView4);
        spinnerDuration = view.findViewById(R.id.spinnerDuration);

        radioGroup = view.findViewById(R.id.radioGroup);
        btnDSR = view.findViewById(R.id.btnDsr);

        context = getContext();
        simsProAppEventBus = SimsProAppEventBus.getInstance();
        // onResume checks isRegistered before registering again, so the first resume after this
        // call does not register twice.
        simsProAppEventBus.register(this);

        //Spinner Locations
        ArrayAdapter<String> locAdapter = new ArrayAdapter<String>
                (getContext(),
                        android.R.layout.simple_spinner_item,
                        MainActivity.LOCATIONS);//Location Array
        locAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLocations.setAdapter(locAdapter);
        // Checked before the radio listeners are attached, so this does not trigger a request.
        radioPrepaid.setChecked(true);
        //Select date
        btnSelectMonth.setText(EzFormats.month_year_only.format(new Date()));//SET to current Month
        //Set Gone DSr ,Duration
        lblForSpinnerDuration.setVisibility(View.GONE);
        spinnerDuration.setVisibility(View.GONE);
        btnDSR.setVisibility(View.GONE);
        lblForSelectDSR.setVisibility(View.GONE);
        TYPE = "prepaid";
        //Fragment Value Receive
        Fragment innerFragment = new TotalSummaryFragment();
        // getArguments() must be non-null; an unknown "for" value still shows
        // TotalSummaryFragment.
        if (getArguments().getString("for") != null) {
            UI_FOR = getArguments().getString("for");
            if (UI_FOR.equalsIgnoreCase("TotalSummaryFragment")) {
                innerFragment = new TotalSummaryFragment();
                getActivity().setTitle("Total Summary");
            } else if (UI_FOR.equalsIgnoreCase("CommissionFragment")) {
                innerFragment = new CommissionFragment();
                getActivity().setTitle("Commission Summary");
                // The third choice becomes "Freelancer" here, because callForData maps "devices"
                // to "freelancer" in commission mode.
                radioDevices.setText("Freelancer");
            } else if (UI_FOR.equalsIgnoreCase("FlagModFCFragment")) {
                innerFragment = new FlagModFCFragment();
                getActivity().setTitle("Flag/Mod/FC Summary");
                radioGroup.setVisibility(View.GONE);
                //Show Duration
                lblForSpinnerDuration.setVisibility(View.VISIBLE);
                spinnerDuration.setVisibility(View.VISIBLE);
                isDSROnly = false;
            } else if (UI_FOR.equalsIgnoreCase("FlagModFCFragmentDSR")) {
                // DSR mode reuses FlagModFCFragment with isDSR=true and hides the location and
                // type controls in favour of the DSR button.
                innerFragment = new FlagModFCFragment();
                Bundle flagBundle = new Bundle();
                flagBundle.putBoolean("isDSR", true);
                innerFragment.setArguments(flagBundle);
                radioGroup.setVisibility(View.GONE);
                lblSpinnerLocation.setVisibility(View.GONE);
                spinnerLocations.setVisibility(View.GONE);
                btnDSR.setVisibility(View.VISIBLE);
                lblForSelectDSR.setVisibility(View.VISIBLE);
                lblForSpinnerDuration.setVisibility(View.VISIBLE);
                spinnerDuration.setVisibility(View.VISIBLE);
                isDSROnly = true;
                getActivity().setTitle("Flag/Mod/FC Summary (DSR)");
            }
        }

        // The chosen child replaces whatever is in dashInnerFragmentLay.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.dashInnerFragmentLay, innerFragment);
        transaction.commit();

        btnSelectMonth.setOnClickListener(view1 -> {
            MonthPickerFragment fragment = new MonthPickerFragment();
            Bundle bundle = new Bundle();
            bundle.putString("from", "getMonth");
            fragment.setArguments(bundle);
            // The picker gets "from" = "getMonth"; onMonthSelectEvent puts a received month on the
            // button and reloads.
            fragment.show(getChildFragmentManager(), null);
        });

        spinnerLocations.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (MainActivity.REFERENCES.LOCATION_ALERT.equals("true")) {
                    if (!spinnerLocations.getSelectedItem().toString().equalsIgnoreCase("ALL")) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                .setTitle("DSR Location")
                                .setMessage("Make sure that all DSR Locations are set")
                                // Specifying a listener allows you to take an action before dismissing the dialog.
                                // The dialog is automatically dismissed when a dialog button is clicked.
                                .setPositiveButton(android.R.string.yes, (dialogInterface, i1) -> {
                                }).create();
                        alertDialog.show();
                    }
                }
                // Runs for every selection, including the one made when the spinner is first laid
                // out.
                callForData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerDuration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                callForData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Each radio reacts only when it becomes checked, so switching types causes one request,
        // not two.
        radioPrepaid.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                TYPE = "prepaid";
                callForData();
            }
        });

        radioPostpaid.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                TYPE = "postpaid";
                callForData();
            }
        });

        radioDevices.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                TYPE = "devices";
                callForData();
            }
        });

        btnNext.setOnClickListener((View v) -> {
            Date date = getMonth(true);
            btnSelectMonth.setText(EzFormats.month_year_only.format(date));

            // TYPE is rebuilt from the radios because an earlier commission-mode call may have
            // changed it to "freelancer"; if no radio is checked, the old value stays.
            if (radioPrepaid.isChecked()) {
                TYPE = "prepaid";
            } else if (radioPostpaid.isChecked()) {
                TYPE = "postpaid";
            } else if (radioDevices.isChecked()) {
                TYPE = "devices";
            }
            callForData();
        }); //Next Month Btn

        btnPrev.setOnClickListener((View v) -> {
            Date prev = getMonth(false);
            btnSelectMonth.setText(EzFormats.month_year_only.format(prev));

            if (radioPrepaid.isChecked()) {
                TYPE = "prepaid";
            } else if (radioPostpaid.isChecked()) {
                TYPE = "postpaid";
            } else if (radioDevices.isChecked()) {
                TYPE = "devices";
            }
            callForData();
        }); //Prev Month Btn

        //DSR Button
        btnDSR.setOnClickListener((View v) -> {
            FlagModFCFragment.loadDsrList();
        });

        return view;
    }

    /**
     * Returns a date one month after (opr true) or before the month on the button. The day is set
     * to 20 so the month change cannot spill into the next month. The lenient Calendar carries
     * over the year: a button showing December with opr true gives 20 January of the following
     * year, and January with opr false gives December of the year before.
     */
    public static Date getMonth(boolean opr) {
        Calendar cal = Calendar.getInstance();
        int month = Integer.parseInt(btnSelectMonth.getText().toString().split("-")[1]) - 1;
        int year = Integer.parseInt(btnSelectMonth.getText().toString().split("-")[0]);
        Log.d(TAG, "getMonth: " + month);

        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, 20);
        if (opr) {
            cal.set(Calendar.MONTH, month + 1);
        } else {
            cal.set(Calendar.MONTH, month - 1);
        }
        return cal.getTime();
    }

    /**
     * Every request carries owner, privilege, username, the trimmed month text and the selected
     * location, even in DSR mode where the location spinner is hidden.
     */
    public static void callForData() {
        Log.d(TAG, "callForData: TYPE:" + TYPE);
        HashMap<String, String> params = new HashMap<>();
        params.put("owner", MainActivity.OWNER);
        params.put("previledge", MainActivity.PREVILEDGE);
        params.put("username", MainActivity.USERNAME);
        params.put("month", btnSelectMonth.getText().toString().trim());
        params.put("location", spinnerLocations.getSelectedItem().toString());

        if (UI_FOR.equalsIgnoreCase("TotalSummaryFragment")) {
            params.put("requestType", TYPE);
            TotalSummaryFragment.callDataFromTotalFragment(params, TYPE);
        } else if (UI_FOR.equalsIgnoreCase("CommissionFragment")) {
            // This changes the static TYPE itself, so later handlers rebuild it from the radios
            // before calling again.
            if (TYPE.equalsIgnoreCase("devices")) {
                TYPE = "freelancer";
            }
            params.put("requestType", TYPE);
            CommissionFragment.callDataFromCommissionFragment(params, TYPE);
        } else if (UI_FOR.contains("FlagModFCFragment")) {
            String durTxt = spinnerDuration.getSelectedItem().toString();
            //Keep only the first word of the selected duration
            durTxt = durTxt.split(" ")[0].trim();
            // Worked example: a duration such as "1-7 Days" becomes "1-7" and then "1to7"; any
            // underscores are then removed.
            durTxt = durTxt.contains("-") ? durTxt.replaceAll("-", "to") : durTxt;
            durTxt = durTxt.contains("_") ? durTxt.replaceAll("_", "") : durTxt;
            params.put("rangeFilter", durTxt);
            boolean isOk = false;
            //if DSR only, send bde as the selected DSR key
            if (isDSROnly) {
                // In DSR-only mode no request is sent until a DSR is picked, because the tag stays
                // null until DSRListDialogFragment sets the key.
                if (btnDSR.getTag() != null) {
                    params.put("bde", btnDSR.getTag().toString());
                    isOk = true;
                }
            } else {
                isOk = true;
            }
            if (isOk) {
                FlagModFCFragment.callDataFromFlagModFCFragment(params, TYPE, isDSROnly);
            }
        }
    }


    @Subscribe
    public void onMonthSelectEvent(MonthSelectEvent monthSelectEvent) {
        // The event's MONTH text must use the same year-month shape that getMonth parses.
        btnSelectMonth.setText(monthSelectEvent.MONTH);
        if (radioPrepaid.isChecked()) {
            TYPE = "prepaid";
        } else if (radioPostpaid.isChecked()) {
            TYPE = "postpaid";
        } else if (radioDevices.isChecked()) {
            TYPE = "devices";
        }
        callForData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!simsProAppEventBus.isRegistered(this)) {
            simsProAppEventBus.register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the isRegistered check in onResume, so month events are handled only while
        // the fragment is between resume and stop.
        simsProAppEventBus.unregister(this);
    }
}

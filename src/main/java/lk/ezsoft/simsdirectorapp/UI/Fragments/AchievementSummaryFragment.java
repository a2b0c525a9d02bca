/*
 * Shows monthly achievement figures for a location, or for one chosen DSR when the fragment is
 * opened with the "isDSR" argument, as a line chart and a newest-first list. The location spinner,
 * the prepaid/postpaid radio buttons and the DSR picker all lead to callForData, which builds the
 * request parameters and starts GetAchievementData. The public static loadList then sorts the
 * returned months and feeds both the chart and the RecyclerView. Views and state are static fields
 * assigned in onCreateView, so that method must run before any static method here, and each new
 * view replaces the previous one. Event-bus subscriptions draw a fixed sample chart and reopen the
 * DSR picker until a DSR is chosen.
 */
package lk.ezsoft.simsdirectorapp.UI.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import lk.ezsoft.simsdirectorapp.Adapters.AchievementRA;
import lk.ezsoft.simsdirectorapp.Events.DSRListDismissEvent;
import lk.ezsoft.simsdirectorapp.Events.LoadChartEvent;
import lk.ezsoft.simsdirectorapp.Events.SimsProAppEventBus;
import lk.ezsoft.simsdirectorapp.Models.AchiementModel;
import lk.ezsoft.simsdirectorapp.Models.DSRModel;
import lk.ezsoft.simsdirectorapp.R;
import lk.ezsoft.simsdirectorapp.Tasks.GetAchievementData;
import lk.ezsoft.simsdirectorapp.UI.MainActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AchievementSummaryFragment extends Fragment {
    public static final String TAG = AchievementSummaryFragment.class.getSimpleName();
    /**
     * Set in onCreateView. The static methods use it for the task, the adapter, the fill drawable
     * and toasts.
     */
    private static Context context;
    static List<AchiementModel> achiementModelList;
    static RecyclerView recyclerView;
    static AchievementRA achievementRA;
    static Spinner spinnerLocations;
    static LinearLayout layEmpty;
    static ProgressBar spin_kit;
    RadioButton radioPrepaid, radioPostpaid;
    /**
     * Only overwritten when arguments exist, so an instance created without arguments keeps the
     * value left by an earlier instance.
     */
    static boolean isDSR;
    TextView lblDSRBtn, lblLocation;
    static Button btnDSR;
    static Handler handler;
    /**
     * Either "prepaid" or "postpaid". It is reset to prepaid on each view creation and overwritten
     * again in callDataFromAchievementFragment.
     */
    private static String TYPE = "prepaid";

    DSRListDialogFragment dsrListDialogFragment;
    /**
     * Cleared to null on every view creation.
     */
    public static DSRModel SELECTED_DSR;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_achievement, container, false);
        if (getArguments() != null) {
            isDSR = getArguments().getBoolean("isDSR", false);
        }
        recyclerView = view.findViewById(R.id.recyclerView);
        spin_kit = view.findViewById(R.id.spin_kit);
        layEmpty = view.findViewById(R.id.layEmpty);
        spinnerLocations = view.findViewById(R.id.spinnerTmsReports);
        radioPrepaid = view.findViewById(R.id.radioPrepaid);
        radioPostpaid = view.findViewById(R.id.radioPostpaid);
        lblLocation = view.findViewById(R.id.textView4);
        lblDSRBtn = view.findViewById(R.id.textView);
        btnDSR = view.findViewById(R.id.btnDsr2);
        // DSR controls start hidden and are shown only in DSR mode below.
        lblDSRBtn.setVisibility(View.GONE);
        btnDSR.setVisibility(View.GONE);
        SELECTED_DSR = null;
        Log.d(TAG, "onCreateView: ---------------------");
        // Checked before its change listener is attached further down, so no request starts here.
        radioPrepaid.setChecked(true);
        TYPE = "prepaid";
        if (isDSR) {
            getActivity().setTitle("Achievement Summary (DSR)");
            lblLocation.setVisibility(View.GONE);
            spinnerLocations.setVisibility(View.GONE);
            lblDSRBtn.setVisibility(View.VISIBLE);
            btnDSR.setVisibility(View.VISIBLE);
            // In DSR mode the picker opens immediately, with this fragment's name stored under
            // "from".
            DSRListDialogFragment dsrFragment = new DSRListDialogFragment();
            Bundle args = new Bundle();
            args.putString("from", "AchievementSummaryFragment");
            dsrFragment.setArguments(args);
            dsrFragment.show(getChildFragmentManager(), null);
        } else {
            getActivity().setTitle("Achievement Summary");
        }
        mChart = view.findViewById(R.id.chart);
        mChart.setTouchEnabled(true);
        mChart.setPinchZoom(true);
        context = getContext();
        // Created on the thread running onCreateView, the main thread, so generateChart's posted
        // work runs there even when it is called from elsewhere.
        handler = new Handler();
        // Registered here and unregistered in onStop; onResume registers again on return.
        // Registering again on a later onCreateView without an onStop in between may be rejected
        // by the bus.
        simsProAppEventBus = SimsProAppEventBus.getInstance();
        simsProAppEventBus.register(this);

        // Allocated once per view and cleared and refilled by loadList.
        achiementModelList = new ArrayList<>();

        // Shared sample-point list that only onLoadChartEvent appends to.
        values = new ArrayList<>();


        // Spinner entries come straight from MainActivity.LOCATIONS.
        ArrayAdapter<String> spinnerArrayAdapterActivation = new ArrayAdapter<String>(
                getContext(), android.R.layout.simple_spinner_item, MainActivity.LOCATIONS); //selected item will look like a spinner set from XML
        spinnerArrayAdapterActivation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLocations.setAdapter(spinnerArrayAdapterActivation);
        spinnerLocations.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The flag is compared as the string "true". The reminder appears only for a
                // specific location, not "ALL". The dialog does not block, so the request below
                // still goes out.
                if (MainActivity.REFERENCES.LOCATION_ALERT.equals("true") && !spinnerLocations.getSelectedItem().toString().equalsIgnoreCase("ALL")) {
                    new AlertDialog.Builder(getContext())
                            .setTitle("DSR Location")
                            .setMessage("Make sure that all DSR Locations are set")

                            // Specifying a listener allows you to take an action before dismissing the dialog.
                            // The dialog is automatically dismissed when a dialog button is clicked.
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create().show();

                }
                // A Spinner normally reports its initial selection once after layout, which
                // triggers the first load.
                callForData();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Only the newly checked button reacts, because the unchecked callback is ignored, so one
        // switch sends one request.
        radioPrepaid.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                TYPE = "prepaid";
                callForData();
            }

        });
        radioPostpaid.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                TYPE = "postpaid";
                callForData();
            }
        });

        btnDSR.setOnClickListener(v -> {
            loadDsrList();
        });
        return view;
    }

    public void loadDsrList() {
        dsrListDialogFragment = new DSRListDialogFragment();
        Bundle args = new Bundle();
        args.putString("from", "AchievementSummaryFragment");
        dsrListDialogFragment.setArguments(args);
        dsrListDialogFragment.show(getChildFragmentManager(), null);
    }

    /**
     * Location comes from the spinner even in DSR mode, where the spinner is hidden. Other
     * identity values come from MainActivity's static fields.
     */
    public static void callForData() {
        boolean isOK = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("owner", MainActivity.OWNER);
        params.put("location", spinnerLocations.getSelectedItem().toString());
        params.put("requestType", TYPE);
        params.put("previledge", MainActivity.PREVILEDGE);
        params.put("username", MainActivity.USERNAME);
        // In DSR mode nothing is requested until a DSR has been picked
        if (isDSR) {
            // The button's tag is read as the chosen DSR's value and sent as "bde". While it is
            // null, no request is made.
            if (btnDSR.getTag() == null) {
                isOK = false;
            } else {
                params.put("bde", btnDSR.getTag().toString());
            }

        }


        if (isOK)
            callDataFromAchievementFragment(params, TYPE);

    }

    /**
     * Hides both the list and the empty state and shows the progress view. loadList later reverses
     * these visibility changes.
     */
    public static void callDataFromAchievementFragment(HashMap<String, String> params, String type) {
        layEmpty.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        spin_kit.setVisibility(View.VISIBLE);
        TYPE = type;
        // Task is an inner class, so it is created through a GetAchievementData instance.
        new GetAchievementData(context, params, isDSR).new Task().execute();

    }

    /**
     * Input order does not matter. The months are sorted ascending for the chart, then reversed so
     * the list shows the newest month first.
     */
    public static void loadList(List<AchiementModel> achiementModels) {
        recyclerView.setVisibility(View.VISIBLE);
        achiementModelList.clear();
        if (!achiementModels.isEmpty()) {
            // Sort by month key (e.g. "2020-01" -> 202001)
            TreeMap<Integer, AchiementModel> sorted = new TreeMap<>();
            for (AchiementModel achiementModel : achiementModels) {
                // Dashes are removed to make a sortable integer, for example "2019-12" becomes
                // 201912, which sorts before 202001. A duplicate month replaces the earlier entry.
                // A month with other characters makes parseInt throw.
                sorted.put(Integer.parseInt(achiementModel.getMonth().replaceAll("-", "")), achiementModel);

            }

            for (int key : sorted.keySet()) {
                achiementModelList.add(sorted.get(key));
            }
            ArrayList<Entry> values = new ArrayList<>();
            // X values run from 1 in ascending month order. For example, months 2019-12, 2020-01
            // and 2020-02 get x = 1, 2, 3. Achievement must parse as a whole number.
            int counter = 1;
            for (AchiementModel achievementModel : achiementModelList) {
                values.add(new Entry(counter++, Integer.parseInt(achievementModel.getAchievement())));
            }
            generateChart(values);
            // Reversed only after the chart entries are built, so the chart keeps ascending order.
            Collections.reverse(achiementModelList);
            achievementRA = new AchievementRA(achiementModelList, context);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(achievementRA);

        } else {
            // On an empty result the chart is left untouched, so the previous chart stays visible.
            recyclerView.setVisibility(View.GONE);
            layEmpty.setVisibility(View.VISIBLE);
        }

        // Runs in both branches, so the progress view always ends hidden.
        spin_kit.setVisibility(View.GONE);
    }

    static SimsProAppEventBus simsProAppEventBus;
    static LineChart mChart;
    static ArrayList<Entry> values;
    static LineDataSet set1;

    /**
     * All chart work is posted to the main-thread handler. set1 is replaced on every call rather
     * than updated.
     */
    static void generateChart(ArrayList<Entry> values2) {

        handler.post(() -> {
            set1 = new LineDataSet(values2, "Achievement");

            set1.setDrawIcons(false);


            set1.setColor(Color.parseColor("#00044D"));
            set1.setCircleColor(Color.parseColor("#00044D"));
            set1.setCircleRadius(3f);
            set1.setDrawCircleHole(false);
            set1.setValueTextSize(9f);
            set1.setDrawFilled(true);
            set1.setLineWidth(0);
            set1.setFormLineWidth(0);
            set1.setFormSize(15.f);

            // API 18 and above get the gradient drawable fill. Older versions get a plain dark
            // grey fill.
            if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.fade_blue);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(Color.DKGRAY);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(dataSets);

            // set data
            mChart.setData(data);
            Description d = new Description();
            mChart.setDescription(d);
            // Labels, grid lines, the x axis, the legend and the description are turned off,
            // leaving only the line and its fill.
            mChart.getAxisLeft().setDrawLabels(false);
            mChart.getAxisRight().setDrawLabels(false);
            mChart.getXAxis().setDrawLabels(false);
            mChart.getLegend().setEnabled(false);
            mChart.getAxisLeft().setDrawGridLines(false);
            mChart.getXAxis().setDrawGridLines(false);
            mChart.getXAxis().setEnabled(false);
            mChart.getAxisRight().setDrawGridLines(false);
            mChart.getAxisLeft().setDrawGridLines(false);
            mChart.getXAxis().setDrawGridLines(false);
            mChart.getDescription().setEnabled(false);
            // Data is refreshed before invalidate so the redraw uses the new dataset.
            mChart.notifyDataSetChanged();
            mChart.invalidate();


        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadChartEvent(LoadChartEvent event) {
        // Appends three fixed points to the shared values list and draws them. The list is never
        // cleared, so each LOAD event adds three more entries.
        if (event.LOAD) {
            values.add(new Entry(1, 50));
            values.add(new Entry(2, 10));
            values.add(new Entry(3, 90));
            generateChart(values);
        }
    }

    @Subscribe
    public void onDSRListDismissEvent(DSRListDismissEvent event) {
        // If the picker closes with no DSR chosen, a toast asks for one and the picker reopens.
        // This repeats until a tag is set.
        if (event.DISMISS) {
            Log.d(TAG, "onDSRListDismissEvent: " + event.DISMISS);

            Log.d(TAG, "onDSRListDismissEvent: not null");

            if (btnDSR.getTag() == null) {
                Toast.makeText(context, "Select DSR", Toast.LENGTH_SHORT).show();
                loadDsrList();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView already registered, so the check avoids a second registration when resuming
        // right after creation.
        if (!simsProAppEventBus.isRegistered(this)) {
            simsProAppEventBus.register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // While stopped, the fragment receives no chart or dismiss events.
        simsProAppEventBus.unregister(this);

    }
}

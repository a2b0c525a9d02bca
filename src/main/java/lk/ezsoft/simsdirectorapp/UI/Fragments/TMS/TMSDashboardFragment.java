/*
 * Shows a sales and purchasing target dashboard: the user picks a date range, a branch and several
 * radio filters, and each change can start a GetTMSDashboard task built from the current widget
 * state. The widgets and the loading flag sit in static fields so that the static loadChart,
 * loadItemWise and loadBranches can fill the views of whichever instance last ran onCreateView.
 * onCreateView wires the widgets, sets defaults and starts the branch fetch. While isLoading is
 * set, clickList and the date buttons only show a toast, and only the three load methods clear it.
 * Picked dates arrive as a DateSelectTmsEvent on the app event bus, which the fragment listens to
 * only between onStart and onStop.
 */
package lk.ezsoft.simsdirectorapp.UI.Fragments.TMS;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import lk.ezsoft.simsdirectorapp.Adapters.TMSDashboardRA;
import lk.ezsoft.simsdirectorapp.Events.DateSelectTmsEvent;
import lk.ezsoft.simsdirectorapp.Events.SimsProAppEventBus;
import lk.ezsoft.simsdirectorapp.Models.TmsDashboardModel;
import lk.ezsoft.simsdirectorapp.Pickers.DatePickerFragment;
import lk.ezsoft.simsdirectorapp.R;
import lk.ezsoft.simsdirectorapp.Tasks.GetTMSBranches;
import lk.ezsoft.simsdirectorapp.Tasks.GetTMSDashboard;
import lk.ezsoft.simsdirectorapp.Utils.EzFormats;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row data for TMSDashboardRA is built in two shapes: a map of fixed sections in loadChart, and a
 * JSON object listing its own section names under "props" in loadItemWise.
 */
public class TMSDashboardFragment extends Fragment {

    public static final String TAG = "TMSDashboardFragment";

    /**
     * Instance flag that swallows the spinner's first selection callback, so the selection made
     * when an adapter is first set does not start a dashboard request.
     */
    boolean isFirstLoad = true;

    Button btnFrom, btnTo;

    /**
     * Static so the static load methods can reach these views without an instance; each
     * onCreateView overwrites them with the newest view hierarchy.
     */
    static Spinner spinnerBranches;
    static RadioButton rbtnWithMCash;
    static RadioButton rbtnWithoutMcash;
    static Context context;
    static PieChart piechart;
    static ProgressBar progressBar;
    SimsProAppEventBus simsProAppEventBus;
    static EzFormats ezFormats;
    DatePickerFragment datePickerFragment;
    static SpinKitView spin_kit_tms;
    static RecyclerView recyclerView;
    static TMSDashboardRA tmsDashboardRA;
    static RadioButton rbtnCategoryWise, rbtnItemWise;
    static RadioButton rbtnSales, rbtnPurchasing;
    static RadioGroup radioGroupType;
    /**
     * Replaced by a new list on each successful loadBranches, with "All" always at index 0.
     */
    static List<String> BRANCHES_LIST = new ArrayList<>();
    static ArrayAdapter<String> BRANCHES_ADAPTER;
    static List<Integer> colors = new ArrayList<>();
    /**
     * Starts true so nothing can be requested before the branch list arrives; callForData sets it
     * and the load methods clear it. Being static, its value carries over to any later instance of
     * this fragment.
     */
    static boolean isLoading = true;

    /**
     * Public no-argument constructor, which the Android framework needs to recreate the fragment.
     */
    public TMSDashboardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tmsdashboard, container, false);

        btnFrom = view.findViewById(R.id.btnTmsFrom2);
        btnTo = view.findViewById(R.id.btnTmsTo2);
        spinnerBranches = view.findViewById(R.id.spinnerTmsBranch);
        rbtnWithoutMcash = view.findViewById(R.id.rbtnWithoutMCash);
        rbtnWithMCash = view.findViewById(R.id.rbtnWithMCash);
        piechart = view.findViewById(R.id.piechart);
        progressBar = view.findViewById(R.id.progressBarBranches);
        spin_kit_tms = view.findViewById(R.id.spin_kit_tms);
        recyclerView = view.findViewById(R.id.recyclerDashboard);
        radioGroupType = view.findViewById(R.id.radioGroup4);
        rbtnSales = view.findViewById(R.id.rbtnSales);
        rbtnPurchasing = view.findViewById(R.id.rbtnPurchasing);
        rbtnCategoryWise = view.findViewById(R.id.rbtnCategoryWise);
        rbtnItemWise = view.findViewById(R.id.rbtnItemWise);

        // getActivity() is assumed non-null here, since onCreateView runs while the fragment is
        // attached.
        getActivity().setTitle("TMS Dashboard");
        context = this.getContext();
        simsProAppEventBus = SimsProAppEventBus.getInstance();
        ezFormats = new EzFormats();
        // Reuses the static context just set, so the layout manager is bound to this instance's
        // context.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The category-wise / item-wise group only applies to purchasing, so it stays hidden until
        // Purchasing is chosen.
        radioGroupType.setVisibility(View.GONE);
        // Default filters: without MCash and sales. The category and item buttons keep their
        // layout default until Purchasing checks category-wise.
        rbtnWithoutMcash.setChecked(true);
        rbtnSales.setChecked(true);

        // Both date buttons refuse to open the picker while a request is pending; the picked date
        // itself triggers a new request in onDateSelectTmsEvent.
        btnFrom.setOnClickListener(clicked -> {
            if (!isLoading)
                getDate("from");
            else
                Toast.makeText(context, "Please wait..", Toast.LENGTH_SHORT).show();
        });

        btnTo.setOnClickListener(clicked -> {
            if (!isLoading)
                getDate("to");
            else
                Toast.makeText(context, "Please wait..", Toast.LENGTH_SHORT).show();
        });

        // Default range: "01/" before the current month and year makes the range start on day 01
        // of this month, and it ends on today's date. callForData sends the text of these buttons
        // as-is.
        btnFrom.setText("01/" + EzFormats.month_year_only_tms.format(new Date()));
        btnTo.setText(EzFormats.date_tms.format(new Date()));

        spinnerBranches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skips only the very first callback, which fires when loadBranches sets the
                // adapter; every later pick goes through clickList and its isLoading guard.
                if (!isFirstLoad)
                    clickList();
                isFirstLoad = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        rbtnWithMCash.setOnClickListener(clicked -> clickList());

        rbtnWithoutMcash.setOnClickListener(clicked -> clickList());

        // Showing the group and forcing category-wise means a switch to purchasing always starts
        // with a category-wise request, whatever was checked before.
        rbtnPurchasing.setOnClickListener(clicked -> {
            radioGroupType.setVisibility(View.VISIBLE);
            rbtnCategoryWise.setChecked(true);
            clickList();
        });

        // Hiding the group does not uncheck its buttons, so callForData still reads and sends
        // whichever of category/item was last checked.
        rbtnSales.setOnClickListener(clicked -> {
            radioGroupType.setVisibility(View.GONE);
            clickList();
        });

        rbtnCategoryWise.setOnClickListener(clicked -> clickList());

        rbtnItemWise.setOnClickListener(clicked -> clickList());

        // Starts the branch fetch with the tag "TMS_DASHBOARD". isLoading keeps its true value
        // until loadBranches clears it and hides progressBar.
        new GetTMSBranches(getContext(), "TMS_DASHBOARD").new Task().execute();
        return view;
    }

    /**
     * Common handler for the spinner and radio clicks: it starts a request only when none is
     * pending, otherwise it just asks the user to wait.
     */
    public void clickList() {
        if (!isLoading)
            callForData();
        else {
            Toast.makeText(context, "Please wait..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The value passed in is "from" or "to" and travels to the picker under the key "from".
     * onDateSelectTmsEvent later uses the same word to decide which button gets the date.
     */
    public void getDate(String from) {
        datePickerFragment = new DatePickerFragment();
        Bundle b = new Bundle();
        b.putString("from", from);
        datePickerFragment.setArguments(b);
        // getFragmentManager() returns the manager this fragment is attached to, so the picker is
        // shown over the same activity.
        datePickerFragment.show(getFragmentManager(), null);
    }

    /**
     * Only called while registered, that is between onStart and onStop. Any FROM value other than
     * "from" (ignoring case) updates the To button.
     */
    @Subscribe
    public void onDateSelectTmsEvent(DateSelectTmsEvent event) {
        if (event.FROM.equalsIgnoreCase("from"))
            btnFrom.setText(event.DATE);
        else
            btnTo.setText(event.DATE);

        // Calls callForData directly instead of clickList, so a picked date starts a request
        // without the isLoading check.
        callForData();

    }

    /**
     * Reads every filter from the current widget state and starts GetTMSDashboard. A spinner that
     * no branch list has filled sends "All", the entry loadBranches puts first. The dates are sent
     * as the button text, in the picker's format.
     */
    public void callForData() {

        // Set before starting the task so the guarded clicks are blocked until loadChart or
        // loadItemWise clears the flag.
        isLoading = true;

        spin_kit_tms.setVisibility(View.VISIBLE);
        // The list is hidden while the spinner runs and comes back in the load methods, whether
        // the result succeeded or failed.
        recyclerView.setVisibility(View.GONE);

        String branch = spinnerBranches.getSelectedItem() == null ? "All" : spinnerBranches.getSelectedItem().toString();
        String from = btnFrom.getText().toString().trim();
        String to = btnTo.getText().toString().trim();
        boolean isWithoutMCash = rbtnWithoutMcash.isChecked();
        boolean isSales = rbtnSales.isChecked();
        // isCategory is read whether or not the category/item group is visible, so sales requests
        // carry the last checked value as well.
        boolean isCategory = rbtnCategoryWise.isChecked();

        new GetTMSDashboard(context, from, to, isWithoutMCash, branch, isSales, isCategory).new Task().execute();
    }

    /**
     * Takes one JSONObject per section key, with status "ok" (any case) meaning success. The
     * loading state is cleared first, so a failed status still unlocks the controls and shows the
     * list again.
     */
    public static void loadChart(HashMap<String, JSONObject> tmsChart, String status, String targetType) {
        isLoading = false;

        spin_kit_tms.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // On any other status the status text itself is shown as a toast and the current adapter
        // is left in place.
        if (status.equalsIgnoreCase("ok")) {

            List<TmsDashboardModel> dashboardModels = new ArrayList<>();
            // A null or empty map leaves the old adapter in place, so the list made visible above
            // still shows the previous result.
            if (tmsChart != null && tmsChart.size() > 0) {
                // Sections are checked in the fixed order tot, voice, data, reload, mcash, other,
                // which is the row order in the list. A missing key adds no row.
                if (tmsChart.containsKey("tot")) {
                    JSONObject jsonObject = tmsChart.get("tot");
                    TmsDashboardModel model = new TmsDashboardModel();
                    String ach_p = "0";
                    double val = 0;
                    // ach_p and ach_fv share one try block. If reading ach_p throws, ach_fv also
                    // stays 0; if only ach_fv fails, the ach_p already read is kept. A key mapped
                    // to null throws here and is caught, leaving every value at its default.
                    try {
                        ach_p = jsonObject.getString("ach_p");
                        // Surrounding spaces are trimmed before parsing, so " 1500.5 " reads as
                        // 1500.5. Text that does not parse, such as "n/a", throws
                        // NumberFormatException, which is caught, and the value stays 0.
                        val = Double.parseDouble(jsonObject.getString("ach_fv").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // ach_sv and target each have their own try block, so a bad ach_sv does not
                    // stop target from being read.
                    double val2 = 0;
                    try {
                        val2 = Double.parseDouble(jsonObject.getString("ach_sv").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    double target = 0;
                    try {
                        target = Double.parseDouble(jsonObject.getString("target").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The three numbers are shown through DF_TWO_DECIMAL_COMMA, while ach_p is
                    // passed on as the raw string from the JSON, or "0" if it could not be read.
                    model.setType("TOTAL");
                    model.setTarget(EzFormats.DF_TWO_DECIMAL_COMMA.format(target));
                    model.setAch_fv(EzFormats.DF_TWO_DECIMAL_COMMA.format(val));
                    model.setAch_sv(EzFormats.DF_TWO_DECIMAL_COMMA.format(val2));
                    model.setAch_p(ach_p);
                    dashboardModels.add(model);
                }

                // Same parsing as the TOTAL block, with row label "VOICE CARD".
                if (tmsChart.containsKey("voice")) {
                    JSONObject jsonObject = tmsChart.get("voice");
                    TmsDashboardModel model = new TmsDashboardModel();
                    String ach_p = "0";
                    double val = 0;
                    try {
                        ach_p = jsonObject.getString("ach_p");
                        val = Double.parseDouble(jsonObject.getString("ach_fv").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    double val2 = 0;
                    try {
                        val2 = Double.parseDouble(jsonObject.getString("ach_sv").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    double target = 0;
                    try {
                        target = Double.parseDouble(jsonObject.getString("target").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    model.setType("VOICE CARD");
                    model.setTarget(EzFormats.DF_TWO_DECIMAL_COMMA.format(target));
                    model.setAch_fv(EzFormats.DF_TWO_DECIMAL_COMMA.format(val));
                    model.setAch_sv(EzFormats.DF_TWO_DECIMAL_COMMA.format(val2));
                    model.setAch_p(ach_p);
                    dashboardModels.add(model);
                }

                // Same parsing as the TOTAL block, with row label "DATA CARD".
                if (tmsChart.containsKey("data")) {
                    JSONObject jsonObject = tmsChart.get("data");
                    TmsDashboardModel model = new TmsDashboardModel();
                    String ach_p = "0";
                    double val = 0;
                    try {
                        ach_p = jsonObject.getString("ach_p");
                        val = Double.parseDouble(jsonObject.getString("ach_fv").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    double val2 = 0;
                    try {
                        val2 = Double.parseDouble(jsonObject.getString("ach_sv").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    double target = 0;
                    try {
                        target = Double.parseDouble(jsonObject.getString("target").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    model.setType("DATA CARD");
                    model.setTarget(EzFormats.DF_TWO_DECIMAL_COMMA.format(target));
                    model.setAch_fv(EzFormats.DF_TWO_DECIMAL_COMMA.format(val));
                    model.setAch_sv(EzFormats.DF_TWO_DECIMAL_COMMA.format(val2));
                    model.setAch_p(ach_p);
                    dashboardModels.add(model);
                }

                // Same parsing as the TOTAL block, with row label "RELOAD".
                if (tmsChart.containsKey("reload")) {
                    JSONObject jsonObject = tmsChart.get("reload");
                    TmsDashboardModel model = new TmsDashboardModel();
                    String ach_p = "0";
                    double val = 0;
                    try {
                        ach_p = jsonObject.getString("ach_p");
                        val = Double.parseDouble(jsonObject.getString("ach_fv").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    double val2 = 0;
                    try {
                        val2 = Double.parseDouble(jsonObject.getString("ach_sv").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    double target = 0;
                    try {
                        target = Double.parseDouble(jsonObject.getString("target").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    model.setType("RELOAD");
                    model.setTarget(EzFormats.DF_TWO_DECIMAL_COMMA.format(target));
                    model.setAch_fv(EzFormats.DF_TWO_DECIMAL_COMMA.format(val));
                    model.setAch_sv(EzFormats.DF_TWO_DECIMAL_COMMA.format(val2));
                    model.setAch_p(ach_p);
                    dashboardModels.add(model);
                }

                // Same parsing as the TOTAL block, with row label "MCASH".
                if (tmsChart.containsKey("mcash")) {
                    JSONObject jsonObject = tmsChart.get("mcash");
                    TmsDashboardModel model = new TmsDashboardModel();
                    String ach_p = "0";
                    double val = 0;
                    try {
                        ach_p = jsonObject.getString("ach_p");
                        val = Double.parseDouble(jsonObject.getString("ach_fv").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    double val2 = 0;
                    try {
                        val2 = Double.parseDouble(jsonObject.getString("ach_sv").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    double target = 0;
                    try {
                        target = Double.parseDouble(jsonObject.getString("target").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    model.setType("MCASH");
                    model.setTarget(EzFormats.DF_TWO_DECIMAL_COMMA.format(target));
                    model.setAch_fv(EzFormats.DF_TWO_DECIMAL_COMMA.format(val));
                    model.setAch_sv(EzFormats.DF_TWO_DECIMAL_COMMA.format(val2));
                    model.setAch_p(ach_p);
                    dashboardModels.add(model);
                }

                // Same parsing as the TOTAL block, with row label "OTHER".
                if (tmsChart.containsKey("other")) {
                    JSONObject jsonObject = tmsChart.get("other");
                    TmsDashboardModel model = new TmsDashboardModel();
                    String ach_p = "0";
                    double val = 0;
                    try {
                        ach_p = jsonObject.getString("ach_p");
                        val = Double.parseDouble(jsonObject.getString("ach_fv").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    double val2 = 0;
                    try {
                        val2 = Double.parseDouble(jsonObject.getString("ach_sv").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    double target = 0;
                    try {
                        target = Double.parseDouble(jsonObject.getString("target").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    model.setType("OTHER");
                    model.setTarget(EzFormats.DF_TWO_DECIMAL_COMMA.format(target));
                    model.setAch_fv(EzFormats.DF_TWO_DECIMAL_COMMA.format(val));
                    model.setAch_sv(EzFormats.DF_TWO_DECIMAL_COMMA.format(val2));
                    model.setAch_p(ach_p);
                    dashboardModels.add(model);
                }

                // targetType is passed on to the adapter unchanged.
                tmsDashboardRA = new TMSDashboardRA(dashboardModels, context, targetType);
                // A fresh adapter replaces the old one each time, so no row from an earlier result
                // is kept.
                recyclerView.setAdapter(tmsDashboardRA);
            }
        } else
            Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
    }

    /**
     * Item-wise form of loadChart: "tot" gives the TOTAL row, and "props" lists the names of
     * further sections, each becoming a row labelled with its name. Loading state is cleared
     * first, as in loadChart.
     */
    public static void loadItemWise(JSONObject tmsChart, String status, String targetType) {

        isLoading = false;

        spin_kit_tms.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        if (status.equalsIgnoreCase("ok")) {

            List<TmsDashboardModel> dashboardModels = new ArrayList<>();
            // A JSONException anywhere in this block ends row building but keeps the rows added so
            // far. With props ["A", "B"] and no "B" object, the list shows TOTAL and A.
            try {

                // getJSONObject throws if "tot" is missing, so without it no row at all is built
                // and the list is set to an empty adapter.
                JSONObject jsonObject = tmsChart.getJSONObject("tot");
                TmsDashboardModel model = new TmsDashboardModel();
                String ach_p = "0";
                double val = 0;
                // Field parsing matches loadChart: a failed read or parse leaves that value at 0
                // or "0" and does not stop the row.
                try {
                    ach_p = jsonObject.getString("ach_p");
                    val = Double.parseDouble(jsonObject.getString("ach_fv").trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                double val2 = 0;
                try {
                    val2 = Double.parseDouble(jsonObject.getString("ach_sv").trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                double target = 0;
                try {
                    target = Double.parseDouble(jsonObject.getString("target").trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                model.setType("TOTAL");
                model.setTarget(EzFormats.DF_TWO_DECIMAL_COMMA.format(target));
                model.setAch_fv(EzFormats.DF_TWO_DECIMAL_COMMA.format(val));
                model.setAch_sv(EzFormats.DF_TWO_DECIMAL_COMMA.format(val2));
                model.setAch_p(ach_p);
                dashboardModels.add(model);

                // The order of names in "props" sets the order of the rows after TOTAL.
                JSONArray jsonArray = tmsChart.getJSONArray("props");
                for (int i = 0; i < jsonArray.length(); i++) {

                    String nameString = jsonArray.getString(i);
                    jsonObject = tmsChart.getJSONObject(nameString);

                    model = new TmsDashboardModel();
                    String ach_p1 = "0";
                    double val1 = 0;
                    try {
                        ach_p1 = jsonObject.getString("ach_p");
                        val1 = Double.parseDouble(jsonObject.getString("ach_fv").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    double val21 = 0;
                    try {
                        val21 = Double.parseDouble(jsonObject.getString("ach_sv").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    double target1 = 0;
                    try {
                        target1 = Double.parseDouble(jsonObject.getString("target").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The section name from "props" is shown as the row label without change.
                    model.setType(nameString);
                    model.setTarget(EzFormats.DF_TWO_DECIMAL_COMMA.format(target1));
                    model.setAch_fv(EzFormats.DF_TWO_DECIMAL_COMMA.format(val1));
                    model.setAch_sv(EzFormats.DF_TWO_DECIMAL_COMMA.format(val21));
                    model.setAch_p(ach_p1);
                    dashboardModels.add(model);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs even when parsing failed, so on an "ok" status a bad payload replaces the old
            // list with whatever rows were built, possibly none.
            tmsDashboardRA = new TMSDashboardRA(dashboardModels, context, targetType);
            recyclerView.setAdapter(tmsDashboardRA);

        } else
            Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fills the branch spinner and ends the initial loading state. The flag and the progress bar
     * are cleared whether or not the status is "ok".
     */
    public static void loadBranches(JSONArray branches, String status) {

        Log.d(TAG, "loadBranches: " + branches);
        if (status.equalsIgnoreCase("ok")) {

            // A new list rather than clear(), so the old adapter keeps its own list. "All" goes
            // first and is also the value callForData sends when nothing is selected.
            BRANCHES_LIST = new ArrayList<>();
            BRANCHES_LIST.add("All");

            // If an entry cannot be read, the loop stops and the branches added before it stay. A
            // null array throws on length() and is caught, leaving just "All".
            try {
                for (int i = 0; i < branches.length(); i++)
                    BRANCHES_LIST.add(branches.getString(i));
            } catch (Exception e) {
                e.printStackTrace();
            }

            BRANCHES_ADAPTER = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, BRANCHES_LIST);
            BRANCHES_ADAPTER.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Setting the adapter selects the first item, "All", and fires the spinner callback
            // that isFirstLoad swallows, so no dashboard request starts here.
            spinnerBranches.setAdapter(BRANCHES_ADAPTER);

        } else
            Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show();

        isLoading = false;
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration starts here and ends in onStop, so DateSelectTmsEvent is only received
        // while the fragment is started.
        simsProAppEventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        simsProAppEventBus.unregister(this);
    }
}

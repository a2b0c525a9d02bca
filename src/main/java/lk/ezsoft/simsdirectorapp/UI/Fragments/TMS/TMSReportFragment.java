/*
 * Drives the TMS summary report screen, where the user picks a report type, a branch, optionally a
 * BDE, and a from/to date range, and each change re-queries the matching summary task. Views,
 * lists and adapters are held in static fields so the static loaders (loadBranches, loadDSR,
 * loadRecycler) can update the screen without a fragment instance. Control moves from spinner
 * listeners and event bus callbacks into callForData, which builds one JSON request per report
 * type. Bus events only arrive between onStart and onStop, so branch-loaded and date-picked
 * reactions need the fragment started.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lk.ezsoft.simsdirectorapp.Adapters.TMSSummaryAdapter;
import lk.ezsoft.simsdirectorapp.Events.BranchLoaded;
import lk.ezsoft.simsdirectorapp.Events.DateSelectTmsEvent;
import lk.ezsoft.simsdirectorapp.Events.SimsProAppEventBus;
import lk.ezsoft.simsdirectorapp.Models.TmsSummaryRowModel;
import lk.ezsoft.simsdirectorapp.Pickers.DatePickerFragment;
import lk.ezsoft.simsdirectorapp.R;
import lk.ezsoft.simsdirectorapp.Tasks.GetTMSBDETotSummary;
import lk.ezsoft.simsdirectorapp.Tasks.GetTMSBranches;
import lk.ezsoft.simsdirectorapp.Tasks.GetTMSBranchesDSR;
import lk.ezsoft.simsdirectorapp.Tasks.GetTMSPurchasingSummary;
import lk.ezsoft.simsdirectorapp.Tasks.GetTMSSalesSummary;
import lk.ezsoft.simsdirectorapp.Tasks.GetTMSSettlementSummary;
import lk.ezsoft.simsdirectorapp.Tasks.GetTMSTransferSummary;
import lk.ezsoft.simsdirectorapp.UI.MainActivity;
import lk.ezsoft.simsdirectorapp.Utils.EzFormats;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The report-type selection fixes isDSRAvailable. That flag decides whether the BDE spinner is
 * shown. It also decides whether a branch change first fetches that branch's BDE list or reloads
 * the report directly.
 */
public class TMSReportFragment extends Fragment {

    public static final String TAG = "TMSReportFragment";
    DatePickerFragment datePickerFragment;
    Button btnFrom, btnTo;
    static ProgressBar progressBarBranches, progressBarDSR;
    static Spinner spinnerReportTypes, spinnerBranches, spinnerDSR;
    static ArrayAdapter<String> BRANCHES_ADAPTER;
    static ArrayAdapter<String> REPORT_LIST_ADAPTER;
    TextView lblBde;
    static SpinKitView spin_kit_tms;
    static List<String> BRANCHES_LIST = new ArrayList<>();
    static List<String> DSR_LIST = new ArrayList<>();
    static List<String> REPORT_LIST = new ArrayList<>();
    static ArrayAdapter<String> DSR_LIST_ADAPTER;
    /**
     * Static, so its value carries over into a newly created view. There it sets the initial BDE
     * visibility through hideDSR.
     */
    static boolean isDSRAvailable = false;
    static RecyclerView recyclerView;
    static TMSSummaryAdapter tmsSummaryAdapter;
    SimsProAppEventBus simsProAppEventBus;
    /**
     * Captured in onCreateView because the static loaders have no getContext of their own to build
     * adapters and toasts.
     */
    static Context context;
    static TextView lblNodata;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tmsreport, container, false);
        btnFrom = v.findViewById(R.id.btnTmsFrom);
        btnTo = v.findViewById(R.id.btnTmsTo);
        spinnerReportTypes = v.findViewById(R.id.spinnerTmsReports);
        spinnerBranches = v.findViewById(R.id.spinnerTmsBranch);
        spinnerDSR = v.findViewById(R.id.spinnerTmsBde);
        spin_kit_tms = v.findViewById(R.id.spin_kit_tms);
        lblBde = v.findViewById(R.id.textViewbde);
        recyclerView = v.findViewById(R.id.recyclerTmsSummary);
        progressBarBranches = v.findViewById(R.id.progressBarBranches);
        progressBarDSR = v.findViewById(R.id.progressBarDSR);
        lblNodata = v.findViewById(R.id.lblNodata);

        // The "from"/"to" tag tells onDateSelectTmsEvent which button receives the picked date.
        btnFrom.setOnClickListener(v1 -> getDate("from"));
        btnTo.setOnClickListener(v12 -> getDate("to"));
        simsProAppEventBus = SimsProAppEventBus.getInstance();

        // Both dates default to today in the EzFormats.date_tms format. callForData sends the
        // button texts as fromd/tod, so this text is the request value.
        btnFrom.setText(EzFormats.date_tms.format(new Date()));
        btnTo.setText(EzFormats.date_tms.format(new Date()));

        context = getContext();
        getActivity().setTitle("TMS Summary Reports");

        lblNodata.setText("Select Report Type");

        spin_kit_tms.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Owners get six entries and every other privilege gets three. "Select" at index 0 is the
        // sentinel that callForData refuses to query.
        REPORT_LIST = new ArrayList<>();
        if (MainActivity.PREVILEDGE.equalsIgnoreCase("owner")) {
            REPORT_LIST.add("Select");
            REPORT_LIST.add("Purchasing Summary");
            REPORT_LIST.add("Transfer Summary");
            REPORT_LIST.add("Sales Summary");
            REPORT_LIST.add("Settlement Summary");
            REPORT_LIST.add("BDE Tot Summary");
        } else {
            REPORT_LIST.add("Select");
            REPORT_LIST.add("Sales Summary");
            REPORT_LIST.add("BDE Tot Summary");
        }

        REPORT_LIST_ADAPTER = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, REPORT_LIST);
        REPORT_LIST_ADAPTER.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerReportTypes.setAdapter(REPORT_LIST_ADAPTER);
        // Each selection re-derives isDSRAvailable, resets branch and BDE to their first entries,
        // and then triggers a reload. A non-empty branch list posts BranchLoaded so onBranchLoaded
        // picks the DSR or direct path. An empty list, which loadBranches leaves after an empty
        // "ok" reply, calls callForData straight away.
        spinnerReportTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                spinnerBranches.setEnabled(true);

                // Choosing "Select" disables the branch spinner and hides BDE. The follow-up
                // callForData then shows its own "Select report type" toast as well.
                if (spinnerReportTypes.getSelectedItem().toString().equalsIgnoreCase("Select")) {
                    Toast.makeText(getContext(), "Select report type!", Toast.LENGTH_SHORT).show();
                    isDSRAvailable = false;
                    spinnerBranches.setEnabled(false);
                } else if (spinnerReportTypes.getSelectedItem().toString().equalsIgnoreCase("Purchasing Summary")) {
                    isDSRAvailable = false;
                } else if (spinnerReportTypes.getSelectedItem().toString().equalsIgnoreCase("Transfer Summary")) {
                    isDSRAvailable = true;
                } else if (spinnerReportTypes.getSelectedItem().toString().equalsIgnoreCase("Sales Summary")) {
                    isDSRAvailable = true;
                } else if (spinnerReportTypes.getSelectedItem().toString().equalsIgnoreCase("Settlement Summary")) {
                    isDSRAvailable = true;
                } else if (spinnerReportTypes.getSelectedItem().toString().equalsIgnoreCase("BDE Tot Summary")) {
                    isDSRAvailable = false;
                }

                // Index 0 is "All" when loadBranches got more than one branch, the only branch
                // when it got one, and the placeholder before any reply.
                spinnerBranches.setSelection(0);
                spinnerDSR.setSelection(0);
                hideDSR(isDSRAvailable);
                if (BRANCHES_LIST.size() > 0) {
                    SimsProAppEventBus.getInstance().post(new BranchLoaded(true));
                } else {
                    callForData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // For DSR report types, a branch change fetches that branch's BDE list instead of
        // reloading. The reload then comes from the BDE spinner's selection callback once loadDSR
        // sets its new adapter.
        spinnerBranches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (isDSRAvailable) {
                    getDSR(spinnerBranches.getSelectedItem().toString().trim());
                } else {
                    callForData();
                }
                // Puts the BDE back at index 0, which is "All" once loadDSR has filled the list.
                spinnerDSR.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerDSR.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                callForData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // "No Branches" is a placeholder until GetTMSBranches calls loadBranches; each new view
        // starts from it alone.
        BRANCHES_LIST = new ArrayList<>();
        BRANCHES_LIST.add("No Branches");
        BRANCHES_ADAPTER = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, BRANCHES_LIST);
        BRANCHES_ADAPTER.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBranches.setAdapter(BRANCHES_ADAPTER);

        // Runs before any report type is chosen, so it uses whatever isDSRAvailable held from
        // earlier use.
        hideDSR(isDSRAvailable);

        // "TMS_SUMMARY" is passed to the branch task. The other fragment passes "TMS_OUT" to the
        // same task.
        new GetTMSBranches(getContext(), "TMS_SUMMARY").new Task().execute();

        return v;
    }

    /**
     * The DSR progress bar is hidden in both cases. Only getDSR shows it, and loadDSR hides it
     * again.
     */
    public void hideDSR(boolean isDSR) {
        if (isDSR) {
            lblBde.setVisibility(View.VISIBLE);
            spinnerDSR.setVisibility(View.VISIBLE);
            progressBarDSR.setVisibility(View.GONE);
        } else {
            lblBde.setVisibility(View.GONE);
            spinnerDSR.setVisibility(View.GONE);
            progressBarDSR.setVisibility(View.GONE);
        }
    }

    /**
     * Static callback for the branch list. "All" is prepended only when more than one branch comes
     * back: ["A","B"] becomes ["All","A","B"], while ["A"] stays ["A"]. An empty array leaves
     * BRANCHES_LIST empty but keeps the old adapter, so the spinner still shows the placeholder. A
     * non-"ok" status leaves the list untouched.
     */
    public static void loadBranches(JSONArray JA, String status) {
        Log.d(TAG, "loadBranches: " + JA);
        if (status.equalsIgnoreCase("ok")) {
            BRANCHES_LIST = new ArrayList<>();
            if (JA.length() > 0) {
                if (JA.length() > 1) {
                    BRANCHES_LIST.add("All");
                }
                try {
                    // If getString throws partway, the branches already added are kept and the
                    // adapter is still built from them.
                    for (int i = 0; i < JA.length(); i++) {
                        BRANCHES_LIST.add(JA.getString(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                BRANCHES_ADAPTER = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, BRANCHES_LIST);
                BRANCHES_ADAPTER.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerBranches.setAdapter(BRANCHES_ADAPTER);

                // Always true at this point because the array was non-empty. Posting BranchLoaded
                // lets the registered instance continue through onBranchLoaded.
                if (BRANCHES_LIST.size() > 0) {
                    SimsProAppEventBus.getInstance().post(new BranchLoaded(true));
                }

            } else {
                Toast.makeText(context, "Sorry! You are Not Registered User in TMS.", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
        progressBarBranches.setVisibility(View.GONE);
    }

    /**
     * The placeholder is skipped, so no BDE request goes out before real branches exist. The BDE
     * spinner stays disabled until loadDSR re-enables it on success.
     */
    public void getDSR(String branch) {
        if (!branch.equalsIgnoreCase("No Branches")) {
            progressBarDSR.setVisibility(View.VISIBLE);
            spinnerDSR.setEnabled(false);
            new GetTMSBranchesDSR(context, branch.trim()).new Task().execute();
        }
    }

    /**
     * "All" is always the first BDE entry, so even an empty reply gives a one-item list. On a
     * non-"ok" status the spinner stays disabled with its previous adapter.
     */
    public static void loadDSR(JSONArray JA, String status) {
        Log.d(TAG, "loadDSR: " + JA);
        if (status.equalsIgnoreCase("ok")) {
            DSR_LIST = new ArrayList<>();
            DSR_LIST.add("All");

            try {
                for (int i = 0; i < JA.length(); i++) {
                    DSR_LIST.add(JA.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            DSR_LIST_ADAPTER = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, DSR_LIST);
            DSR_LIST_ADAPTER.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerDSR.setAdapter(DSR_LIST_ADAPTER);
            spinnerDSR.setEnabled(true);
            progressBarDSR.setVisibility(View.GONE);
        } else {
            spinnerDSR.setEnabled(false);
            Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
        progressBarDSR.setVisibility(View.GONE);
    }

    /**
     * The picker gets the "from"/"to" tag as an argument. The picked date comes back as a
     * DateSelectTmsEvent rather than a return value.
     */
    public void getDate(String from) {
        datePickerFragment = new DatePickerFragment();
        Bundle b = new Bundle();
        b.putString("from", from);
        datePickerFragment.setArguments(b);
        datePickerFragment.show(getFragmentManager(), null);
    }

    /**
     * Reached either from loadBranches or from the report-type listener. Both paths then take the
     * same DSR-or-reload branch that a manual branch change takes.
     */
    @Subscribe
    public void onBranchLoaded(BranchLoaded branchLoaded) {
        if (branchLoaded.LOADED) {
            Log.d(TAG, "onBranchLoaded: 1");
            if (isDSRAvailable) {
                Log.d(TAG, "onBranchLoaded: 2");
                getDSR(spinnerBranches.getSelectedItem().toString().trim());
            } else {
                callForData();
            }
        }
    }

    @Subscribe
    public void onDateSelectTmsEvent(DateSelectTmsEvent dateSelectTmsEvent) {
        // Any FROM value other than "from" updates the To button. Every picked date then triggers
        // a reload with the new range.
        if (dateSelectTmsEvent.FROM.equalsIgnoreCase("from")) {
            btnFrom.setText(dateSelectTmsEvent.DATE);
        } else {
            btnTo.setText(dateSelectTmsEvent.DATE);
        }
        callForData();
    }

    /**
     * Reads the current selections and the date button texts, then starts exactly one task chosen
     * by report type. Only Transfer, Sales and Settlement Summary add bde_nic. A null branch or
     * BDE selection is sent as an empty string, and "All" or the "No Branches" placeholder are
     * sent as they stand.
     */
    public void callForData() {
        String type = spinnerReportTypes.getSelectedItem().toString();
        String branch = spinnerBranches.getSelectedItem() != null ? spinnerBranches.getSelectedItem().toString() : "";
        String bdeNic = spinnerDSR.getSelectedItem() != null ? spinnerDSR.getSelectedItem().toString() : "";
        String from = btnFrom.getText().toString();
        String to = btnTo.getText().toString();

        if (!type.equalsIgnoreCase("Select")) {
            // The list and the no-data label stay hidden behind the loading spinner until
            // loadRecycler runs.
            recyclerView.setVisibility(View.GONE);
            lblNodata.setVisibility(View.GONE);
            spin_kit_tms.setVisibility(View.VISIBLE);

            try {
                JSONObject object = new JSONObject();
                object.put("owner", MainActivity.OWNER);
                object.put("fromd", from);
                object.put("tod", to);
                object.put("tpt_type", type);
                object.put("branch", branch);
                object.put("privilege", MainActivity.PREVILEDGE);

                // A BDE entry such as "123V ~ Name" is cut to "123V". An entry without "~" is sent
                // whole.
                if (bdeNic.contains("~")) {
                    bdeNic = bdeNic.split("~")[0].trim();
                }
                if (type.equalsIgnoreCase("Purchasing Summary")) {
                    new GetTMSPurchasingSummary(context, object).new Task().execute();
                } else if (type.equalsIgnoreCase("Transfer Summary")) {
                    object.put("bde_nic", bdeNic);
                    new GetTMSTransferSummary(context, object).new Task().execute();
                } else if (type.equalsIgnoreCase("Sales Summary")) {
                    object.put("bde_nic", bdeNic);
                    new GetTMSSalesSummary(context, object).new Task().execute();
                } else if (type.equalsIgnoreCase("Settlement Summary")) {
                    object.put("bde_nic", bdeNic);
                    new GetTMSSettlementSummary(context, object).new Task().execute();
                } else if (type.equalsIgnoreCase("BDE Tot Summary")) {
                    new GetTMSBDETotSummary(context, object).new Task().execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(context, "Select report type", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static so it can be called with a result list and status. The adapter is always replaced and
     * the spinner hidden. An empty list or a non-"ok" status then hides the list and shows "No
     * data" instead.
     */
    public static void loadRecycler(List<TmsSummaryRowModel> tmsSummaryRowModels, String status) {
        recyclerView.setVisibility(View.VISIBLE);
        tmsSummaryAdapter = new TMSSummaryAdapter(tmsSummaryRowModels, context);
        recyclerView.setAdapter(tmsSummaryAdapter);
        spin_kit_tms.setVisibility(View.GONE);

        if (tmsSummaryRowModels.isEmpty() || !status.equalsIgnoreCase("ok")) {
            lblNodata.setVisibility(View.VISIBLE);
            lblNodata.setText("No data");
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here and removal in onStop bound the window in which bus events reach this
        // fragment. Events posted outside it are not delivered here.
        simsProAppEventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        simsProAppEventBus.unregister(this);
    }
}

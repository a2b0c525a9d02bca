/*
 * Shows flag, mod and FC counts with their ratios in a two-column grid, plus an activation count,
 * through static methods that other code calls. onCreateView stores the views, context and
 * fragment manager in static fields, so callDataFromFlagModFCFragment and loadList always act on
 * the most recently created view. callDataFromFlagModFCFragment shows the spinner and starts a
 * GetFlagModFCData task; loadList takes a result list, puts it in a fixed order and swaps the
 * spinner for the grid or an empty panel. When opened with isDSR true, the screen opens a DSR
 * picker dialog and reopens it through the event bus while DashboardFragment.btnDSR has no tag.
 */
package lk.ezsoft.simsdirectorapp.UI.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lk.ezsoft.simsdirectorapp.Adapters.FlagModFCRA;
import lk.ezsoft.simsdirectorapp.Events.DSRListDismissEvent;
import lk.ezsoft.simsdirectorapp.Events.SimsProAppEventBus;
import lk.ezsoft.simsdirectorapp.Models.DSRModel;
import lk.ezsoft.simsdirectorapp.Models.FlagModFCModel;
import lk.ezsoft.simsdirectorapp.R;
import lk.ezsoft.simsdirectorapp.Tasks.GetFlagModFCData;

import org.greenrobot.eventbus.Subscribe;

/**
 * All view fields are static, so every instance shares them and only the last inflated view
 * receives updates.
 */
public class FlagModFCFragment extends Fragment {
    public static final String TAG = "FlagModFCFragment";
    static FlagModFCRA flagModFCRA;
    static RecyclerView recyclerView;
    @SuppressLint("StaticFieldLeak")
    static ProgressBar spin_kit;
    @SuppressLint("StaticFieldLeak")
    static TextView txtActivations;

    /**
     * Holds the last picker shown; the dismiss handler reopens the picker only when loadDsrList
     * has run at least once.
     */
    static DSRListDialogFragment dsrListDialogFragment;
    /**
     * Reused across loads: loadList clears it and refills it, then hands it to a new adapter.
     */
    static List<FlagModFCModel> flagModFCModels;
    @SuppressLint("StaticFieldLeak")
    static Context context;
    /**
     * Captured in onCreateView because the static loadDsrList cannot reach an instance's fragment
     * manager.
     */
    static FragmentManager fragmentManager;
    @SuppressLint("StaticFieldLeak")
    static LinearLayout layEmpty;

    /**
     * Read from the "isDSR" argument; stays false when the fragment has no arguments.
     */
    boolean flagIsDSR = false;
    /**
     * Reset to null on every view creation, so a new view starts with no DSR selected.
     */
    public static DSRModel SELECTED_DSR = null;
     SimsProAppEventBus simsProAppEventBus;
    /**
     * Holds the type passed to the most recent fetch; starts as "prepaid".
     */
    private static String TYPE = "prepaid";

    public FlagModFCFragment() {
    }


    /**
     * Registers with the event bus on every view creation; onStop unregisters, and onResume
     * registers again when the fragment returns with the same view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_flag_mod_fc, container, false);

        recyclerView = v.findViewById(R.id.recyclerView);
        spin_kit = v.findViewById(R.id.spin_kit2);
        layEmpty = v.findViewById(R.id.layEmpty);
        txtActivations = v.findViewById(R.id.txtActivations);
        simsProAppEventBus = SimsProAppEventBus.getInstance();
        simsProAppEventBus.register(this);
        context = getContext();
        flagModFCModels = new ArrayList<>();
        // Clears any DSR left from an earlier view before the picker may open.
        SELECTED_DSR = null;
        fragmentManager = getFragmentManager();
        if (getArguments() != null) flagIsDSR = getArguments().getBoolean("isDSR");
        if (flagIsDSR) loadDsrList();

        return v;
    }

    /**
     * Builds a new dialog on each call and tags it with the "from" argument naming this fragment;
     * onCreateView must have run first, since it sets fragmentManager.
     */
    public static void loadDsrList() {

        dsrListDialogFragment = new DSRListDialogFragment();

        Bundle arg = new Bundle();
        arg.putString("from", "FlagModFCFragment");

        dsrListDialogFragment.setArguments(arg);
        dsrListDialogFragment.show(fragmentManager, null);
    }

    /**
     * onCreateView must have run, so the static views exist; the list and empty panel are hidden
     * and the spinner shown until loadList runs.
     */
    public static void callDataFromFlagModFCFragment(HashMap<String, String> params, String type, boolean isDsr) {
        layEmpty.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        spin_kit.setVisibility(View.VISIBLE);
        txtActivations.setText("Fetching..");
        TYPE = type;
        GetFlagModFCData getFlagModFCData = new GetFlagModFCData(context, params, isDsr);
        getFlagModFCData.new Task().execute();
    }


    public static void loadList(List<FlagModFCModel> flagModFCModelList, int activationCount) {
        recyclerView.setVisibility(View.VISIBLE);
        flagModFCModels.clear();

        if (!flagModFCModelList.isEmpty()) {
            // A TreeMap keyed by a fixed slot orders the cards whatever order the server sends,
            // matching names case-insensitively; e.g. fcRatio, flag, mod arrive and come out as
            // flag (1), mod (3), fcRatio (6). Names outside the eight are dropped, and a repeated
            // name keeps its last entry.
            Map<Integer, FlagModFCModel> map = new TreeMap<>();
            for (FlagModFCModel m : flagModFCModelList) {
                if (m.getName().equalsIgnoreCase("flag")) {
                    map.put(1, m);
                } else if (m.getName().equalsIgnoreCase("flagRatio")) {
                    map.put(2, m);
                } else if (m.getName().equalsIgnoreCase("mod")) {
                    map.put(3, m);
                } else if (m.getName().equalsIgnoreCase("modRatio")) {
                    map.put(4, m);
                } else if (m.getName().equalsIgnoreCase("fc")) {
                    map.put(5, m);
                } else if (m.getName().equalsIgnoreCase("fcRatio")) {
                    map.put(6, m);
                } else if (m.getName().equalsIgnoreCase("completedCount")) {
                    map.put(7, m);
                } else if (m.getName().equalsIgnoreCase("completedRatio")) {
                    map.put(8, m);
                }
            }

            // TreeMap keys iterate in ascending order, giving slots 1 to 8.
            for (int key : map.keySet()) {
                flagModFCModels.add(map.get(key));
            }

            // A new adapter wraps the shared list on each load.
            flagModFCRA = new FlagModFCRA(flagModFCModels, context);

            // With all eight entries present, two columns put each count beside its ratio, e.g.
            // flag next to flagRatio.
            GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2);

            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(flagModFCRA);

            txtActivations.setText("" + activationCount);
        } else {
            recyclerView.setVisibility(View.GONE);
            layEmpty.setVisibility(View.VISIBLE);
            txtActivations.setText("" + activationCount);
        }

        // The spinner is hidden in both branches.
        spin_kit.setVisibility(View.GONE);
    }


    /**
     * When the picker is dismissed while DashboardFragment.btnDSR still has no tag, it shows a
     * toast and opens the picker again.
     */
    @Subscribe
    public void onDSRListDismissEvent(DSRListDismissEvent event) {
        if (event.DISMISS) {
            Log.d(TAG, "onDSRListDismissEvent: " + event.DISMISS);
            if (dsrListDialogFragment != null) {
                Log.d(TAG, "onDSRListDismissEvent: not null");
                if (DashboardFragment.btnDSR.getTag() == null) {
                    Toast.makeText(context, "Select DSR", Toast.LENGTH_SHORT).show();
                    loadDsrList();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView already registers, so this registers only after onStop has unregistered.
        if (!simsProAppEventBus.isRegistered(this)) {
            simsProAppEventBus.register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here means dismiss events that arrive while the fragment is stopped are
        // not handled.
        simsProAppEventBus.unregister(this);
    }
}

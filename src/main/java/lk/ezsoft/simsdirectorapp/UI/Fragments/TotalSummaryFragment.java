/*
 * Shows dashboard totals for prepaid, postpaid or devices in a two-column grid. onCreateView
 * stores the views and context in static fields, builds the list of names expected for each type,
 * shows the spinner and checks DashboardFragment.radioPrepaid. callDataFromTotalFragment records
 * the type and starts a GetDashboardData task; loadList adds a zero entry for each expected name
 * absent from the result, orders entries by fixed slot, hides financial entries unless
 * MainActivity.PREVILEDGE is "owner", and binds what remains to a new adapter. loadList picks the
 * expected names from TYPE, so the type must be set by callDataFromTotalFragment before its
 * results arrive.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lk.ezsoft.simsdirectorapp.Adapters.DashboardRA;
import lk.ezsoft.simsdirectorapp.Models.DashBoardModel;
import lk.ezsoft.simsdirectorapp.R;
import lk.ezsoft.simsdirectorapp.Tasks.GetDashboardData;
import lk.ezsoft.simsdirectorapp.UI.MainActivity;

/**
 * Fields are static and shared by every instance, so the static methods update the most recently
 * created view.
 */
public class TotalSummaryFragment extends Fragment {

    public static final String TAG = "TotalSummaryFragment";
    static DashboardRA dashboardRA;
    static RecyclerView recyclerView;
    @SuppressLint("StaticFieldLeak")
    static LinearLayout layEmpty;
    @SuppressLint("StaticFieldLeak")
    static Context context;
    static ProgressBar spin_kit;
    /**
     * Reused across loads: cleared at the start of each loadList and refilled with the visible
     * entries.
     */
    static List<DashBoardModel> dashBoardModelList = new ArrayList<>();
    /**
     * Chooses which expected-name list loadList uses; defaults to "prepaid".
     */
    static String TYPE = "prepaid";
    /**
     * These stay null until onCreateView builds them.
     */
    static List<String> prepaidIndexes = null;
    static List<String> postpaidIndexes = null;
    static List<String> devicesIndexes = null;



    public TotalSummaryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_total_summary, container, false);
        recyclerView = v.findViewById(R.id.recyclerView);
        spin_kit = v.findViewById(R.id.spin_kit);
        layEmpty = v.findViewById(R.id.layEmpty);
        context = getContext();
        // Each expected name here has a matching slot in loadList, so its zero fill-in entry is
        // not dropped when ordering.
        prepaidIndexes = new ArrayList<>();
        prepaidIndexes.add("activation");
        prepaidIndexes.add("flag");
        prepaidIndexes.add("modified");
        prepaidIndexes.add("fc");
        prepaidIndexes.add("completed");
        prepaidIndexes.add("rejected");
        prepaidIndexes.add("commission");
        prepaidIndexes.add("freelancer");
        prepaidIndexes.add("target");

        postpaidIndexes = new ArrayList<>();
        postpaidIndexes.add("activation");
        postpaidIndexes.add("rcvdB4");
        postpaidIndexes.add("rcvdAfter");
        postpaidIndexes.add("modified");
        postpaidIndexes.add("bbcommission");
        postpaidIndexes.add("bbincentive");
        postpaidIndexes.add("bbsub");
        postpaidIndexes.add("bbadvance");
        postpaidIndexes.add("bbclawback");
        postpaidIndexes.add("posadvance");
        postpaidIndexes.add("posafter");
        postpaidIndexes.add("posclawback");
        postpaidIndexes.add("crpmi");
        postpaidIndexes.add("actCom");
        postpaidIndexes.add("target");

        // In the grid, issued (slot 10) comes before sold (slot 11), whatever order they are
        // listed in here.
        devicesIndexes = new ArrayList<>();
        devicesIndexes.add("sold");
        devicesIndexes.add("issued");

        layEmpty.setVisibility(View.GONE);
        spin_kit.setVisibility(View.VISIBLE);
        // Resets the dashboard's type selector to prepaid each time this view is created.
        DashboardFragment.radioPrepaid.setChecked(true);

        return v;
    }

    /**
     * onCreateView must have run so the static views exist; TYPE is stored here for loadList to
     * read later.
     */
    public static void callDataFromTotalFragment(HashMap<String, String> params, String type) {
        layEmpty.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        spin_kit.setVisibility(View.VISIBLE);
        TYPE = type;
        GetDashboardData getDashboardData = new GetDashboardData(context, params);
        getDashboardData.new Task().execute();
    }

    public static void loadList(List<DashBoardModel> tempDashBoardModelsList) {

        recyclerView.setVisibility(View.VISIBLE);


        dashBoardModelList.clear();

        // Starts as every expected name; each name found in the result is then removed, leaving
        // only the absent ones.
        List<String> missingIndexesList = new ArrayList<>();
        List<String> indexesReference = new ArrayList<>();


        // A type other than the three leaves the reference list empty, so nothing is filled in.
        if (TYPE.equalsIgnoreCase("prepaid"))
            indexesReference = prepaidIndexes;
        else if (TYPE.equalsIgnoreCase("postpaid"))
            indexesReference = postpaidIndexes;
        else if (TYPE.equalsIgnoreCase("devices"))
            indexesReference = devicesIndexes;

        Log.d(TAG, "loadListTemp: " + indexesReference);
        missingIndexesList.addAll(indexesReference);


        // Matching is case-insensitive; the break stops at the first model with that name.
        for (String s : indexesReference) {
            for (DashBoardModel d : tempDashBoardModelsList) {
                if (d.getName().equalsIgnoreCase(s)) {
                    missingIndexesList.remove(s);
                    break;
                }
            }
        }

        Log.d(TAG, "loadList: " + TYPE);
        Log.d(TAG, "missingIndexesList: " + missingIndexesList);

        // Fill in a zero entry for every expected index the server did not return
        for (String s : missingIndexesList) {
            // This adds to the caller's list in place; e.g. a prepaid result holding only
            // activation and flag gains seven "0" entries.
            tempDashBoardModelsList.add(new DashBoardModel("0", s));
        }

        // For the three known types the fill-in makes this list non-empty, so the empty panel
        // shows only for an unknown type with an empty result.
        if (!tempDashBoardModelsList.isEmpty()) {


            // Slots are chosen by the first test that matches, mostly case-sensitive substring
            // checks; "commission" and "bbcommission" use exact, case-insensitive matches so they
            // land in separate slots. A name that matches no test is dropped, and two names in one
            // slot keep the last.
            Map<Integer, DashBoardModel> map = new TreeMap<>();

            for (DashBoardModel model : tempDashBoardModelsList) {

                if (model.getName().contains("target")) {
                    map.put(1, model);
                } else if (model.getName().contains("activation")) {
                    map.put(2, model);
                } else if (model.getName().contains("flag")) {
                    map.put(3, model);
                } else if (model.getName().contains("modified")) {
                    map.put(4, model);
                } else if (model.getName().contains("fc")) {
                    map.put(5, model);
                } else if (model.getName().equalsIgnoreCase("completed")) {
                    map.put(6, model);
                } else if (model.getName().contains("rejected")) {
                    map.put(7, model);
                } else if (model.getName().equalsIgnoreCase("commission")) {
                    map.put(8, model);
                } else if (model.getName().contains("freelancer")) {
                    map.put(9, model);
                } else if (model.getName().contains("issued")) {
                    map.put(10, model);
                } else if (model.getName().contains("sold")) {
                    map.put(11, model);
                } else if (model.getName().contains("rcvdB4")) {
                    map.put(12, model);
                } else if (model.getName().contains("rcvdAfter")) {
                    map.put(13, model);
                } else if (model.getName().equalsIgnoreCase("bbcommission")) {
                    map.put(14, model);
                } else if (model.getName().contains("bbincentive")) {
                    map.put(15, model);
                } else if (model.getName().contains("bbsub")) {
                    map.put(16, model);
                } else if (model.getName().contains("bbadvance")) {
                    map.put(17, model);
                } else if (model.getName().contains("bbclawback")) {
                    map.put(18, model);
                } else if (model.getName().contains("posadvance")) {
                    map.put(19, model);
                } else if (model.getName().contains("posafter")) {
                    map.put(20, model);
                } else if (model.getName().contains("posclawback")) {
                    map.put(21, model);
                } else if (model.getName().contains("crpmi")) {
                    map.put(22, model);
                } else if (model.getName().contains("actCom")) {
                    map.put(23, model);
                }
            }


            // Declared outside the loop; for owners it stays true, so every entry is shown.
            boolean visibility = true;

            for (int key : map.keySet()) {

                DashBoardModel model = map.get(key);

                // Financial figures are shown to owners only
                if (!MainActivity.PREVILEDGE.equalsIgnoreCase("owner")) {

                    Log.d(TAG, "loadList: " + model.getName());
                    // Any name containing one of these financial terms is hidden; e.g. a non-owner
                    // postpaid view keeps only target, activation, modified, rcvdB4 and rcvdAfter,
                    // and a prepaid view loses commission and freelancer.
                    if (model.getName().contains("bbcommission") || model.getName().contains("actCom") ||
                            model.getName().contains("commission") || model.getName().contains("freelancer") ||
                            model.getName().contains("bbincentive") || model.getName().contains("bbsub") ||
                            model.getName().contains("bbadvance") || model.getName().contains("bbclawback") ||
                            model.getName().contains("posadvance") || model.getName().contains("posafter") ||
                            model.getName().contains("posclawback") || model.getName().contains("crpmi")) {
                        visibility = false;

                    } else visibility = true;
                }

                if (visibility)
                    dashBoardModelList.add(model);
            }


            // A new adapter over the shared list replaces the old one on every load.
            dashboardRA = new DashboardRA(dashBoardModelList, context);

            GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2);

            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(dashboardRA);

        } else {

            layEmpty.setVisibility(View.VISIBLE);

        }

        // The spinner is hidden whether the grid or the empty panel is shown.
        spin_kit.setVisibility(View.GONE);
    }
}

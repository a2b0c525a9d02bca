/*
 * Shows a full-screen dialog that lists DSR records for a chosen location and can be filtered by a
 * search box. The picked record is written into static fields of either FlagModFCFragment or
 * AchievementSummaryFragment, depending on the "from" argument, and that screen's data is then
 * reloaded. Each location selection runs loadData, which starts a GetDSRList task with the user's
 * owner, privilege, username and location. The public static loadRecycler takes a result list and
 * shows it, or shows an empty state. Views, context, list and adapter sit in static fields so
 * these static methods can reach them. Stopping the dialog posts a DSRListDismissEvent on the app
 * event bus.
 */
package lk.ezsoft.simsdirectorapp.UI.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lk.ezsoft.simsdirectorapp.Adapters.DSRRA;
import lk.ezsoft.simsdirectorapp.Events.DSRListDismissEvent;
import lk.ezsoft.simsdirectorapp.Events.SimsProAppEventBus;
import lk.ezsoft.simsdirectorapp.Models.DSRModel;
import lk.ezsoft.simsdirectorapp.R;
import lk.ezsoft.simsdirectorapp.Tasks.GetDSRList;
import lk.ezsoft.simsdirectorapp.UI.MainActivity;
import lk.ezsoft.simsdirectorapp.Utils.MyRecyclerListener;

public class DSRListDialogFragment extends DialogFragment {
    public static final String TAG = "DSRListDialogFragment";
    SearchView searchView;
    static Spinner spinnerLocations;
    static ProgressBar spin_kit;
    static LinearLayout layEmpty;
    static TextView txtCount;

    /**
     * Static so the static loadData and loadRecycler can use them; each onCreateView overwrites
     * them, so they always refer to the most recently created dialog.
     */
    static Context context;
    static List<DSRModel> dsrList;
    static DSRRA dsrAdapter;
    static RecyclerView recyclerView;
    /**
     * Decides which screen gets the selection: "FlagModFCFragment" (any case) goes to the flag
     * screen, and any other value goes to AchievementSummaryFragment.
     */
    static String FROM = "";

    public DSRListDialogFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_dsrlist_dialog, container, false);
        // The title bar is removed before the dialog shows its content. With setCancelable(false),
        // back presses and outside taps do not close it; the row click handler below dismisses it.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);

        recyclerView = view.findViewById(R.id.recycler_dsr);
        searchView = view.findViewById(R.id.search_dsr);
        spinnerLocations = view.findViewById(R.id.spinnerTmsReports);
        spin_kit = view.findViewById(R.id.spin_kit2);
        layEmpty = view.findViewById(R.id.layEmpty);
        txtCount = view.findViewById(R.id.txtDsrCount);
        //Spinner Locations
        ArrayAdapter<String> locAdapter = new ArrayAdapter<String>
                (getContext(),
                        android.R.layout.simple_spinner_item,
                        MainActivity.LOCATIONS);//Location Array
        locAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLocations.setAdapter(locAdapter);
        spinnerLocations.requestFocus();

        dsrList = new ArrayList<>();
        context = getContext();
        // Callers must pass a Bundle with a non-null "from" string, because FROM is used with
        // equalsIgnoreCase below.
        FROM = getArguments().getString("from");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // dsrAdapter is only created once loadRecycler gets a non-empty list, so typing
                // before the first load has nothing to filter yet.
                if (dsrAdapter != null) {
                    dsrAdapter.getFilter().filter(query);
                }
                return false;
            }
        });
        //LOAD PREVIOUSLY SELECTED VALUES
        Log.d(TAG, "onCreateView: " + FROM);
        // Preselects the branch stored with the previous selection, or "All" when nothing was
        // picked yet; getPosition returns -1 when the value is not in MainActivity.LOCATIONS.
        String value = "";
        if (FROM.equalsIgnoreCase("FlagModFCFragment")) {
            value = FlagModFCFragment.SELECTED_DSR != null ? FlagModFCFragment.SELECTED_DSR.getBranch() : "All";
        } else {
            value = AchievementSummaryFragment.SELECTED_DSR != null ? AchievementSummaryFragment.SELECTED_DSR.getBranch() : "All";
        }
        int spinnerPosition = locAdapter.getPosition(value);
        // The spinner listener attached further down also fires for the selection made at layout,
        // and that call triggers the first loadData.
        spinnerLocations.setSelection(spinnerPosition);
        //Recyclerview Onclick
        recyclerView.addOnItemTouchListener(new MyRecyclerListener(getContext(), recyclerView, new MyRecyclerListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Row views carry their DSRModel as the tag; taps on views without a tag are
                // ignored and the dialog stays open.
                if (view.getTag() != null) {
                    DSRModel model = (DSRModel) view.getTag();
                    if (FROM.equalsIgnoreCase("FlagModFCFragment")) {
                        // The position and the current branch are stored on the model, so the next
                        // opening preselects that branch and loadRecycler can scroll back to the
                        // row.
                        model.setPosition(position);
                        model.setBranch(spinnerLocations.getSelectedItem().toString());
                        // On the flag path the name and key go onto DashboardFragment.btnDSR;
                        // DashboardFragment.callForData sends that tag as "bde".
                        DashboardFragment.btnDSR.setText(model.getName());
                        DashboardFragment.btnDSR.setTag(model.getKey());
                        FlagModFCFragment.SELECTED_DSR = model;
                        DashboardFragment.callForData();
                    } else {
                        model.setPosition(position);
                        model.setBranch(spinnerLocations.getSelectedItem().toString());
                        AchievementSummaryFragment.btnDSR.setText(model.getName());
                        AchievementSummaryFragment.btnDSR.setTag(model.getKey());
                        AchievementSummaryFragment.SELECTED_DSR = model;
                        AchievementSummaryFragment.callForData();
                    }
                    // Dismissing leads to onStop, which posts the dismiss event.
                    DSRListDialogFragment.this.dismiss();
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        spinnerLocations.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The alert is only a reminder with an empty button handler; loadData runs whether
                // or not it is shown.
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
                loadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return view;
    }


    /**
     * Hides both the list and the empty view and shows the progress bar before starting
     * GetDSRList. The location comes from the spinner's current item, and context and FROM are the
     * values captured in onCreateView.
     */
    private static void loadData() {
        layEmpty.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        spin_kit.setVisibility(View.VISIBLE);
        txtCount.setText("Fetching..");

        HashMap<String, String> params = new HashMap<>();
        params.put("owner", MainActivity.OWNER);
        params.put("previledge", MainActivity.PREVILEDGE);
        params.put("username", MainActivity.USERNAME);
        params.put("location", spinnerLocations.getSelectedItem().toString());
        GetDSRList getDSRList = new GetDSRList(context, params, FROM);
        getDSRList.new Task().execute();
    }


    /**
     * Builds a new DSRRA for every non-empty result and resets the count text. An empty list keeps
     * the adapter from the previous load, so search still works on that adapter.
     */
    public static void loadRecycler(List<DSRModel> mList, String from) {
        recyclerView.setVisibility(View.VISIBLE);
        dsrList = mList;
        if (!dsrList.isEmpty()) {
            dsrAdapter = new DSRRA(dsrList, context, from);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(dsrAdapter);
            txtCount.setText("Found " + dsrList.size() + " Results");

            if (from.equalsIgnoreCase("FlagModFCFragment")) {
                if (FlagModFCFragment.SELECTED_DSR != null) {
                    // Scrolls to the stored position only when getItemId for that position is
                    // non-zero.
                    if (dsrAdapter.getItemId(FlagModFCFragment.SELECTED_DSR.getPosition()) != 0) {
                        recyclerView.scrollToPosition(FlagModFCFragment.SELECTED_DSR.getPosition());
                    }
                }
            } else {
                if (AchievementSummaryFragment.SELECTED_DSR != null) {
                    if (dsrAdapter.getItemId(AchievementSummaryFragment.SELECTED_DSR.getPosition()) != 0) {
                        recyclerView.scrollToPosition(AchievementSummaryFragment.SELECTED_DSR.getPosition());
                    }
                }
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            layEmpty.setVisibility(View.VISIBLE);
            txtCount.setText("Found 0 Results");
        }
        // The progress bar is hidden in both branches.
        spin_kit.setVisibility(View.GONE);
    }


    @Override
    public void onStart() {
        super.onStart();

        // The size is set in onStart because the dialog window exists by then; MATCH_PARENT in
        // both directions makes the dialog full-screen.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Posted on every stop, including when the app goes to the background, not only when a row
        // is picked.
        SimsProAppEventBus.getInstance().post(new DSRListDismissEvent(true));
    }

}

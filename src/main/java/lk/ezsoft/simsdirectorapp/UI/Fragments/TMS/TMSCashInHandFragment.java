/*
 * Shows cash in hand per branch, with a branch dropdown. GetTMSBranches, tagged "TMS_CASHINHAND",
 * fills the dropdown through loadBranches. Installing that adapter fires the selection listener,
 * which calls clickList and then callForData. callForData sends the selected branch name to
 * GetTMSCashInHand, and loadRecyclerData shows the rows and their total. One static isLoading flag
 * gates both stages.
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
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;
import java.util.List;

import lk.ezsoft.simsdirectorapp.Adapters.TmsCashInHandRA;
import lk.ezsoft.simsdirectorapp.Models.TMSCashInHandModel;
import lk.ezsoft.simsdirectorapp.R;
import lk.ezsoft.simsdirectorapp.Tasks.GetTMSBranches;
import lk.ezsoft.simsdirectorapp.Tasks.GetTMSCashInHand;
import lk.ezsoft.simsdirectorapp.Utils.EzFormats;

import org.json.JSONArray;

/**
 * Cash-in-hand per branch. Branches load first, then the branch selected ("All" at first) fetches
 * its rows and total through static callbacks.
 */
public class TMSCashInHandFragment extends Fragment {

    public static final String TAG = TMSCashInHandFragment.class.getSimpleName();
    static Spinner spinnerBranches;
    static List<String> BRANCHES_LIST = new ArrayList<>();
    static ArrayAdapter<String> BRANCHES_ADAPTER;
    /**
     * Starts true, so selections made before branches arrive only show a toast. It is cleared by
     * loadBranches on both success and failure, and by loadRecyclerData.
     */
    static boolean isLoading = true;
    static ProgressBar progressBar;
    static SpinKitView spin_kit_tms;
    static RecyclerView recyclerView;
    static TextView txtTotalCashInHand;
    static TmsCashInHandRA tmsCashInHandRA;
    static Context context;
    public static EzFormats ezFormats;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tmscash_in_hand, container, false);

        spinnerBranches = v.findViewById(R.id.spinnerTmsBranch);
        progressBar = v.findViewById(R.id.progressBarBranches);
        spin_kit_tms = v.findViewById(R.id.spin_kit_tms5);
        recyclerView = v.findViewById(R.id.recycler_cashinhand);
        txtTotalCashInHand = v.findViewById(R.id.txtTotalCashInHand);
        context = getContext();
        getActivity().setTitle("TMS Cash In Hand");

        // The SpinKit spinner covers the cash fetch and stays until loadRecyclerData. The separate
        // progressBar covers the branch load and is hidden in loadBranches.
        spin_kit_tms.setVisibility(View.VISIBLE);

        ezFormats = new EzFormats();
        LinearLayoutManager llm2 = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm2);


        spinnerBranches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Setting the adapter in loadBranches selects "All", which the user could not
                // select again, so that first selection fetches too.
                clickList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        GetTMSBranches task = new GetTMSBranches(getContext(), "TMS_CASHINHAND");
        task.new Task().execute();

        return v;
    }


    /**
     * A selection made while a fetch is running is dropped, not queued, so the list can show an
     * earlier branch's rows until the user selects again.
     */
    public void clickList() {
        if (!isLoading) {
            callForData();
        } else {
            Toast.makeText(context, "Please wait..", Toast.LENGTH_SHORT).show();
        }
    }

    public void callForData() {
        isLoading = true;
        txtTotalCashInHand.setText("loading");
        spin_kit_tms.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // The displayed text is sent as the branch, including the "All" entry.
        String BRANCH = spinnerBranches.getSelectedItem().toString();
        GetTMSCashInHand task = new GetTMSCashInHand(context, BRANCH);
        task.new Task().execute();
    }


    /**
     * "All" is always first, followed by the array's strings in order. An empty array leaves just
     * "All". If reading fails partway, the entries read so far are kept. On a non-"ok" status the
     * old dropdown stays, but isLoading is still cleared so later selections can fetch.
     */
    public static void loadBranches(JSONArray jsonArray, String status) {
        Log.d(TAG, "loadBranches: " + jsonArray);
        if (status.equalsIgnoreCase("ok")) {
            BRANCHES_LIST = new ArrayList<>();
            BRANCHES_LIST.add("All");
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    BRANCHES_LIST.add(jsonArray.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            BRANCHES_ADAPTER = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, BRANCHES_LIST);
            BRANCHES_ADAPTER.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerBranches.setAdapter(BRANCHES_ADAPTER);

        } else {
            Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show();
        }

        isLoading = false;
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Ignores the status. On an empty list, the old total text ("loading") and the hidden list
     * stay as they are, and only a toast is shown.
     */
    public static void loadRecyclerData(List<TMSCashInHandModel> data, String status, double total) {
        Log.d(TAG, "loadRecyclerData: " + data.size());
        // Cleared before the data is checked, so an empty result also unblocks the next selection.
        isLoading = false;
        spin_kit_tms.setVisibility(View.GONE);
        if (data.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            tmsCashInHandRA = new TmsCashInHandRA(data, context);
            recyclerView.setAdapter(tmsCashInHandRA);
            // The total is formatted only when there are rows.
            txtTotalCashInHand.setText(EzFormats.DF_TWO_DECIMAL_COMMA.format(total));
        } else {
            Toast.makeText(context, "Data list is empty!", Toast.LENGTH_SHORT).show();
        }

    }


}

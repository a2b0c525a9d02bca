/*
 * Shows the TMS outstanding list for a chosen branch, together with five total figures. The branch
 * spinner starts with a placeholder, loadBranches fills it from the branch task's reply, and
 * callForData sends the owner and branch to the outstanding task. loadRecycler then fills the list
 * and totals from the result. All views sit in static fields, so these static methods act on
 * whichever view was created last.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lk.ezsoft.simsdirectorapp.Adapters.TmsOutRA;
import lk.ezsoft.simsdirectorapp.Models.TmsOutstanding;
import lk.ezsoft.simsdirectorapp.R;
import lk.ezsoft.simsdirectorapp.Tasks.GetTMSBranches;
import lk.ezsoft.simsdirectorapp.Tasks.GetTMSOutstanding;
import lk.ezsoft.simsdirectorapp.UI.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class TmsOutstandingFragment extends Fragment {

    public static final String TAG = "TmsOutstandingFragment";
    static ProgressBar progressBar;
    static Spinner spinnerBranches;
    static ArrayAdapter<String> BRANCHES_ADAPTER;
    static List<String> BRANCHES_LIST = new ArrayList<>();
    static List<TmsOutstanding> tmsOutstandings;
    static RecyclerView recyclerView;
    static TmsOutRA tmsOutRA;
    static SpinKitView spinKitView;
    static TextView txtNoData;
    /**
     * Keeps spinner selections, including the one the placeholder adapter fires, from requesting
     * data before real branches exist.
     */
    static boolean isBranchesLoaded = false;
    static TextView txtTotalValueBde, txtTotalValueBranches, txtTotalStockValue, txtTotalBalance, txtTotalOutstanding;
    static Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tms_outstanding, container, false);

        spinKitView = v.findViewById(R.id.spin_kit_tms2);
        txtNoData = v.findViewById(R.id.lblNodata2);
        spinnerBranches = v.findViewById(R.id.spinnerTmsBranch);
        progressBar = v.findViewById(R.id.progressBarBranches);
        recyclerView = v.findViewById(R.id.recyclerTmsOut);
        txtTotalValueBde = v.findViewById(R.id.txtTotalValueBde);
        txtTotalValueBranches = v.findViewById(R.id.txtTotalValueBranches);
        txtTotalStockValue = v.findViewById(R.id.txtTotalStockValue);
        txtTotalBalance = v.findViewById(R.id.txtTotalBalance);
        txtTotalOutstanding = v.findViewById(R.id.txtTotalOutstanding);

        context = getContext();
        getActivity().setTitle("TMS Outstanding");

        spinKitView.setVisibility(View.GONE);
        txtNoData.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // "No Branches" is a placeholder until loadBranches replaces the static list; each new
        // view starts from it alone, and ignores selections until its own branches arrive.
        BRANCHES_LIST = new ArrayList<>();
        BRANCHES_LIST.add("No Branches");
        isBranchesLoaded = false;
        BRANCHES_ADAPTER = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, BRANCHES_LIST);
        BRANCHES_ADAPTER.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBranches.setAdapter(BRANCHES_ADAPTER);

        // Starts the branch request before the listener is attached. The isBranchesLoaded guard,
        // not call order, stops early fetches.
        new GetTMSBranches(getContext(), "TMS_OUT").new Task().execute();

        spinnerBranches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (isBranchesLoaded) {
                    callForData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return v;
    }

    /**
     * Totals come from the keys tot_value_bde, tot_value_branch, tot_stock_value, tot_bal and
     * tot_outst. A null map leaves them at the "Loading" text set by callForData. The totals are
     * written whenever status is "ok", even if the list turns out empty. A null or empty list, or
     * a non-"ok" status, hides the list and shows the no-data label.
     */
    public static void loadRecycler(List<TmsOutstanding> tmsOutstandingsT, HashMap<String, String> map, String status) {
        tmsOutstandings = tmsOutstandingsT;
        spinKitView.setVisibility(View.GONE);
        txtNoData.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        if (status.equalsIgnoreCase("ok")) {

            if (map != null) {
                txtTotalValueBde.setText(map.get("tot_value_bde"));
                txtTotalValueBranches.setText(map.get("tot_value_branch"));
                txtTotalStockValue.setText(map.get("tot_stock_value"));
                txtTotalBalance.setText(map.get("tot_bal"));
                txtTotalOutstanding.setText(map.get("tot_outst"));
            }

            if (tmsOutstandings != null) {
                if (tmsOutstandings.size() > 0) {
                    tmsOutRA = new TmsOutRA(context, tmsOutstandings);
                    recyclerView.setAdapter(tmsOutRA);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    txtNoData.setVisibility(View.VISIBLE);
                }
            } else {
                recyclerView.setVisibility(View.GONE);
                txtNoData.setVisibility(View.VISIBLE);
            }

        } else {
            recyclerView.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the report screen, "All" is always prepended, so an empty reply still yields ["All"]
     * and a request for it. On a non-"ok" status the placeholder stays and the flag stays false,
     * so no data is ever requested.
     */
    public static void loadBranches(JSONArray JA, String status) {
        Log.d(TAG, "loadBranches: " + JA);
        if (status.equalsIgnoreCase("ok")) {
            BRANCHES_LIST = new ArrayList<>();
            BRANCHES_LIST.add("All");
            try {
                for (int i = 0; i < JA.length(); i++) {
                    BRANCHES_LIST.add(JA.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            BRANCHES_ADAPTER = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, BRANCHES_LIST);
            BRANCHES_ADAPTER.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerBranches.setAdapter(BRANCHES_ADAPTER);
            // The flag is set before the first fetch so later spinner selections also reload.
            isBranchesLoaded = true;
            callForData();

        } else {
            Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Clears the previous result and marks every total "Loading" before the request. The selected
     * branch, "All" included, is sent as text.
     */
    private static void callForData() {
        spinKitView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        txtNoData.setVisibility(View.GONE);

        txtTotalValueBde.setText("Loading");
        txtTotalValueBranches.setText("Loading");
        txtTotalStockValue.setText("Loading");
        txtTotalBalance.setText("Loading");
        txtTotalOutstanding.setText("Loading");

        String branch = spinnerBranches.getSelectedItem().toString();

        try {
            JSONObject object = new JSONObject();
            object.put("owner", MainActivity.OWNER);
            object.put("branch", branch);
            new GetTMSOutstanding(context, object).new Task().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows commission totals and a per-item commission list. callDataFromCommissionFragment puts
 * "Fetching.." in the three totals, shows progress and starts GetCommissionData. loadList then
 * fills the list and the totals. Views and context are static fields set in onCreateView, so that
 * method must run before either static method.
 */
package lk.ezsoft.simsdirectorapp.UI.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;

import lk.ezsoft.simsdirectorapp.Adapters.CommissionRA;
import lk.ezsoft.simsdirectorapp.Models.CommissionModel;
import lk.ezsoft.simsdirectorapp.R;
import lk.ezsoft.simsdirectorapp.Tasks.GetCommissionData;

public class CommissionFragment extends Fragment {
    static List<CommissionModel> commissionModelList;
    static RecyclerView recyclerView;
    static CommissionRA commissionRA;
    static LinearLayout layEmpty;
    static ProgressBar spin_kit;

    static TextView txtGrandTotal, txtActivationCount, txtCommissionReciecrd;
    private static String TYPE = "prepaid";

    private static Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_commission, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        spin_kit = view.findViewById(R.id.spin_kit2);
        layEmpty = view.findViewById(R.id.layEmpty);

        txtGrandTotal = view.findViewById(R.id.txtTotalCommission);
        txtActivationCount = view.findViewById(R.id.txtTotalActivations);
        txtCommissionReciecrd = view.findViewById(R.id.txtTotalCommissionReceived);
        context = getContext();
        // Reaches into DashboardFragment's static radio button, so that fragment's view must
        // already exist. Any request then depends on that button's listener.
        DashboardFragment.radioPrepaid.setChecked(true);

        return view;
    }

    public static void callDataFromCommissionFragment(HashMap<String, String> reg, String type) {
        layEmpty.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        spin_kit.setVisibility(View.VISIBLE);
        txtGrandTotal.setText("Fetching..");
        txtActivationCount.setText("Fetching..");
        txtCommissionReciecrd.setText("Fetching..");
        TYPE = type;
        // Parameters are passed through unchanged. Task is created through the GetCommissionData
        // instance.
        new GetCommissionData(context, reg).new Task().execute();

    }

    public static void loadList(List<CommissionModel> commissionModels, String grandTotal, String activationCount, String commissionReceived) {
        recyclerView.setVisibility(View.VISIBLE);
        // Keeps the caller's list by reference rather than copying it.
        commissionModelList = commissionModels;
        if (!commissionModelList.isEmpty()) {
            commissionRA = new CommissionRA(commissionModelList, context);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(commissionRA);

        } else {
            recyclerView.setVisibility(View.GONE);
            layEmpty.setVisibility(View.VISIBLE);
        }

        // Totals are written even when the list is empty. The grand total gets a prefix, for
        // example "1500" shows "Rs. 1500".
        txtGrandTotal.setText("Rs. " + grandTotal);
        txtActivationCount.setText(activationCount);
        txtCommissionReciecrd.setText(commissionReceived);
        spin_kit.setVisibility(View.GONE);
    }

}

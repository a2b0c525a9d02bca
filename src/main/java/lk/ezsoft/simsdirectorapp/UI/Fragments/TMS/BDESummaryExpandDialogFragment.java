/*
 * Shows a full-screen dialog that lists one BDE's achievement rows for a month, with the name and
 * nic in its header. onCreateView reads the arguments, shows the loading spinner with the list
 * hidden, and starts a GetTMBdeSummaryExpand task. The static loadRecycler then swaps the spinner
 * for the list. The views, context, adapter and TargetType are static so that static callback can
 * reach them, which means they always point at the most recently created dialog's views.
 */
package lk.ezsoft.simsdirectorapp.UI.Fragments.TMS;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;

import java.util.List;

import lk.ezsoft.simsdirectorapp.Adapters.TMSBDESummaryExpandVA;
import lk.ezsoft.simsdirectorapp.Models.TMSBDEAchievementModel;
import lk.ezsoft.simsdirectorapp.R;
import lk.ezsoft.simsdirectorapp.Tasks.GetTMBdeSummaryExpand;

public class BDESummaryExpandDialogFragment extends DialogFragment {

    TextView txtName, txtIVR;
    static SpinKitView spinKitView;
    static RecyclerView recyclerView;
    static TMSBDESummaryExpandVA tmsbdeSummaryExpandVA;
    static Context context;
    /**
     * The "face" default applies only until a dialog with a "nic" argument overwrites it, and it
     * can be overwritten with null if "TargetType" is absent. Because the field is static, a value
     * set by one dialog carries over to later ones.
     */
    static String TargetType = "face";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenDialogTheme);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // getDialog() is assumed non-null here, so the fragment must be shown as a dialog
            // rather than embedded as a plain view.
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bdesummary_expand_dialog, container, false);

        txtName = v.findViewById(R.id.txtCardName);
        txtIVR = v.findViewById(R.id.txtCardIvr);
        spinKitView = v.findViewById(R.id.spin_kit4);
        recyclerView = v.findViewById(R.id.recylcerExpandView);

        // The spinner keeps showing until loadRecycler receives an "ok" status with at least one
        // row, so a failed or empty fetch leaves it spinning.
        spinKitView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        context = getContext();

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        // getArguments() must be non-null. Without a "nic" key, no fetch starts and the header
        // keeps its layout text.
        if (getArguments().containsKey("nic")) {
            String nic = getArguments().getString("nic");
            String month = getArguments().getString("month");
            String name = getArguments().getString("name");
            TargetType = getArguments().getString("TargetType");
            String dataType = getArguments().getString("data_type");
            txtName.setText(name);
            txtIVR.setText(nic);

            // The constructor takes month, nic, dataType and name in that order, which differs
            // from the order the arguments are read above.
            GetTMBdeSummaryExpand task = new GetTMBdeSummaryExpand(getContext(), month, nic, dataType, name);
            task.new Task().execute();
        }


        return v;
    }

    /**
     * Callback from the fetch task. Any status other than "ok" (case-insensitive), or an empty list,
     * leaves the view unchanged.
     */
    public static void loadRecycler(List<TMSBDEAchievementModel> data, String status) {
        if (status.equalsIgnoreCase("ok")) {
            if (data.size() > 0) {
                spinKitView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                tmsbdeSummaryExpandVA = new TMSBDESummaryExpandVA(data, context, TargetType);
                recyclerView.setAdapter(tmsbdeSummaryExpandVA);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Runs in onStart, once the dialog's window exists, so the window spans the full
            // screen width and height together with the fullscreen style set in onCreate.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

    }
}

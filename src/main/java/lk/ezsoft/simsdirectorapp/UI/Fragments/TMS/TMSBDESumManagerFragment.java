/*
 * Shows a per-BDE summary for one month, with a dropdown that filters the list by BDE name. The
 * selected month lives only as the text of btnSelectMonth, in month/year form: getMonth parses it,
 * and callForData sends it to GetTMBdeSummary. The static loadRecycler rebuilds the list adapter
 * and the dropdown entries, then clears isLoading. While isLoading is true, every month control
 * just shows a toast. Two event-bus subscribers tie in other screens: MonthSelectEvent sets the
 * month and refetches, and OpenBDEExpandDialogEvent opens BDESummaryExpandDialogFragment for one
 * BDE.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lk.ezsoft.simsdirectorapp.Adapters.TMSBDESummaryVA;
import lk.ezsoft.simsdirectorapp.Events.MonthSelectEvent;
import lk.ezsoft.simsdirectorapp.Events.OpenBDEExpandDialogEvent;
import lk.ezsoft.simsdirectorapp.Events.SimsProAppEventBus;
import lk.ezsoft.simsdirectorapp.Models.BDESummaryModel;
import lk.ezsoft.simsdirectorapp.Pickers.MonthPickerFragment;
import lk.ezsoft.simsdirectorapp.R;
import lk.ezsoft.simsdirectorapp.Tasks.GetTMBdeSummary;
import lk.ezsoft.simsdirectorapp.UI.MainActivity;
import lk.ezsoft.simsdirectorapp.Utils.EzFormats;

import org.greenrobot.eventbus.Subscribe;

public class TMSBDESumManagerFragment extends Fragment {
    public static final String TAG = TMSBDESumManagerFragment.class.getSimpleName();

    /**
     * loadRecycler replaces this with the list it receives, so it holds the task's own list rather
     * than a copy.
     */
    static List<BDESummaryModel> BDESUMMARY_LIST = new ArrayList<>();
    static List<String> BDE_LIST = new ArrayList<>();

    /**
     * Set true by callForData and false only at the end of loadRecycler. It starts true, so the
     * month controls are blocked until the first result arrives.
     */
    static boolean isLoading = true;
    static Button btnSelectMonth;
    ImageView btnNext, btnPrev;
    static RecyclerView recyclerView;
    static TMSBDESummaryVA tmsbdeSummaryVA;
    static Context context;
    SimsProAppEventBus simsProAppEventBus;
    static SpinKitView spinKitView;
    static Spinner spinnerBDE;
    static LinearLayout layEmpty;
    static ArrayAdapter<String> adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tmsbdesum_manager, container, false);

        btnSelectMonth = v.findViewById(R.id.btnMonthSelector2);
        btnNext = v.findViewById(R.id.btnNext2);
        btnPrev = v.findViewById(R.id.btnPrev2);
        spinnerBDE = v.findViewById(R.id.spinnerTMSSumMDSR);
        recyclerView = v.findViewById(R.id.recyclerBDESummary);
        layEmpty = v.findViewById(R.id.layEmpty);
        spinKitView = v.findViewById(R.id.spin_kit3);
        getActivity().setTitle("BDE Summary");
        context = getContext();
        simsProAppEventBus = SimsProAppEventBus.getInstance();
        // Registered here and, if needed, again in onResume, because onStop unregisters it.
        simsProAppEventBus.register(this);

        //initial
        spinKitView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        layEmpty.setVisibility(View.GONE);

        btnSelectMonth.setText(EzFormats.month_year_only_tms.format(new Date()));


        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        // This adapter is built on the still-empty list with the "sales" target type and is never
        // attached to the RecyclerView. It only gives the dropdown filter an adapter until
        // loadRecycler replaces it.
        tmsbdeSummaryVA = new TMSBDESummaryVA(BDESUMMARY_LIST, context, btnSelectMonth.getText().toString(), "sales");


        // The picker's choice is handled by onMonthSelectEvent, which sets this button's text and
        // refetches.
        btnSelectMonth.setOnClickListener(v1 -> {
            if (!isLoading) {
                MonthPickerFragment monthPickerFragment = new MonthPickerFragment();
                Bundle b = new Bundle();
                b.putString("from", "getMonth");
                b.putString("app", "tms");
                monthPickerFragment.setArguments(b);
                monthPickerFragment.show(getChildFragmentManager(), null);
            } else {
                Toast.makeText(context, "Please wait..", Toast.LENGTH_SHORT).show();
            }
        });


        btnNext.setOnClickListener(v1 -> {
            if (!isLoading) {
                // getMonth reads the text currently shown, so each tap moves exactly one month
                // from the displayed month.
                btnSelectMonth.setText(EzFormats.month_year_only_tms.format(getMonth(true)));
                callForData();
            } else {
                Toast.makeText(context, "Please wait..", Toast.LENGTH_SHORT).show();
            }
        });

        btnPrev.setOnClickListener(v1 -> {
            if (!isLoading) {
                btnSelectMonth.setText(EzFormats.month_year_only_tms.format(getMonth(false)));
                callForData();
            } else {
                Toast.makeText(context, "Please wait..", Toast.LENGTH_SHORT).show();
            }
        });


        // The first fetch uses the current month set above.
        callForData();

        spinnerBDE.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This also fires after loadRecycler installs a new dropdown adapter, with the
                // first entry "ALL" selected. How "ALL" is treated is up to the adapter's filter.
                tmsbdeSummaryVA.getFilter().filter(spinnerBDE.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        return v;
    }


    /**
     * Requires the button text to be "month/year" with a 1-based month. The month is decremented
     * to Calendar's 0-based form, then shifted by one. With lenient Calendar, "12/y" going forward
     * sets MONTH to 12, which resolves to January of y+1. "1/y" going back sets MONTH to -1, which
     * resolves to December of y-1.
     */
    public static Date getMonth(boolean NEXT) {
        Calendar calendar = Calendar.getInstance();
        int m = Integer.parseInt(btnSelectMonth.getText().toString().split("/")[0]);
        int y = Integer.parseInt(btnSelectMonth.getText().toString().split("/")[1]);
        m--;
        Log.d(TAG, "getMonth: " + m);
        calendar.set(Calendar.YEAR, y);
        calendar.set(Calendar.MONTH, m);
        // mid-month day keeps the month shift from rolling over into another month
        calendar.set(Calendar.DAY_OF_MONTH, 20);
        if (NEXT) {
            calendar.set(Calendar.MONTH, m + 1);
        } else {
            calendar.set(Calendar.MONTH, m - 1);
        }
        return calendar.getTime();
    }


    /**
     * Shows only the spinner while loading. The trimmed month text, user name and privilege go to
     * the task, whose result is expected through loadRecycler.
     */
    public static void callForData() {
        isLoading = true;
        spinKitView.setVisibility(View.VISIBLE);
        layEmpty.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        GetTMBdeSummary task = new GetTMBdeSummary(context, btnSelectMonth.getText().toString().trim(), MainActivity.USERNAME, MainActivity.PREVILEDGE);
        task.new Task().execute();
    }

    /**
     * BDE_LIST is rebuilt as "ALL" followed by "first last" for each row, in row order, so two
     * BDEs with the same name give duplicate entries. A non-"ok" status or an empty list shows
     * layEmpty instead. The dropdown adapter is only replaced on success, and isLoading is cleared
     * in every case.
     */
    public static void loadRecycler(List<BDESummaryModel> data, String status, String targetType) {
        spinKitView.setVisibility(View.GONE);
        layEmpty.setVisibility(View.GONE);
        BDE_LIST = new ArrayList<>();
        BDESUMMARY_LIST = data;
        if (status.equalsIgnoreCase("ok")) {
            if (BDESUMMARY_LIST.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                tmsbdeSummaryVA = new TMSBDESummaryVA(BDESUMMARY_LIST, context, btnSelectMonth.getText().toString().trim(), targetType);
                recyclerView.setAdapter(tmsbdeSummaryVA);

                BDE_LIST.add("ALL");
                for (BDESummaryModel s : BDESUMMARY_LIST) {
                    BDE_LIST.add(s.getFname() + " " + s.getLname());
                }

                adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, BDE_LIST);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerBDE.setAdapter(adapter);

            } else {
                layEmpty.setVisibility(View.VISIBLE);
            }
        } else {
            layEmpty.setVisibility(View.VISIBLE);
        }

        isLoading = false;
    }


    @Subscribe
    public void onMonthSelectEvent(MonthSelectEvent monthSelectEvent) {
        // The event's MONTH text must be in the month/year form that getMonth and the task expect.
        btnSelectMonth.setText(monthSelectEvent.MONTH);
        callForData();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The isRegistered check avoids registering twice on the first resume, since onCreateView
        // has already registered.
        if (!simsProAppEventBus.isRegistered(this))
            simsProAppEventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // While stopped, the fragment receives no month or expand-dialog events.
        simsProAppEventBus.unregister(this);
    }


    @Subscribe
    public void onOpenBDEExpandDialogEvent(OpenBDEExpandDialogEvent openBDEExpandDialogEvent) {
        // These bundle keys match the ones BDESummaryExpandDialogFragment reads. "nic" is always
        // put, even if its value is null, so the dialog always starts its fetch.
        BDESummaryExpandDialogFragment bdeSummaryExpandDialogFragment = new BDESummaryExpandDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("month", openBDEExpandDialogEvent.sel_month);
        bundle.putString("nic", openBDEExpandDialogEvent.sel_bde_nic);
        bundle.putString("name", openBDEExpandDialogEvent.sel_bde_name);
        bundle.putString("TargetType", openBDEExpandDialogEvent.TargetType);
        bundle.putString("data_type", openBDEExpandDialogEvent.data_type);

        bdeSummaryExpandDialogFragment.setArguments(bundle);
        bdeSummaryExpandDialogFragment.show(getChildFragmentManager(), null);
    }


}

/*
 * Shows a profit breakdown for a chosen date range and branch. Creating the view starts a branch
 * fetch, and loadBranches fills the spinner with the result. After that, each branch selection or
 * picked date runs callForData, whose result comes back through setValues. Those two static entry
 * points reach the widgets through static fields, so they act on the most recently created view. A
 * shared isLoading flag is set when a query starts and cleared by either static method; while it
 * is set, the date buttons and branch spinner refuse input. Date picks arrive as events on the app
 * event bus, which is only listened to between onStart and onStop.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lk.ezsoft.simsdirectorapp.Events.DateSelectTmsEvent;
import lk.ezsoft.simsdirectorapp.Events.SimsProAppEventBus;
import lk.ezsoft.simsdirectorapp.Pickers.DatePickerFragment;
import lk.ezsoft.simsdirectorapp.R;
import lk.ezsoft.simsdirectorapp.Tasks.GetTMSBranches;
import lk.ezsoft.simsdirectorapp.Tasks.GetTMSProfit;
import lk.ezsoft.simsdirectorapp.Utils.EzFormats;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class TMSProfitFragment extends Fragment {

    public static final String TAG = TMSProfitFragment.class.getSimpleName();

    Button btnFrom, btnTo;
    /**
     * Static, like the widget fields below, so that the static setValues and loadBranches can
     * reach the widgets without an instance; each onCreateView overwrites them.
     */
    static Spinner spinnerBranches;

    DatePickerFragment datePickerFragment;

    /**
     * Kept so the static methods can show Toasts and build the spinner adapter; it is taken from
     * the fragment in onCreateView.
     */
    static Context context;

    SimsProAppEventBus simsProAppEventBus;
    static EzFormats ezFormats;

    static ArrayAdapter<String> BRANCHES_ADAPTER;
    /**
     * Rebuilt on each successful branch load, with "All" always at index 0 ahead of the fetched
     * names.
     */
    static List<String> BRANCHES_LIST = new ArrayList<>();

    /**
     * Starts true so nothing can be queried before the branch list returns; loadBranches clears
     * it, callForData sets it again and setValues clears it.
     */
    static boolean isLoading = true;

    static SpinKitView spin_kit_tms;

    /**
     * One value per profit component, plus txtTotal for their sum; the three mCash fields can be
     * hidden as a group.
     */
    static TextView txtVoiceCardProfit, txtDataCardProfit, txtReloadProfit, txtMCashProfit, txtOtherProfit, txtTotal,
            txtReloadPurchsing, txtMCashPurchsing, txtReloadAdjustment, txtMCashAdustment;

    static MaterialCardView cardContianer;
    static ProgressBar progressBar;

    /**
     * Row containers and dividers for the mCash lines, hidden or shown together with the mCash
     * values.
     */
    static LinearLayout layMOne, layMTwo, layMThree;
    static View divider1, divider2, divider3;

    public TMSProfitFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached to the container here because the fragment returns the view and the
        // framework attaches it.
        View view = inflater.inflate(R.layout.fragment_tmsprofit, container, false);

        btnFrom = view.findViewById(R.id.btnTmsFrom3);
        btnTo = view.findViewById(R.id.btnTmsTo3);
        progressBar = view.findViewById(R.id.progressBarBranches);
        spinnerBranches = view.findViewById(R.id.spinnerTmsBranch);

        spin_kit_tms = view.findViewById(R.id.spin_kit_tms4);

        txtVoiceCardProfit = view.findViewById(R.id.txtVoiceCardProfit);
        txtDataCardProfit = view.findViewById(R.id.txtDataCardProfit);
        txtReloadProfit = view.findViewById(R.id.txtReloadProfit);
        txtMCashProfit = view.findViewById(R.id.txtMCashProfit);
        txtOtherProfit = view.findViewById(R.id.txtOtherProfit);
        txtReloadPurchsing = view.findViewById(R.id.txtReloadPurchsing);
        txtMCashPurchsing = view.findViewById(R.id.txtMCashPurchsing);
        txtReloadAdjustment = view.findViewById(R.id.txtReloadAdjustment);
        txtMCashAdustment = view.findViewById(R.id.txtMCashAdustment);
        txtTotal = view.findViewById(R.id.txtTotal);
        cardContianer = view.findViewById(R.id.cardContianer);
        layMOne = view.findViewById(R.id.layMOne);
        layMTwo = view.findViewById(R.id.layMTwo);
        layMThree = view.findViewById(R.id.layMThree);
        divider1 = view.findViewById(R.id.divider58);
        divider2 = view.findViewById(R.id.dividedwfr8);
        divider3 = view.findViewById(R.id.divid2edwr8);


        getActivity().setTitle("TMS Profit");

        // Stored in the static field so later Toasts and the branch adapter use this view's
        // context.
        context = getContext();

        simsProAppEventBus = SimsProAppEventBus.getInstance();
        ezFormats = new EzFormats();
        // The result card stays hidden behind the loading animation until setValues delivers the
        // first profit values.
        cardContianer.setVisibility(View.GONE);
        spin_kit_tms.setVisibility(View.VISIBLE);


        // Both date buttons open the picker only when no request is running; otherwise they show a
        // wait message.
        btnFrom.setOnClickListener(v -> {

            if (!isLoading) {
                getDate("from");
            } else {
                Toast.makeText(context, "Please wait..", Toast.LENGTH_SHORT).show();
            }

        });

        btnTo.setOnClickListener(v -> {

            if (!isLoading) {
                getDate("to");
            } else {
                Toast.makeText(context, "Please wait..", Toast.LENGTH_SHORT).show();
            }

        });

        // The range defaults to day 01 of the current month through today. The button texts are
        // the query's date state, because callForData reads them back, so they must stay in the
        // format the profit request expects.
        btnFrom.setText("01/" + EzFormats.month_year_only_tms.format(new Date()));
        btnTo.setText(EzFormats.date_tms.format(new Date()));


        spinnerBranches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first selection comes from setting the adapter in loadBranches and loads
                // "All" for the default dates; later ones are the user's.
                clickList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The branch list is fetched once per created view; the profit query starts once it has
        // filled the spinner, and again on each date or branch the user picks.
        new GetTMSBranches(getContext(), "TMS_CAPITAL").new Task().execute();

        return view;
    }

    /**
     * Runs for each branch selection, the first one made by loadBranches included.
     */
    public void clickList() {
        // When a request is still running, the selection change is not queried; the spinner keeps
        // the new item and the next query will use it.
        if (!isLoading) {
            callForData();
        } else {
            Toast.makeText(context, "Please wait..", Toast.LENGTH_SHORT).show();
        }
    }

    public void getDate(String from) {
        // The "from" argument carries either "from" or "to", which tells onDateSelectTmsEvent
        // which button to update.
        datePickerFragment = new DatePickerFragment();
        Bundle pickerBundle = new Bundle();
        pickerBundle.putString("from", from);
        datePickerFragment.setArguments(pickerBundle);
        datePickerFragment.show(getFragmentManager(), null);
    }

    @Subscribe
    public void onDateSelectTmsEvent(DateSelectTmsEvent dateSelectTmsEvent) {
        // Any FROM value other than "from" (case ignored) is treated as the end date.
        if (dateSelectTmsEvent.FROM.equalsIgnoreCase("from")) {
            btnFrom.setText(dateSelectTmsEvent.DATE);
        } else {
            btnTo.setText(dateSelectTmsEvent.DATE);
        }

        // Unlike the button and spinner handlers, this path does not check isLoading, so a picked
        // date always starts a new query.
        callForData();
    }


    private void callForData() {

        // Blocks further input and swaps the card for the loading animation until setValues runs.
        isLoading = true;
        spin_kit_tms.setVisibility(View.VISIBLE);
        cardContianer.setVisibility(View.GONE);

        // The selected item is one of BRANCHES_LIST, so "All" or a branch name is sent; "All" too
        // when the branch list could not load.
        String branch = spinnerBranches.getSelectedItem() == null ? "All" : spinnerBranches.getSelectedItem().toString().trim();

        // Sends the trimmed button texts as the range, so whatever the buttons show is what gets
        // queried.
        new GetTMSProfit(context,
                btnFrom.getText().toString().trim(),
                btnTo.getText().toString().trim(),
                branch
        ).new Task().execute();
    }

    /**
     * The card is made visible before the status checks. When the status is not "ok" or the object
     * is empty, the widgets keep the text they held before.
     */
    public static void setValues(JSONObject object, String valueStatus) {

        isLoading = false;
        spin_kit_tms.setVisibility(View.GONE);
        cardContianer.setVisibility(View.VISIBLE);

        // Each component stays 0.0 when its key is absent or its text fails to parse. It is then
        // shown as zero and adds nothing to the total.
        double voiceCardProfit = 0.0;
        double dataCardProfit = 0.0;
        double reloadProfit = 0.0;
        double mcashProfit = 0.0;
        double otherProfit = 0.0;
        double reloadPurchasingProfit = 0.0;
        double mcashPurchasingProfit = 0.0;
        double reloadAdjustment = 0.0;
        double mcashAdjustment = 0.0;

        // mCash rows are shown only when all three mCash values are present
        boolean isMCashExist = true;

        // Any status other than "ok" (case ignored) is itself shown as the Toast message.
        if (valueStatus.equalsIgnoreCase("ok")) {

            if (object.length() > 0) {

                // A key that is present but unparsable still counts as present, so it leaves
                // isMCashExist true while the value stays 0.0.
                if (object.has("mcash_adjustment")) {
                    try {
                        mcashAdjustment = Double.parseDouble(object.getString("mcash_adjustment").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    isMCashExist = false;
                }
                if (object.has("tot_profit_voice_card")) {
                    try {
                        voiceCardProfit = Double.parseDouble(object.getString("tot_profit_voice_card").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (object.has("tot_profit_mcash")) {
                    try {
                        mcashProfit = Double.parseDouble(object.getString("tot_profit_mcash").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    isMCashExist = false;
                }
                if (object.has("reload_purchasing_profit")) {
                    try {
                        reloadPurchasingProfit = Double.parseDouble(object.getString("reload_purchasing_profit").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (object.has("tot_profit_other")) {
                    try {
                        otherProfit = Double.parseDouble(object.getString("tot_profit_other").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (object.has("mcash_purchasing_profit")) {
                    try {
                        mcashPurchasingProfit = Double.parseDouble(object.getString("mcash_purchasing_profit").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    isMCashExist = false;
                }
                if (object.has("tot_profit_data_card")) {
                    try {
                        dataCardProfit = Double.parseDouble(object.getString("tot_profit_data_card").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (object.has("tot_profit_reload")) {
                    try {
                        reloadProfit = Double.parseDouble(object.getString("tot_profit_reload").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (object.has("reload_adjustment")) {
                    try {
                        reloadAdjustment = Double.parseDouble(object.getString("reload_adjustment").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // All nine values are written even when the mCash group is about to be hidden.
                txtVoiceCardProfit.setText(EzFormats.DF_TWO_DECIMAL_COMMA.format(voiceCardProfit));
                txtDataCardProfit.setText(EzFormats.DF_TWO_DECIMAL_COMMA.format(dataCardProfit));
                txtReloadProfit.setText(EzFormats.DF_TWO_DECIMAL_COMMA.format(reloadProfit));
                txtOtherProfit.setText(EzFormats.DF_TWO_DECIMAL_COMMA.format(otherProfit));
                txtReloadPurchsing.setText(EzFormats.DF_TWO_DECIMAL_COMMA.format(reloadPurchasingProfit));
                txtReloadAdjustment.setText(EzFormats.DF_TWO_DECIMAL_COMMA.format(reloadAdjustment));
                txtMCashProfit.setText(EzFormats.DF_TWO_DECIMAL_COMMA.format(mcashProfit));
                txtMCashAdustment.setText(EzFormats.DF_TWO_DECIMAL_COMMA.format(mcashAdjustment));
                txtMCashPurchsing.setText(EzFormats.DF_TWO_DECIMAL_COMMA.format(mcashPurchasingProfit));


                // One missing key is enough to hide the group. For example, with tot_profit_mcash
                // and mcash_adjustment present but no mcash_purchasing_profit, all three mCash
                // rows are hidden.
                if (!isMCashExist) {
                    txtMCashAdustment.setVisibility(View.GONE);
                    txtMCashProfit.setVisibility(View.GONE);
                    txtMCashPurchsing.setVisibility(View.GONE);

                    layMOne.setVisibility(View.GONE);
                    layMTwo.setVisibility(View.GONE);
                    layMThree.setVisibility(View.GONE);

                    divider1.setVisibility(View.GONE);
                    divider2.setVisibility(View.GONE);
                    divider3.setVisibility(View.GONE);

                } else {

                    txtMCashAdustment.setVisibility(View.VISIBLE);
                    txtMCashProfit.setVisibility(View.VISIBLE);
                    txtMCashPurchsing.setVisibility(View.VISIBLE);

                    layMOne.setVisibility(View.VISIBLE);
                    layMTwo.setVisibility(View.VISIBLE);
                    layMThree.setVisibility(View.VISIBLE);

                    divider1.setVisibility(View.VISIBLE);
                    divider2.setVisibility(View.VISIBLE);
                    divider3.setVisibility(View.VISIBLE);

                }

                // The sum always includes the mCash values, even when their rows are hidden. For
                // example, voice 100.5, data 20 and mCash 10, with every other value 0.0, give
                // 130.5 before formatting, while only 120.5 is visible in the rows.
                txtTotal.setText(EzFormats.DF_TWO_DECIMAL_COMMA.format(
                        reloadAdjustment
                                + mcashAdjustment
                                + mcashPurchasingProfit
                                + reloadPurchasingProfit
                                + otherProfit
                                + mcashProfit
                                + reloadProfit
                                + dataCardProfit
                                + voiceCardProfit
                ));

            } else {
                Toast.makeText(context, "No values to show.", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(context, valueStatus, Toast.LENGTH_SHORT).show();
        }
    }


    public static void loadBranches(JSONArray branches, String branchesStatus) {

        Log.d(TAG, "loadBranches: " + branches);

        if (branchesStatus.equalsIgnoreCase("ok")) {

            // A new list replaces the old one, so repeated loads do not duplicate names.
            BRANCHES_LIST = new ArrayList<>();

            BRANCHES_LIST.add("All");

            // If reading an element throws, the names read before it stay in the list and the
            // adapter is still set.
            try {
                for (int x = 0; x < branches.length(); x++) {
                    BRANCHES_LIST.add(branches.getString(x));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            BRANCHES_ADAPTER = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, BRANCHES_LIST);
            BRANCHES_ADAPTER.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Setting the adapter selects "All" at index 0; that selection is what drives the
            // first profit query through clickList.
            spinnerBranches.setAdapter(BRANCHES_ADAPTER);

        } else {
            // After a failed load the spinner has no adapter, so callForData finds no selected
            // item and sends "All".
            Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show();
        }

        // Cleared on both success and failure, so the date buttons work even without a branch
        // list.
        isLoading = false;
        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means date events are only handled while
        // the fragment is started.
        simsProAppEventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onStart, so each start registers once and each stop
        // removes it.
        simsProAppEventBus.unregister(this);
    }


}

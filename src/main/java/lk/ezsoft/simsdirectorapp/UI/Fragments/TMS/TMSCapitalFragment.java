/*
 * Shows the TMS capital breakdown: bank balance, branch and BDE stock values, cash outside, cash
 * in hand with BDEs and at the office, and customer outstanding, plus their total. onCreateView
 * binds the views and calls callForData, which shows the spinner, puts placeholder text in several
 * fields and starts GetTMSCapital. The static setValues fills the fields from a string map. The
 * views and context are static so that static method can reach them.
 */
package lk.ezsoft.simsdirectorapp.UI.Fragments.TMS;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.ybq.android.spinkit.SpinKitView;

import java.util.HashMap;

import lk.ezsoft.simsdirectorapp.R;
import lk.ezsoft.simsdirectorapp.Tasks.GetTMSCapital;
import lk.ezsoft.simsdirectorapp.Utils.EzFormats;

public class TMSCapitalFragment extends Fragment {
    public static final String TAG = TMSCapitalFragment.class.getSimpleName();

    static boolean isLoading = true;
    static TextView txtBankBalance, txtBranchStockValue,
            txtBDEStockValue, txtCashInHandBDE,
            txtCashInHandOffice, txtCustomerOutstanding,
            txtTotal, txtOutside;
    static SpinKitView spinKitView;
    static EzFormats ezFormats;
    static Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tmscapital, container, false);

        txtBankBalance = v.findViewById(R.id.txtBankBalance);
        txtBranchStockValue = v.findViewById(R.id.txtBranchStockValue);
        txtBDEStockValue = v.findViewById(R.id.txtBDEStockValue);
        txtCashInHandBDE = v.findViewById(R.id.txtCashInHandBDE);
        txtCashInHandOffice = v.findViewById(R.id.txtCashInHandOffice);
        txtCustomerOutstanding = v.findViewById(R.id.txtCustomerOutstanding);
        txtTotal = v.findViewById(R.id.txtTotal);
        txtOutside = v.findViewById(R.id.txtOutside);
        spinKitView = v.findViewById(R.id.spin_kit_tms3);
        getActivity().setTitle("TMS Capital");
        context = getContext();
        ezFormats = new EzFormats();
        callForData();


        return v;
    }


    /**
     * The fields set to "Loading." here keep that text if setValues later gets a non-"ok" status.
     */
    public void callForData() {
        isLoading = true;
        txtBankBalance.setText("Loading.");
        txtBranchStockValue.setText("Loading.");
        txtBDEStockValue.setText("Loading.");
        txtCashInHandBDE.setText("Loading.");
        txtTotal.setText("Loading.");
        txtOutside.setText("Loading.");
        spinKitView.setVisibility(View.VISIBLE);
        GetTMSCapital getTMSCapital = new GetTMSCapital(getContext());
        getTMSCapital.new Task().execute();
    }


    /**
     * The spinner is hidden whatever the status. On a non-"ok" status, the status string itself is
     * shown as a toast and no field changes. On "ok", each figure falls back to 0 if its key is
     * missing, its value is null, or it does not parse. For example, "1,250.00" throws
     * NumberFormatException because of the comma, so it is shown as 0.00.
     */
    public static void setValues(HashMap<String, String> hashMap, String status) {
        spinKitView.setVisibility(View.GONE);
        if (status.equalsIgnoreCase("ok")) {
            double tot_value_bde, tot_bank_bal, tot_value_branch, tot_out_side, tot_in_hand, tot_in_office, tot_customer_out_st;
            if (hashMap.containsKey("tot_value_bde")) {
                try {
                    tot_value_bde = Double.parseDouble(hashMap.get("tot_value_bde"));
                } catch (Exception e) {
                    e.printStackTrace();
                    tot_value_bde = 00.00;
                }
            } else {
                tot_value_bde = 00.00;
            }

            if (hashMap.containsKey("tot_bank_bal")) {
                try {
                    tot_bank_bal = Double.parseDouble(hashMap.get("tot_bank_bal"));
                } catch (Exception e) {
                    e.printStackTrace();
                    tot_bank_bal = 00.00;
                }
            } else {
                tot_bank_bal = 00.00;
            }

            if (hashMap.containsKey("tot_value_branch")) {
                try {
                    tot_value_branch = Double.parseDouble(hashMap.get("tot_value_branch"));
                } catch (Exception e) {
                    e.printStackTrace();
                    tot_value_branch = 00.00;
                }
            } else {
                tot_value_branch = 00.00;
            }

            // The map key here is "tot_out_side_cash", not "tot_out_side" like the variable.
            if (hashMap.containsKey("tot_out_side_cash")) {
                try {
                    tot_out_side = Double.parseDouble(hashMap.get("tot_out_side_cash"));
                } catch (Exception e) {
                    e.printStackTrace();
                    tot_out_side = 00.00;
                }
            } else {
                tot_out_side = 00.00;
            }

            if (hashMap.containsKey("tot_cash_in_hand")) {
                try {
                    tot_in_hand = Double.parseDouble(hashMap.get("tot_cash_in_hand"));
                } catch (Exception e) {
                    e.printStackTrace();
                    tot_in_hand = 00.00;
                }
            } else {
                tot_in_hand = 00.00;
            }

            if (hashMap.containsKey("tot_cash_in_office")) {
                try {
                    tot_in_office = Double.parseDouble(hashMap.get("tot_cash_in_office"));
                } catch (Exception e) {
                    e.printStackTrace();
                    tot_in_office = 00.00;
                }
            } else {
                tot_in_office = 00.00;
            }

            if (hashMap.containsKey("tot_customer_out_st")) {
                try {
                    tot_customer_out_st = Double.parseDouble(hashMap.get("tot_customer_out_st"));
                } catch (Exception e) {
                    e.printStackTrace();
                    tot_customer_out_st = 00.00;
                }
            } else {
                tot_customer_out_st = 00.00;
            }


            // The values are formatted with the shared static DF_TWO_DECIMAL_COMMA, not through
            // the ezFormats instance.
            txtBankBalance.setText(EzFormats.DF_TWO_DECIMAL_COMMA.format(tot_bank_bal));
            txtBDEStockValue.setText(EzFormats.DF_TWO_DECIMAL_COMMA.format(tot_value_bde));
            txtBranchStockValue.setText(EzFormats.DF_TWO_DECIMAL_COMMA.format(tot_value_branch));
            txtOutside.setText(EzFormats.DF_TWO_DECIMAL_COMMA.format(tot_out_side));
            txtCashInHandBDE.setText(EzFormats.DF_TWO_DECIMAL_COMMA.format(tot_in_hand));
            txtCashInHandOffice.setText(EzFormats.DF_TWO_DECIMAL_COMMA.format(tot_in_office));
            txtCustomerOutstanding.setText(EzFormats.DF_TWO_DECIMAL_COMMA.format(tot_customer_out_st));
            // The total adds all seven values after defaulting, so a missing or bad figure counts
            // as zero. For example, a bank balance of 1000 and a BDE stock value of 250.5 with
            // everything else absent give 1250.5 before formatting.
            txtTotal.setText(EzFormats.DF_TWO_DECIMAL_COMMA.format(tot_bank_bal + tot_value_bde
                    + tot_value_branch + tot_out_side + tot_in_hand + tot_in_office + tot_customer_out_st));

        } else {
            Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Shows one card per cash-in-hand record, with the BDE's name, number and branch, the cash held
 * and the pending amount. The adapter edits the caller's list in removeItem and restoreItem, and
 * each is followed by its single-row notice.
 */
package lk.ezsoft.simsdirectorapp.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lk.ezsoft.simsdirectorapp.Models.TMSCashInHandModel;
import lk.ezsoft.simsdirectorapp.R;

public class TmsCashInHandRA extends RecyclerView.Adapter<TmsCashInHandRA.TmsCashInHandVH> {

    private List<TMSCashInHandModel> items;
    private final Context context;

    public TmsCashInHandRA(List<TMSCashInHandModel> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public TmsCashInHandVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_tms_cashinhand, parent, false);

        return new TmsCashInHandVH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull TmsCashInHandVH holder, int position) {
        holder.set(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty view instead of a crash.
        return items == null ? 0 : items.size();
    }

    public void removeItem(int position) {
        // position must be an existing row, or List.remove throws before the notice.
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void restoreItem(TMSCashInHandModel model, int position) {
        // position may run from 0 up to the list's size, where the size appends at the end.
        items.add(position, model);
        notifyItemInserted(position);
    }

    public class TmsCashInHandVH extends RecyclerView.ViewHolder {

        TextView txtBDE, txtBDENumber, txtCashInHand, txtPending;

        public TmsCashInHandVH(View iv) {
            super(iv);

            txtBDE = iv.findViewById (R.id.txt_card_tms_cashinhad_bde);
            txtBDENumber = iv.findViewById (R.id.txt_card_tms_cashinhad_bde_number);
            txtCashInHand = iv.findViewById (R.id.txt_card_tms_cashinhad_total);
            txtPending = iv.findViewById (R.id.txt_card_tms_cashinhad_pending);
        }

        public void set(TMSCashInHandModel model) {
            txtBDE.setText(model.getBdeName());
            // Joined as text: number "B07" and branch "North" give "B07 @ North", and a null part
            // prints as "null".
            txtBDENumber.setText(model.getBdeNumber() + " @ " + model.getBdeBranch());
            // Amounts are shown exactly as the model's strings, with no number formatting here.
            txtCashInHand.setText(model.getCashInHand());
            txtPending.setText(model.getPending());
        }
    }
}

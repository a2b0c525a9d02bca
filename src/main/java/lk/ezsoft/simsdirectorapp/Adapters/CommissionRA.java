/*
 * Shows one card per CommissionModel with its number count, its rupee total and a readable label.
 * set turns each raw commission key into a label by case-insensitive tests in a fixed order.
 * removeItem and restoreItem edit the caller's list object directly and notify the RecyclerView of
 * the single changed row.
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

import lk.ezsoft.simsdirectorapp.Models.CommissionModel;
import lk.ezsoft.simsdirectorapp.R;

public class CommissionRA extends RecyclerView.Adapter<CommissionRA.CommissionVH> {

    private List<CommissionModel> items;
    private final Context context;

    public CommissionRA(List<CommissionModel> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public CommissionVH onCreateViewHolder( ViewGroup p, int vType) {
        View v = LayoutInflater.from(p.getContext()).inflate(R.layout.recycler_card_commission, p, false);
        return new CommissionVH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CommissionVH h, int p) {
        CommissionModel m = items.get(p);
        h.set(m);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class CommissionVH extends RecyclerView.ViewHolder {

        TextView txtNoCount, txtTotal, txtCardName;

        public CommissionVH(@NonNull View itemView) {
            super(itemView);

            txtCardName  = itemView.findViewById(R.id.txtCardCommisName);
            txtNoCount   = itemView.findViewById(R.id.txtCardCommisNumberCount);
            txtTotal     = itemView.findViewById(R.id.txtCardCommisTotal);
        }

        public void set(CommissionModel m) {
            // For a count of 5 and a total of 1500 the card reads "5 numbers" and "Total Rs.
            // 1500"; the values are concatenated as they come, with no formatting.
            txtNoCount.setText(m.getNumberCount()+" numbers");
            txtTotal.setText("Total Rs. "+m.getTotal());
            // A key that matches none of the cases below is shown as the raw name itself. getName
            // must not return null, since each test calls equalsIgnoreCase on it.
            String name = m.getName();

            // Matching ignores case, so "BBADVANCE" and "bbAdvance" both give "BB Advance", and
            // the first test that matches wins.
            if(m.getName().equalsIgnoreCase("bbadvance")) {
                name = "BB Advance";
            } else if(m.getName().equalsIgnoreCase("rcvdB4")) {
                name = "Rcvd Before-5 Days";
            }
            else if(m.getName().equalsIgnoreCase("bbcommission")) {
                name = "BB Commission";
            }
            else if(m.getName().equalsIgnoreCase("crpmi")) {
                name = "CRPMI";
            }
            else if(m.getName().equalsIgnoreCase("rcvdAfter")) {
                name = "Rcvd After-5 Days";
            }
            else if(m.getName().equalsIgnoreCase("bbincentive")) {
                name = "BB Incentive";
            }   else if(m.getName().equalsIgnoreCase("bbsub")) {
                name = "BB Sub";
            }
            else if(m.getName().equalsIgnoreCase("bbclawback")) {
                name = "BB Clawback";
            } else if(m.getName().equalsIgnoreCase("posadvance")) {
                name = "POS Advance";
            }
            else if(m.getName().equalsIgnoreCase("posafter")) {
                name = "POS After-Months";
            }
            else if(m.getName().equalsIgnoreCase("posclawback")) {
                name = "POS Clawback";
            }

            txtCardName.setText(name);
        }
    }

    /**
     * Same index rules as List.remove(int): position must be 0 to size-1, and the notify follows
     * the change.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * position may run from 0 to size, and inserting at size appends to the caller's list.
     */
    public void restoreItem(CommissionModel item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }
}

/*
 * Shows one dashboard card per DashBoardModel, with a label for its raw key and its count. set
 * maps each key to a label by case-insensitive tests in a fixed order, recolours the count for a
 * few keys, and writes the count. removeItem and restoreItem edit the caller's list object and
 * notify the RecyclerView of the single changed row.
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

import lk.ezsoft.simsdirectorapp.Models.DashBoardModel;
import lk.ezsoft.simsdirectorapp.R;

public class DashboardRA extends RecyclerView.Adapter<DashboardRA.DashboardVH> {

    private List<DashBoardModel> items;
    /**
     * Used in set to resolve colour resources for the count.
     */
    private final Context context;

    public DashboardRA(List<DashBoardModel> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public DashboardVH onCreateViewHolder( ViewGroup p, int vType) {
        View v = LayoutInflater.from(p.getContext()).inflate(R.layout.recycler_card_dashboard, p, false);
        return new DashboardVH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull DashboardVH h, int p) {
        DashBoardModel m = items.get(p);
        h.set(m);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class DashboardVH extends RecyclerView.ViewHolder {

        TextView txtCount, txtName;

        public DashboardVH(@NonNull View itemView) {
            super(itemView);

            txtCount   = itemView.findViewById(R.id.txtDashCardCount);
            txtName    = itemView.findViewById(R.id.txtDashCardName);
        }

        public void set(DashBoardModel m) {
            // Starts empty, so a key that matches no case below leaves the label blank instead of
            // showing the raw key.
            String name = "";
            // The layout's colour, for keys that set none of their own below.
            txtCount.setTextColor(context.getResources().getColor(R.color.textPrimary));

            // Holders are recycled, so the colour reset above must run before this chain;
            // otherwise a card reused from an "activation" row would keep that colour for "sold".
            // getName must be non-null, and the first matching key wins.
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
            else if(m.getName().equalsIgnoreCase("actCom")) {
                name = "Activation Commission";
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
            else if(m.getName().equalsIgnoreCase("modified")) {
                name = "Modifications";
            }
            else if(m.getName().equalsIgnoreCase("activation")) {
                name = "Activations";
                // Only four keys recolour the count: "activation", "target", "rejected" and
                // "commission". All the others keep the textPrimary colour set before the chain.
                txtCount.setTextColor(context.getResources().getColor(R.color.primaryLightColor));
            }
            else if(m.getName().equalsIgnoreCase("target")) {
                name = "Target";
                txtCount.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            }
            else if(m.getName().equalsIgnoreCase("sold")) {
                name = "Sold Count";
            }
            else if(m.getName().equalsIgnoreCase("issued")) {
                name = "Issued Count";
            }
            else if(m.getName().equalsIgnoreCase("flag")) {
                // The commission keys give the same labels as in CommissionRA. The count keys and
                // "actCom" appear only in this adapter.
                name = "Flagging's";
            }
            else if(m.getName().equalsIgnoreCase("rejected")) {
                name = "Rejections";
                txtCount.setTextColor(context.getResources().getColor(R.color.red2));
            }
            else if(m.getName().equalsIgnoreCase("commission")) {
                name = "Prepaid Commission";
                txtCount.setTextColor(context.getResources().getColor(R.color.indigo));
            }
            else if(m.getName().equalsIgnoreCase("freelancer")) {
                name = "Freelancer Commission";
            }
            else if(m.getName().equalsIgnoreCase("fc")) {
                name = "First Calls";
            }
            else if(m.getName().equalsIgnoreCase("completed")) {
                name = "Completed";
            }

            txtName.setText(name);
            txtCount.setText(m.getCount());
        }
    }

    /**
     * position must be 0 to size-1, as with List.remove(int). The removal comes before
     * notifyItemRemoved so the RecyclerView reads the new size.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * position runs from 0 to size, where size appends, and the model goes back into the caller's
     * own list.
     */
    public void restoreItem(DashBoardModel item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }
}

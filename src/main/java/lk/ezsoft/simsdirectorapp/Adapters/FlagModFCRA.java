/*
 * Shows one card per FlagModFCModel in the dashboard card layout, with a readable label and the
 * value. set picks the label and a "%" suffix from the raw key. removeItem and restoreItem edit
 * the caller's list object and notify the RecyclerView of the changed row.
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

import lk.ezsoft.simsdirectorapp.Models.FlagModFCModel;
import lk.ezsoft.simsdirectorapp.R;

public class FlagModFCRA extends RecyclerView.Adapter<FlagModFCRA.FlagModFCVH> {

    private List<FlagModFCModel> items;
    private final Context context;

    public FlagModFCRA(List<FlagModFCModel> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public FlagModFCVH onCreateViewHolder( ViewGroup p, int vType) {
        View v = LayoutInflater.from(p.getContext()).inflate(R.layout.recycler_card_dashboard, p, false);
        return new FlagModFCVH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull FlagModFCVH h, int p) {
        FlagModFCModel m = items.get(p);
        h.set(m);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class FlagModFCVH extends RecyclerView.ViewHolder {

        TextView txtCount, txtName;

        public FlagModFCVH(@NonNull View itemView) {
            super(itemView);

            txtCount   = itemView.findViewById(R.id.txtDashCardCount);
            txtName    = itemView.findViewById(R.id.txtDashCardName);
        }

        public void set(FlagModFCModel m) {
            String name = m.getName();
            // Only the four ratio keys keep "%": "flagRatio", "modRatio", "fcRatio" and
            // "completedRatio". Every other matched key and the final else clear it, so 12.5 under
            // "flagRatio" reads "12.5%", while 30 under "flag" reads "30".
            String type = "%";

            // The tests ignore case and need a non-null name; an unknown key keeps its raw name as
            // the label.
            if(m.getName().equalsIgnoreCase("flagRatio")) {
                name = "Flag Ratio";
            } else if(m.getName().equalsIgnoreCase("flag")) {
                name = "Flagging";
                type = "";
            } else if(m.getName().equalsIgnoreCase("mod")) {
                name = "Modifications";
                type = "";
            } else if(m.getName().equalsIgnoreCase("modRatio")) {
                name = "Modification Ratio";
            } else if(m.getName().equalsIgnoreCase("activation")) {
                name = "Activations";
                type = "";
            } else if(m.getName().equalsIgnoreCase("fc")) {
                name = "First Calls";
                type = "";
            } else if(m.getName().equalsIgnoreCase("fcRatio")) {
                name = "First Calls Ratio";
            } else if(m.getName().equalsIgnoreCase("completedCount")) {
                name = "Completed Count";
                type = "";
            } else if(m.getName().equalsIgnoreCase("completedRatio")) {
                name = "Completed Ratio";
            } else {
                type = "";
            }

            txtName.setText(name);
            txtCount.setText(m.getValue()+type);
        }
    }

    /**
     * position must be 0 to size-1. The list changes before the notify so the RecyclerView sees
     * the new count.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * position may run from 0 to size, and size appends.
     */
    public void restoreItem(FlagModFCModel item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }
}

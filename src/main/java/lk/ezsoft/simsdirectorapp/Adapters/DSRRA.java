/*
 * Shows DSRModel cards with a row number, the name and a check icon for the selected entry, and
 * narrows them by name through getFilter. items holds the full list and mFilteredList holds the
 * rows on screen. Binding, counting and the remove and restore calls all index into mFilteredList
 * and keep items in step. The selected entry comes from the static SELECTED_DSR of the fragment
 * named by from, so that value must be set before rows are bound.
 */
package lk.ezsoft.simsdirectorapp.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import lk.ezsoft.simsdirectorapp.Models.DSRModel;
import lk.ezsoft.simsdirectorapp.R;
import lk.ezsoft.simsdirectorapp.UI.Fragments.AchievementSummaryFragment;
import lk.ezsoft.simsdirectorapp.UI.Fragments.FlagModFCFragment;

public class DSRRA extends RecyclerView.Adapter<DSRRA.DSRVH> implements Filterable {

    private List<DSRModel> items;
    private final Context context;
    /**
     * Must be non-null, because set calls equalsIgnoreCase on it. It is compared with
     * "FlagModFCFragment" and "AchievementSummaryFragment", and any other value leaves selection
     * to the model's own flag.
     */
    private String from;
    List<DSRModel> mFilteredList;

    public DSRRA(List<DSRModel> items, Context context, String from) {
        this.items = items;
        // Both fields start as the same list object; a filter gives the shown rows their own list.
        this.mFilteredList = items;
        this.context = context;
        this.from = from;
    }

    @NonNull
    @Override
    public DSRVH onCreateViewHolder( ViewGroup p, int vType) {
        View v = LayoutInflater.from(p.getContext()).inflate(R.layout.recycler_card_dsr, p, false);
        return new DSRVH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull DSRVH h, int p) {
        DSRModel m = mFilteredList.get(p);
        h.set(m);
        // Numbers are 1-based positions in the shown list, so they restart after filtering: a
        // filter that leaves three rows labels them 1, 2 and 3 whatever their place in items.
        h.txtCount.setText((p+1)+"");
    }

    @Override
    public int getItemCount() {
        return mFilteredList == null ? 0 : mFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The match is a case-insensitive substring search on the name. An empty query
                // restores the full list object. This runs on a worker thread, so the shown list
                // changes only in publishResults.
                String charString = charSequence.toString().toLowerCase();
                List<DSRModel> shown;

                if (charString.isEmpty()) {
                    shown = items;
                } else {
                    List<DSRModel> filteredList = new ArrayList<>();
                    for (DSRModel item : items) {
                        if (item.getName().toLowerCase().contains(charString)) {
                            filteredList.add(item);
                        }
                    }

                    shown = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The unchecked cast holds because performFiltering stores only a List<DSRModel>.
                // Every row is rebound because the set of rows may differ entirely.
                mFilteredList = (List<DSRModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class DSRVH extends RecyclerView.ViewHolder {

        TextView txtCount, txtName;
        ImageView imgSelected;

        public DSRVH(@NonNull View itemView) {
            super(itemView);

            txtName    = itemView.findViewById(R.id.dsrCardName);
            txtCount   = itemView.findViewById(R.id.txtCount);
            imgSelected = itemView.findViewById(R.id.imgDSRSelected);
        }

        public void set(DSRModel m) {
            // The model is stored as the card's tag, so code that holds the view can reach it.
            itemView.setTag(m);
            txtName.setText(m.getName());

            if(from.equalsIgnoreCase("FlagModFCFragment")) {
                // Keys are compared ignoring case. Matching only sets the model's flag to true and
                // nothing here clears it, so the icon below follows whatever the model already
                // holds.
                if(FlagModFCFragment.SELECTED_DSR != null && FlagModFCFragment.SELECTED_DSR.getKey().equalsIgnoreCase(m.getKey())) {
                    m.setSelected(true);
                }
            } else if(from.equalsIgnoreCase("AchievementSummaryFragment")) {
                if(AchievementSummaryFragment.SELECTED_DSR != null && AchievementSummaryFragment.SELECTED_DSR.getKey().equalsIgnoreCase(m.getKey())) {
                    m.setSelected(true);
                }
            }

            if(m.isSelected()) {
                imgSelected.setVisibility(View.VISIBLE);
            } else {
                imgSelected.setVisibility(View.GONE);
            }
        }
    }

    public void removeItem(int position) {
        // position is a shown row's; the full list loses the same entry.
        items.remove(mFilteredList.get(position));
        // With no filter active both fields are the same list object. The removal above already
        // covers the shown rows, and a second remove would drop a different entry.
        if (mFilteredList != items) {
            mFilteredList.remove(position);
        }
        notifyItemRemoved(position);
    }

    public void restoreItem(DSRModel item, int position) {
        // Back at the shown row, and in the full list before the entry shown there now.
        int at = position < mFilteredList.size() ? items.indexOf(mFilteredList.get(position)) : items.size();
        if (mFilteredList != items) {
            mFilteredList.add(position, item);
        }
        items.add(at, item);
        notifyItemInserted(position);
    }
}

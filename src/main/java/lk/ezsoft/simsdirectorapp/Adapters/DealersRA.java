/*
 * Lists dealers from plain strings of the form "key#name", each numbered and searchable. set
 * splits each string, keeping the key as the card's tag and showing the name. getFilter narrows
 * the shown list, and the remove and restore calls keep the full list and the shown list in step.
 * It inflates the same card layout as the DSR list but hides that layout's check icon.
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

import lk.ezsoft.simsdirectorapp.R;

public class DealersRA extends RecyclerView.Adapter<DealersRA.DealersVH> implements Filterable {

    private List<String> items;
    private final Context context;
    /**
     * The same object as items until a non-empty filter publishes a new list; every row index
     * refers to this list.
     */
    List<String> mFilteredList;

    public DealersRA(List<String> items, Context context) {
        this.items = items;
        this.mFilteredList = items;
        this.context = context;
    }

    @NonNull
    @Override
    public DealersVH onCreateViewHolder(ViewGroup p, int vType) {
        View v = LayoutInflater.from(p.getContext()).inflate(R.layout.recycler_card_dsr, p, false);
        return new DealersVH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull DealersVH h, int p) {
        String m = mFilteredList.get(p);
        h.set(m);
        // The shared card layout has a selection icon, and it is hidden on each bind so dealer
        // rows never show it.
        h.imgSelected.setVisibility(View.GONE);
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
                // The filter matches on the whole raw string, so the key part before "#" can match
                // as well as the name. This runs on a worker thread, so the shown list changes
                // only in publishResults.
                String charString = charSequence.toString().toLowerCase();
                List<String> shown;

                if (charString.isEmpty()) {
                    shown = items;
                } else {
                    List<String> filteredList = new ArrayList<>();
                    for (String item : items) {
                        if (item.toLowerCase().contains(charString)) {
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
                // The cast holds because performFiltering stores only List<String> values, and
                // every row is rebound because the set of rows may change entirely.
                mFilteredList = (List<String>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class DealersVH extends RecyclerView.ViewHolder {

        TextView txtName, txtCount;
        ImageView imgSelected;

        public DealersVH(@NonNull View itemView) {
            super(itemView);

            txtName     = itemView.findViewById(R.id.dsrCardName);
            txtCount    = itemView.findViewById(R.id.txtCount);
            imgSelected = itemView.findViewById(R.id.imgDSRSelected);
        }

        public void set(String m) {
            // A string with no "#" gets neither a tag nor a name written here. For "12 # Main
            // Store" the split gives "12 " and " Main Store", so the tag is "12" and the card
            // reads "Main Store"; with more "#" only the first two parts are used.
            if(m.contains("#")) {
                itemView.setTag(m.split("#")[0].trim());
                txtName.setText(m.split("#")[1].trim());
            }
        }
    }

    public void removeItem(int position) {
        // position is a shown row's; the full list loses the same entry.
        items.remove(mFilteredList.get(position));
        if (mFilteredList != items) {
            mFilteredList.remove(position);
        }
        notifyItemRemoved(position);
    }

    public void restoreItem(String item, int position) {
        // Back at the shown row, and in the full list before the entry shown there now.
        int at = position < mFilteredList.size() ? items.indexOf(mFilteredList.get(position)) : items.size();
        if (mFilteredList != items) {
            mFilteredList.add(position, item);
        }
        items.add(at, item);
        notifyItemInserted(position);
    }
}

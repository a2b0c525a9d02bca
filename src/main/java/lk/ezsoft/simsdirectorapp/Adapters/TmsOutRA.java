/*
 * Shows a list of TmsOutstanding records as cards in a RecyclerView, one card per element, filling
 * four text views with branch_bde, stock value, balance and outstanding. The adapter keeps the
 * caller's list itself rather than a copy, so removeItem and restoreItem change that same list and
 * then tell the RecyclerView which row changed.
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

import lk.ezsoft.simsdirectorapp.Models.TmsOutstanding;
import lk.ezsoft.simsdirectorapp.R;

public class TmsOutRA extends RecyclerView.Adapter<TmsOutRA.TmsOutVH> {

  private List<TmsOutstanding> items;
  private final Context context;

  public TmsOutRA(Context context, List<TmsOutstanding> items) {
    this.items = items;
    this.context = context;
  }

  @NonNull @Override public TmsOutVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Passing parent with attachToRoot false gives the card the parent's layout params and leaves
    // attaching it to the RecyclerView.
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.card_tms_outstanding, parent, false);
    return new TmsOutVH(v);
  }

  @Override public void onBindViewHolder(@NonNull TmsOutVH holder, int position) {
    holder.set(items.get(position));
  }

  @Override public int getItemCount() {
    // A null list counts as empty, so the view shows no rows.
    if(items == null) return 0;
    return items.size();
  }

  /**
   * position must be 0 to size minus 1; calling restoreItem with the removed item and the same
   * index puts the row back.
   */
  public void removeItem(final int position) {
    items.remove(position);
    notifyItemRemoved(position);
  }

  public void restoreItem(TmsOutstanding item, int position) {
    items.add(position, item);
    notifyItemInserted(position);
  }

  public class TmsOutVH extends RecyclerView.ViewHolder {
      TextView txtTitle, txtStock, txtBalanace, txtOutstanding;

      public TmsOutVH(View itemView){
          super(itemView);
          txtTitle = itemView.findViewById(R.id.txt_card_tms_out_title);
          txtStock = itemView.findViewById(R.id.txt_card_tms_out_tstock);
          txtBalanace = itemView.findViewById(R.id.txt_card_tms_out_balance);
          txtOutstanding = itemView.findViewById(R.id.txt_card_tms_out_out);
      }

      public void set(TmsOutstanding item){
        // branch_bde must not be null, since contains is called on it; each # becomes a space, so
        // A#B shows as A B.
        if(item.getBranch_bde().contains("#")){
          txtTitle.setText(item.getBranch_bde().replaceAll("#", " "));
        }else txtTitle.setText(item.getBranch_bde());
          txtStock.setText(item.getStockvalue());
          txtBalanace.setText(item.getBalance());
          txtOutstanding.setText(item.getOutstanding());
      }

  }
}

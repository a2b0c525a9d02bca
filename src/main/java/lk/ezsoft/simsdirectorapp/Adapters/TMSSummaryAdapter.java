/*
 * Renders two-column summary rows, where each model carries a list of numbered cells whose text
 * may hold HTML and line breaks. The holder writes column 1 into the left text view and column 2
 * into the right. The text of column 1 decides the colour of both cells. removeItem and
 * restoreItem edit the caller's list directly and then send a single-row notice.
 */
package lk.ezsoft.simsdirectorapp.Adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lk.ezsoft.simsdirectorapp.Models.TmsSummaryColumnModel;
import lk.ezsoft.simsdirectorapp.Models.TmsSummaryRowModel;
import lk.ezsoft.simsdirectorapp.R;

public class TMSSummaryAdapter extends RecyclerView.Adapter<TMSSummaryAdapter.TMSSummaryVH> {

    private List<TmsSummaryRowModel> items;
    private final Context context;
    private int colCount;

    public TMSSummaryAdapter(List<TmsSummaryRowModel> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public TMSSummaryVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_tms_summary, parent, false);

        return new TMSSummaryVH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull TMSSummaryVH holder, int position) {
        holder.set(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void removeItem(int position) {
        // position must be an existing row, or List.remove throws before any notice is sent.
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void restoreItem(TmsSummaryRowModel model, int position) {
        // position may run from 0 up to the list's size, where the size appends at the end.
        items.add(position, model);
        notifyItemInserted(position);
    }

    public class TMSSummaryVH extends RecyclerView.ViewHolder {

        TextView txt1, txt2;

        public TMSSummaryVH(View iv) {
            super(iv);

            txt1 = iv.findViewById (R.id.card_tms_col1);
            txt2 = iv.findViewById (R.id.card_tms_col2);
        }

        public void set(TmsSummaryRowModel model) {
            List<TmsSummaryColumnModel> tmsSummaryColumnModels = model.getTmsSummaryColumnModels();

            // Cells may arrive in any order. A column number other than 1 or 2 is skipped, and
            // when a number repeats, the last cell wins.
            for (TmsSummaryColumnModel modelCol : tmsSummaryColumnModels) {
                if (modelCol.getCol() == 1) {
                    // The flagged overload exists from API 24 (N); older releases fall back to the
                    // one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Newlines become <br> because HTML rendering folds a plain newline into a
                        // space.
                        txt1.setText (Html.fromHtml (modelCol.getColData().replaceAll("\\n","<br>"), Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        txt1.setText (Html.fromHtml (modelCol.getColData().replaceAll("\\n","<br>")));
                    }

                    // Checked on the raw text and case-sensitive, so "Grand Total" matches but
                    // "TOTAL" does not. Because it colours both cells, the order of the cells does
                    // not change the result.
                    if (modelCol.getColData().contains("Total")) {
                        txt1.setTextColor(context.getResources().getColor(R.color.ez_text_error_fore));
                        txt2.setTextColor(context.getResources().getColor(R.color.ez_text_error_fore));
                    } else {
                        txt1.setTextColor(context.getResources().getColor(R.color.textPrimary));
                        txt2.setTextColor(context.getResources().getColor(R.color.textPrimary));
                    }
                } else if (modelCol.getCol() == 2) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        txt2.setText (Html.fromHtml (modelCol.getColData().replaceAll("\\n","<br>"), Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        txt2.setText (Html.fromHtml (modelCol.getColData().replaceAll("\\n","<br>")));
                    }


                }
            }
        }
    }
}

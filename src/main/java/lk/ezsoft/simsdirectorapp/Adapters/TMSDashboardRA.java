/*
 * Shows dashboard cards, one per model, each with type, target, two achievement values, a
 * percentage and a coloured progress ring. The adapter holds the caller's list itself, so
 * removeItem and restoreItem edit that list and then send the matching single-row notice. Rows
 * whose type reads "total" in any letter case get their own background, and the others get the
 * light one.
 */
package lk.ezsoft.simsdirectorapp.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.List;

import lk.ezsoft.simsdirectorapp.Models.TmsDashboardModel;
import lk.ezsoft.simsdirectorapp.R;

public class TMSDashboardRA extends RecyclerView.Adapter<TMSDashboardRA.DashboardVH> {

    private List<TmsDashboardModel> items;
    private final Context context;
    /**
     * Shown upper-cased in each card's target label; a null value throws when a row is bound.
     */
    private final String TargetType;

    public TMSDashboardRA(List<TmsDashboardModel> items, Context context, String targetType) {
        this.items = items;
        this.context = context;
        TargetType = targetType;
    }

    @NonNull
    @Override
    public DashboardVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_recycler_dashboard, parent, false);

        return new DashboardVH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull DashboardVH holder, int position) {
        holder.set(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty view; removal and restore still need a real list.
        return items == null ? 0 : items.size();
    }

    public void removeItem(int position) {
        // The list shrinks before the notice so the view sees the new count; position must be an
        // existing row.
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void restoreItem(TmsDashboardModel model, int position) {
        // position may run from 0 up to the list's size, where the size appends at the end.
        items.add(position, model);
        notifyItemInserted(position);
    }


    public class DashboardVH extends RecyclerView.ViewHolder {

        TextView txtCardExpandProduct, txtCardExpandTarget,txtCardExpandAchievementFV, txtCardExpandAchievementSV,
                txtCardBDECurrentAchPresent, lblTargetLabel;
        LinearLayout cardDashMainLay;

        CircularProgressBar circularProgressBarCurrentAch;

        public DashboardVH(View iv) {
            super(iv);

            cardDashMainLay = iv.findViewById(R.id.cardDashMainLay);
            txtCardExpandProduct = iv.findViewById (R.id.txtCardExpandProduct);
            txtCardExpandTarget = iv.findViewById (R.id.txtCardExpandTarget);
            txtCardExpandAchievementFV = iv.findViewById (R.id.txtCardExpandAchievementFV);
            txtCardExpandAchievementSV = iv.findViewById (R.id.txtCardExpandAchievementSV);
            txtCardBDECurrentAchPresent = iv.findViewById (R.id.txtCardBDECurrentAchPresent);
            lblTargetLabel = iv.findViewById (R.id.lblTargetLabel);
            circularProgressBarCurrentAch = iv.findViewById (R.id.circularProgressBarCurrentAch);
        }

        public void set(TmsDashboardModel model) {
            txtCardExpandProduct.setText(model.getType());
            txtCardExpandTarget.setText(model.getTarget());
            txtCardExpandAchievementFV.setText(model.getAch_fv());
            txtCardExpandAchievementSV.setText(model.getAch_sv());
            txtCardBDECurrentAchPresent.setText(model.getAch_p() + "%");
            lblTargetLabel.setText("TARGET (" + TargetType.toUpperCase() + ")");

            // Case-insensitive, so "Total" and "TOTAL" both match. Both branches set a colour, so
            // a recycled holder never keeps the other kind's background. A null type throws.
            if (model.getType().equalsIgnoreCase("TOTAL")) {
                cardDashMainLay.setBackgroundColor(context.getResources().getColor(R.color.totalCardLight));
            } else {
                cardDashMainLay.setBackgroundColor(context.getResources().getColor(R.color.light));
            }

            // Whole numbers only: "72.5" or a null percentage fails to parse and leaves 0, which
            // shows an empty red ring.
            int presentAch = 00;

            try {
                presentAch = Integer.parseInt (model.getAch_p());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Bands are 0 to 40 red, 41 to 80 yellow and above 80 green; 80 is yellow and 81
            // green.
            if (presentAch <= 40) {
                circularProgressBarCurrentAch.setProgressBarColor(Color.rgb(255, 66, 56));
            } else if (presentAch <= 80) {
                circularProgressBarCurrentAch.setProgressBarColor(Color.rgb(250, 206, 9));
            } else {
                circularProgressBarCurrentAch.setProgressBarColor(Color.rgb(36, 166, 0));
            }

            // Animates to the parsed value over 1000 ms on every bind.
            circularProgressBarCurrentAch.setProgressWithAnimation(presentAch, 1000L);
        }
    }
}

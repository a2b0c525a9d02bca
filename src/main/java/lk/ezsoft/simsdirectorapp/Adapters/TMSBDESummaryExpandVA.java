/*
 * Shows a list of achievement cards, one per model, each with product, target, achievement,
 * balance and a percentage ring. The adapter keeps the list it is given rather than a copy, so
 * removeItem and restoreItem change the caller's list too. Each of those two methods is followed
 * by a single-row notice, so the list view redraws only that row. Each bind fills one card through
 * the holder's set method, which also parses the percentage to pick the ring's colour and fill.
 */
package lk.ezsoft.simsdirectorapp.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.List;

import lk.ezsoft.simsdirectorapp.Models.TMSBDEAchievementModel;
import lk.ezsoft.simsdirectorapp.R;

public class TMSBDESummaryExpandVA extends RecyclerView.Adapter<TMSBDESummaryExpandVA.TMSBDESummaryExpandVH> {

    private List<TMSBDEAchievementModel> items;
    private final Context context;
    /**
     * Shown in upper case after each product name, as in "<product> (<TYPE>)"; a null value throws
     * when a row is bound.
     */
    private final String TargetType;

    public TMSBDESummaryExpandVA(List<TMSBDEAchievementModel> items, Context context, String targetType) {
        this.items = items;
        this.context = context;
        TargetType = targetType;
    }

    @NonNull
    @Override
    public TMSBDESummaryExpandVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_achievement, parent, false);

        return new TMSBDESummaryExpandVH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull TMSBDESummaryExpandVH holder, int position) {
        holder.set(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty view instead of a crash; the other methods still need a real
        // list.
        return items == null ? 0 : items.size();
    }

    public void removeItem(int position) {
        // The list must shrink before the notice so the view reads the new count; position must be
        // a current row, or List.remove throws.
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void restoreItem(TMSBDEAchievementModel model, int position) {
        // position may run from 0 up to the current size, where the size itself appends at the
        // end.
        items.add(position, model);
        notifyItemInserted(position);
    }

    public class TMSBDESummaryExpandVH extends RecyclerView.ViewHolder {

        TextView txtCardExpandProduct, txtCardExpandTarget,txtCardExpandAchievement, txtCardExpandBalance,
                txtCardBDECurrentAchPresent;

        CircularProgressBar circularProgressBarCurrentAch;

        public TMSBDESummaryExpandVH(View iv) {
            super(iv);

            txtCardExpandProduct = iv.findViewById (R.id.txtCardExpandProduct);
            txtCardExpandTarget = iv.findViewById (R.id.txtCardExpandTarget);
            txtCardExpandAchievement = iv.findViewById (R.id.txtCardExpandAchievement);
            txtCardExpandBalance = iv.findViewById (R.id.txtCardExpandBalance);
            txtCardBDECurrentAchPresent = iv.findViewById (R.id.txtCardBDECurrentAchPresent);
            circularProgressBarCurrentAch = iv.findViewById (R.id.circularProgressBarCurrentAch);
        }

        public void set(TMSBDEAchievementModel model) {
            txtCardExpandProduct.setText(model.getProduct() + " (" + TargetType.toUpperCase() + ")");
            txtCardExpandTarget.setText(model.getTarget());
            txtCardExpandAchievement.setText(model.getAchievement());
            txtCardExpandBalance.setText(model.getBalance());
            txtCardBDECurrentAchPresent.setText(model.getAchievementPresent() + "%");

            // Stays 0 when the percentage is null or not a whole number, such as "72.5", so those
            // rows show an empty red ring.
            int presentAch = 00;

            try {
                presentAch = Integer.parseInt (model.getAchievementPresent());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Bands are 0 to 40 red, 41 to 80 yellow and above 80 green; 80 is yellow, 81 is
            // green, and negative values fall to red.
            if (presentAch <= 40) {
                circularProgressBarCurrentAch.setProgressBarColor(Color.rgb(255, 66, 56));
            } else if (presentAch <= 80) {
                circularProgressBarCurrentAch.setProgressBarColor(Color.rgb(250, 206, 9));
            } else {
                circularProgressBarCurrentAch.setProgressBarColor(Color.rgb(36, 166, 0));
            }

            // Animates the ring to the parsed value over 1000 ms on every bind, including when a
            // holder is recycled for another row.
            circularProgressBarCurrentAch.setProgressWithAnimation(presentAch, 1000L);
        }
    }
}

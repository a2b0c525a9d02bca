/*
 * Shows one card per AchiementModel with its month, target and achievement, plus the
 * achieved-minus-target difference coloured green or red by which is larger. The adapter keeps the
 * caller's list object, not a copy, so removeItem and restoreItem change that same list and then
 * tell the RecyclerView which single row moved.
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

import lk.ezsoft.simsdirectorapp.Models.AchiementModel;
import lk.ezsoft.simsdirectorapp.R;

public class AchievementRA extends RecyclerView.Adapter<AchievementRA.AchievementVH> {

    /**
     * getItemCount reports 0 when this is null, but removeItem and restoreItem need a real list.
     */
    private List<AchiementModel> items;
    /**
     * Used only in set, to look up colour resources.
     */
    private final Context context;

    public AchievementRA(List<AchiementModel> items, Context context) {
        this.items = items;
        this.context = context;
    }


    @NonNull
    @Override
    public AchievementVH onCreateViewHolder( ViewGroup p, int vType) {
        View v = LayoutInflater.from(p.getContext()).inflate(R.layout.recycler_achievement_card, p, false);
        return new AchievementVH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AchievementVH h, int p) {
        AchiementModel model = items.get(p);
        h.set(model);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class AchievementVH extends RecyclerView.ViewHolder {

        TextView txtMonth, txtTarget, txtAchie, txtDiff;

        public AchievementVH(@NonNull View itemView) {
            super(itemView);

            txtMonth     = itemView.findViewById(R.id.txtMonthName);
            txtTarget    = itemView.findViewById(R.id.txtMonthTarget);
            txtAchie     = itemView.findViewById(R.id.txtMonthAchievement);
            txtDiff      = itemView.findViewById(R.id.txtMonthDiff);
        }

        /**
         * If either value does not parse as an int, the difference is left empty in the layout's
         * colours. Target and achievement text are still written below.
         */
        public void set(AchiementModel m) {
            txtMonth.setText(m.getMonth());

            try {
                int target   = Integer.parseInt(m.getTarget());
                int achieved = Integer.parseInt(m.getAchievement());

                // Only a strictly larger achievement goes green, and a tie goes red. For target
                // 100 and achieved 120 the colours are green and the difference reads "20". For
                // achieved 85 they are red with "-15", and for achieved 100 they are red with "0".
                if(target < achieved) {
                    txtAchie.setTextColor(context.getResources().getColor(R.color.green));
                    txtDiff.setTextColor(context.getResources().getColor(R.color.green_dark));
                    txtDiff.setBackgroundColor(context.getResources().getColor(R.color.green_op));
                } else {
                    txtAchie.setTextColor(context.getResources().getColor(R.color.red2));
                    txtDiff.setTextColor(context.getResources().getColor(R.color.red2_dark));
                    txtDiff.setBackgroundColor(context.getResources().getColor(R.color.red2_op));
                }

                txtDiff.setText("" + (achieved - target));
            } catch (Exception e) {
                e.printStackTrace();
                // Every path sets all the colours, because a recycled holder would otherwise keep
                // the green or red of the row it showed before.
                txtAchie.setTextColor(context.getResources().getColor(R.color.textPrimary));
                txtDiff.setTextColor(context.getResources().getColor(R.color.textPrimary));
                txtDiff.setBackground(null);
                txtDiff.setText("");
            }

            txtTarget.setText(m.getTarget());
            txtAchie.setText(m.getAchievement());
        }
    }

    /**
     * As with List.remove(int), position must be 0 to size-1. The removal comes before the notify
     * so the RecyclerView reads the new size.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * position may run from 0 to size, where size appends; larger values make List.add throw.
     */
    public void restoreItem(AchiementModel item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }
}

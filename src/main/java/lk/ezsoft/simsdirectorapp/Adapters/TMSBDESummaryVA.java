/*
 * Lists summary cards, one per BDE row, that a name search can narrow, and lets a card's button
 * ask for a detail dialog through the app event bus. Two lists are kept: items holds every row and
 * mFilteredList holds the rows on screen. They start as the same object and become the same object
 * again whenever the query is empty or "all". Every position the view passes in refers to the
 * shown list, so removeItem and restoreItem map it into the full list. They touch the shown list
 * separately only when it is a distinct object. Binding fills the card, colours two percentage
 * rings and gives "total" rows a background.
 */
package lk.ezsoft.simsdirectorapp.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;

import lk.ezsoft.simsdirectorapp.Events.OpenBDEExpandDialogEvent;
import lk.ezsoft.simsdirectorapp.Events.SimsProAppEventBus;
import lk.ezsoft.simsdirectorapp.Models.BDESummaryModel;
import lk.ezsoft.simsdirectorapp.R;

public class TMSBDESummaryVA extends RecyclerView.Adapter<TMSBDESummaryVA.TMSBDESummaryVH>
        implements Filterable {

    /**
     * Full, unfiltered rows; performFiltering searches only this list.
     */
    private List<BDESummaryModel> items;
    /**
     * Rows on screen; getItemCount and onBindViewHolder read only this list, and after
     * construction it is reassigned only in publishResults.
     */
    private List<BDESummaryModel> mFilteredList;
    private final Context context;
    private final String TargetType;
    /**
     * Passed unchanged into every expand event this adapter posts.
     */
    String month;

    public TMSBDESummaryVA(List<BDESummaryModel> items, Context context, String month, String targetType) {
        this.items = items;
        this.mFilteredList = items;
        this.context = context;
        this.month = month;
        TargetType = targetType;
    }

    @NonNull
    @Override
    public TMSBDESummaryVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_bde_summary, parent, false);
        return new TMSBDESummaryVH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull TMSBDESummaryVH holder, int position) {
        BDESummaryModel model = mFilteredList.get(position);

        holder.set (model);

        // A new listener is set on every bind, so a recycled holder posts the event for the row it
        // now shows, not the one it showed first.
        holder.buttonExpand.setOnClickListener(v -> {
            // The event carries a true flag, the month, the row's getNic value, the first and last
            // name joined by a space, the target type and the row's data type.
            SimsProAppEventBus.getInstance().post(new OpenBDEExpandDialogEvent(true, month, model.getNic(),
                    model.getFname() + " " + model.getLname(),
                    TargetType, model.getData_type()));
        });

    }

    @Override
    public int getItemCount() {
        // Counts only the shown rows, so a query that matches nothing gives an empty list view.
        return mFilteredList == null ? 0 : mFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Lower-casing both the query and each name makes the match case-insensitive. The
                // query is not trimmed, so a query of spaces is not empty and is searched for as
                // text.
                String charString = charSequence.toString().toLowerCase();
                List<BDESummaryModel> shown;
                if (charString.isEmpty() || charString.equalsIgnoreCase("ALL")) {
                    // Returning items itself rather than a copy makes mFilteredList the same
                    // object as items again, which is the case removeItem and restoreItem test
                    // for.
                    shown = items;
                } else {
                    List<BDESummaryModel> filteredList = new ArrayList<>();
                    for (BDESummaryModel value : items) {
                        // Substring match on the joined name: for example, first name "Xan" and
                        // last name "Bol" give "xan bol", which the query "n b" matches because it
                        // spans the space.
                        if ((value.getFname() + " " + value.getLname()).toLowerCase().contains(charString)) {
                            filteredList.add(value);
                        }
                    }
                    shown = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                // This runs on a worker thread; publishResults sets the shown list on the main
                // thread, together with the change notice.
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // values always holds the List<BDESummaryModel> built in performFiltering, so the
                // unchecked cast holds.
                mFilteredList = (List<BDESummaryModel>) filterResults.values;
                // A whole-list notice, because the shown rows can change in any way at once.
                notifyDataSetChanged();
            }
        };
    }

    public void removeItem(int position) {
        // position is a shown row's; the full list loses the same entry.
        items.remove(mFilteredList.get(position));
        // When both fields refer to one list, the removal above has already shortened it, and
        // removing again would drop a second row.
        if (mFilteredList != items) {
            mFilteredList.remove(position);
        }
        notifyItemRemoved(position);
    }

    public void restoreItem(BDESummaryModel model, int position) {
        // Back at the shown row, and in the full list before the entry shown there now.
        int at = position < mFilteredList.size() ? items.indexOf(mFilteredList.get(position)) : items.size();
        // Skipped when both fields are one list, because items.add below then inserts into both.
        if (mFilteredList != items) {
            mFilteredList.add(position, model);
        }
        items.add(at, model);
        notifyItemInserted(position);
    }

    public class TMSBDESummaryVH extends RecyclerView.ViewHolder {

        TextView txtCardBDEName, txtCardBDEIvr, txtCardBdeWorkingDays, txtCardBdeWorkedDays, txtCardBdeTarget,
                txtCardBDECurrentAch, txtCardBDEPredictedAch, txtCardBDECurrentAchPresent, txtCardBDEPredictedAchPresent,
                txtCardBDEBalanceToAch, txtCardBDEBalanceWorkingDays, txtCardBdeBalancePerDay, txtCardBdeAvgSalePerDay,
                lblTargetAchLabel;

        CircularProgressBar circularProgressBarCurrentAch, circularProgressBarPredictedAch;

        /**
         * Public so onBindViewHolder can attach the expand listener.
         */
        public Button buttonExpand;

        public TMSBDESummaryVH(View iv) {
            super(iv);

            txtCardBDEName = iv.findViewById (R.id.txtCardBDEName);
            txtCardBDEIvr = iv.findViewById (R.id.txtCardBDEIvr);
            txtCardBdeWorkingDays = iv.findViewById (R.id.txtCardBdeWorkingDays);
            txtCardBdeWorkedDays = iv.findViewById (R.id.txtCardBdeWorkedDays);
            txtCardBdeTarget = iv.findViewById (R.id.txtCardBdeTarget);
            txtCardBDECurrentAch = iv.findViewById (R.id.txtCardBDECurrentAch);
            txtCardBDEPredictedAch = iv.findViewById (R.id.txtCardBDEPredictedAch);
            txtCardBDECurrentAchPresent = iv.findViewById (R.id.txtCardBDECurrentAchPresent);
            txtCardBDEPredictedAchPresent = iv.findViewById (R.id.txtCardBDEPredictedAchPresent);
            txtCardBDEBalanceToAch = iv.findViewById (R.id.txtCardBDEBalanceToAch);
            txtCardBDEBalanceWorkingDays = iv.findViewById (R.id.txtCardBDEBalanceWorkingDays);
            txtCardBdeBalancePerDay = iv.findViewById (R.id.txtCardBdeBalancePerDay);
            txtCardBdeAvgSalePerDay = iv.findViewById (R.id.txtCardBdeAvgSalePerDay);
            lblTargetAchLabel = iv.findViewById (R.id.lblTargetAchLabel);
            circularProgressBarCurrentAch = iv.findViewById (R.id.circularProgressBarCurrentAch);
            circularProgressBarPredictedAch = iv.findViewById (R.id.circularProgressBarPredictedAch);
            buttonExpand = iv.findViewById (R.id.buttonExpand);
        }

        public void set(BDESummaryModel model) {
            txtCardBDEName.setText(model.getFname() + " " + model.getLname());
            txtCardBDEIvr.setText(model.getNic());
            txtCardBdeWorkingDays.setText(model.getWorking_days());
            txtCardBdeWorkedDays.setText(model.getCurr_worked_days() + " Day(s)");
            txtCardBdeTarget.setText(model.getTot_targets());
            txtCardBDECurrentAch.setText(model.getTot_achiv());
            txtCardBDEPredictedAch.setText(model.getPred_ach());
            txtCardBDECurrentAchPresent.setText(model.getAch_precent() + "%");
            txtCardBDEPredictedAchPresent.setText(model.getPred_ach_precent() + "%");
            txtCardBDEBalanceToAch.setText(model.getBal_ach());
            txtCardBDEBalanceWorkingDays.setText(model.getBal_work_day());
            txtCardBdeBalancePerDay.setText(model.getBal_per_day());
            txtCardBdeAvgSalePerDay.setText(model.getAv_sale());
            // Both halves of the label use the same target type in upper case; a null type throws
            // here.
            lblTargetAchLabel.setText("Target (" + TargetType.toUpperCase() + ") / Achievements (" + TargetType.toUpperCase() + ")");

            // Both values default to 0, and a decimal percentage is cut to its whole part; if the
            // current percentage fails to parse, the predicted one is never parsed and stays 0 as
            // well.
            int presentAch = 00, predictedAch = 00;

            try {
                presentAch = (int) Double.parseDouble (model.getAch_precent());
                predictedAch = (int) Double.parseDouble (model.getPred_ach_precent());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both rings use the same bands: 0 to 40 red, 41 to 80 yellow, above 80 green. For
            // example, "80.9" truncates to 80 and stays yellow.
            if (presentAch <= 40) {
                circularProgressBarCurrentAch.setProgressBarColor(Color.rgb(255, 66, 56));
            } else if (presentAch <= 80) {
                circularProgressBarCurrentAch.setProgressBarColor(Color.rgb(250, 206, 9));
            } else {
                circularProgressBarCurrentAch.setProgressBarColor(Color.rgb(36, 166, 0));
            }

            if (predictedAch <= 40) {
                circularProgressBarPredictedAch.setProgressBarColor(Color.rgb(255, 66, 56));
            } else if (predictedAch <= 80) {
                circularProgressBarPredictedAch.setProgressBarColor(Color.rgb(250, 206, 9));
            } else {
                circularProgressBarPredictedAch.setProgressBarColor(Color.rgb(36, 166, 0));
            }

            // Both rings animate to their values over 1000 ms on every bind.
            circularProgressBarCurrentAch.setProgressWithAnimation(presentAch, 1000L);
            circularProgressBarPredictedAch.setProgressWithAnimation(predictedAch, 1000L);

            // Only "total" rows get a background; others clear it, as a recycled holder may have
            // shown a total row. A null data type throws.
            if (model.getData_type().equals("total")) {
                itemView.setBackgroundColor(context.getResources().getColor(R.color.ez_text_primary_back));
            } else {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}

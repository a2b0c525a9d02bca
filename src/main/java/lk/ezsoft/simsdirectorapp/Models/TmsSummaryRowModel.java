/*
 * A Parcelable holder for one summary row: a column count and a list of TmsSummaryColumnModel
 * cells, so a row can travel in a Bundle or Intent and be rebuilt on the other side. writeToParcel
 * and the Parcel constructor must handle the same fields in the same order, the int first and the
 * typed list second, and CREATOR calls that constructor.
 */
package lk.ezsoft.simsdirectorapp.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TmsSummaryRowModel implements Parcelable {
    private int colCout;
    private ArrayList<TmsSummaryColumnModel> tmsSummaryColumnModels;

    public TmsSummaryRowModel() {
    }

    public int getColCout() {
        return colCout;
    }

    public void setColCout(int colCout) {
        this.colCout = colCout;
    }

    public ArrayList<TmsSummaryColumnModel> getTmsSummaryColumnModels() {
        return tmsSummaryColumnModels;
    }

    /**
     * Copies the given list into a fresh ArrayList, so later changes to the caller's list don't
     * reach this row; a null argument throws NullPointerException.
     */
    public void setTmsSummaryColumnModels(List<TmsSummaryColumnModel> tmsSummaryColumnModels) {
        this.tmsSummaryColumnModels = new ArrayList<>(tmsSummaryColumnModels);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.colCout);
        // A null list is written as a marker that createTypedArrayList reads back as null, so an
        // unset list stays null after the round trip.
        parcel.writeTypedList(this.tmsSummaryColumnModels);

    }

    protected TmsSummaryRowModel(Parcel in) {
        this.colCout = in.readInt();
        this.tmsSummaryColumnModels = in.createTypedArrayList(TmsSummaryColumnModel.CREATOR);
    }

    public static final Creator<TmsSummaryRowModel> CREATOR = new Creator<TmsSummaryRowModel>() {
        @Override
        public TmsSummaryRowModel createFromParcel(Parcel source) {
            return new TmsSummaryRowModel(source);
        }

        @Override
        public TmsSummaryRowModel[] newArray(int size) {
            return new TmsSummaryRowModel[size];
        }
    };

    @Override
    public String toString() {
        return "TmsSummaryRowModel{" +
                "colCout=" + colCout +
                ", tmsSummaryColumnModels=" + tmsSummaryColumnModels +
                '}';
    }
}

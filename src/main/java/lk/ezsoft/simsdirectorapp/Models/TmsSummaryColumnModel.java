/*
 * Pairs an int, col, with a string, colData, and implements Parcelable, writing the int then the
 * string and reading them back in the same order.
 */
package lk.ezsoft.simsdirectorapp.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class TmsSummaryColumnModel implements Parcelable {

    private int col;
    private String colData;

    public TmsSummaryColumnModel(int col, String colData) {
        this.col = col;
        this.colData = colData;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public String getColData() {
        return colData;
    }

    public void setColData(String colData) {
        this.colData = colData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeInt before writeString must match readInt before readString in the Parcel
        // constructor; reading the string first would misread the data.
        parcel.writeInt(col);
        parcel.writeString(colData);
    }

    public static final Creator<TmsSummaryColumnModel> CREATOR = new Creator<TmsSummaryColumnModel>() {
        @Override
        public TmsSummaryColumnModel createFromParcel(Parcel in) {
            return new TmsSummaryColumnModel(in);
        }

        @Override
        public TmsSummaryColumnModel[] newArray(int size) {
            return new TmsSummaryColumnModel[size];
        }
    };

    protected TmsSummaryColumnModel(Parcel in) {
        // An int cannot be null, so col comes back as the number written, so 3 stays 3; colData
        // may come back null.
        col = in.readInt();
        colData = in.readString();
    }
}

/*
 * Holds a name with a number count and a total, all strings set through the constructor or
 * setters, and implements Parcelable so it can be written to and rebuilt from an Android Parcel.
 * The public constructor takes the three values in the same order that writeToParcel writes them
 * and the Parcel constructor reads them.
 */
package lk.ezsoft.simsdirectorapp.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class CommissionModel implements Parcelable{

    private String name,numberCount,total;

    public CommissionModel(String name, String numberCount, String total) {
        this.name = name;
        this.numberCount = numberCount;
        this.total = total;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumberCount() {
        return numberCount;
    }

    public void setNumberCount(String numberCount) {
        this.numberCount = numberCount;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order name, numberCount, total must match the reads in the Parcel constructor.
        parcel.writeString(name);
        parcel.writeString(numberCount);
        parcel.writeString(total);
    }

    public static final Creator<CommissionModel> CREATOR = new Creator<CommissionModel>() {
        @Override
        public CommissionModel createFromParcel(Parcel in) {
            return new CommissionModel(in);
        }

        @Override
        public CommissionModel[] newArray(int size) {
            return new CommissionModel[size];
        }
    };

    protected CommissionModel(Parcel in) {
        name = in.readString();
        numberCount = in.readString();
        total = in.readString();
    }
}

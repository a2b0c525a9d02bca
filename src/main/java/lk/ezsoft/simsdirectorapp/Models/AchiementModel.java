/*
 * Holds a month with its target and achievement, all as strings, and can be written to and rebuilt
 * from an Android Parcel. writeToParcel writes the three fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package lk.ezsoft.simsdirectorapp.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class AchiementModel implements Parcelable{
    private String month,target,achievement;

    public AchiementModel(String month, String target, String achievement) {
        this.month = month;
        this.target = target;
        this.achievement = achievement;

    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getAchievement() {
        return achievement;
    }

    public void setAchievement(String achievement) {
        this.achievement = achievement;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order month, target, achievement must match the reads in the Parcel
        // constructor; swapping two here would swap their values on rebuild.
        parcel.writeString(month);
        parcel.writeString(target);
        parcel.writeString(achievement);
    }

    public static final Creator<AchiementModel> CREATOR = new Creator<AchiementModel>() {
        @Override
        public AchiementModel createFromParcel(Parcel in) {
            return new AchiementModel(in);
        }

        @Override
        public AchiementModel[] newArray(int size) {
            return new AchiementModel[size];
        }
    };

    protected AchiementModel(Parcel in) {
        month = in.readString();
        target = in.readString();
        achievement = in.readString();
    }

}

/*
 * Holds a product with its target, achievement, achievementPresent and balance as strings, filled
 * through setters after the empty constructor, and implements Parcelable for passing between
 * Android components. writeToParcel and the Parcel constructor, reached through CREATOR, handle
 * the five fields in one shared order.
 */
package lk.ezsoft.simsdirectorapp.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class TMSBDEAchievementModel implements Parcelable{
    /**
     * Each field is null until its setter runs or the Parcel constructor fills it; no value is
     * checked or converted.
     */
    private String product,target,achievement,achievementPresent,balance;

    public TMSBDEAchievementModel() {
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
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

    public String getAchievementPresent() {
        return achievementPresent;
    }

    public void setAchievementPresent(String achievementPresent) {
        this.achievementPresent = achievementPresent;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes product, target, achievement, achievementPresent, balance; the Parcel constructor
        // reads in this order, so both must change together.
        parcel.writeString(product);
        parcel.writeString(target);
        parcel.writeString(achievement);
        parcel.writeString(achievementPresent);
        parcel.writeString(balance);
    }

    public static final Creator<TMSBDEAchievementModel> CREATOR = new Creator<TMSBDEAchievementModel>() {
        @Override
        public TMSBDEAchievementModel createFromParcel(Parcel in) {
            return new TMSBDEAchievementModel(in);
        }

        @Override
        public TMSBDEAchievementModel[] newArray(int size) {
            return new TMSBDEAchievementModel[size];
        }
    };

    /**
     * A field written as null reads back as null here.
     */
    protected TMSBDEAchievementModel(Parcel in) {
        product = in.readString();
        target = in.readString();
        achievement = in.readString();
        achievementPresent = in.readString();
        balance = in.readString();
    }
}

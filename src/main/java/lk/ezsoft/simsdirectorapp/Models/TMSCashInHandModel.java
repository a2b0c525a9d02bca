/*
 * Holds bdeName, bdeNumber, bdeBranch, cashInHand and pending as strings, set after the empty
 * constructor, and implements Parcelable. writeToParcel writes the five fields, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package lk.ezsoft.simsdirectorapp.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class TMSCashInHandModel implements Parcelable{
    private String bdeName,bdeNumber,bdeBranch,cashInHand,pending;

    public TMSCashInHandModel() {
    }

    public String getBdeName() {
        return bdeName;
    }

    public void setBdeName(String bdeName) {
        this.bdeName = bdeName;
    }

    public String getBdeNumber() {
        return bdeNumber;
    }

    public void setBdeNumber(String bdeNumber) {
        this.bdeNumber = bdeNumber;
    }

    public String getBdeBranch() {
        return bdeBranch;
    }

    public void setBdeBranch(String bdeBranch) {
        this.bdeBranch = bdeBranch;
    }

    public String getCashInHand() {
        return cashInHand;
    }

    public void setCashInHand(String cashInHand) {
        this.cashInHand = cashInHand;
    }

    public String getPending() {
        return pending;
    }

    public void setPending(String pending) {
        this.pending = pending;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The Parcel stores values by position, not by name, so this order must match the reads in
        // the Parcel constructor; otherwise bdeNumber, for example, would land in bdeName.
        parcel.writeString(bdeName);
        parcel.writeString(bdeNumber);
        parcel.writeString(bdeBranch);
        parcel.writeString(cashInHand);
        parcel.writeString(pending);
    }

    public static final Creator<TMSCashInHandModel> CREATOR = new Creator<TMSCashInHandModel>() {
        @Override
        public TMSCashInHandModel createFromParcel(Parcel in) {
            return new TMSCashInHandModel(in);
        }

        // newArray returns an array of the given size with every slot null.
        @Override
        public TMSCashInHandModel[] newArray(int size) {
            return new TMSCashInHandModel[size];
        }
    };

    protected TMSCashInHandModel(Parcel in) {
        bdeName = in.readString();
        bdeNumber = in.readString();
        bdeBranch = in.readString();
        cashInHand = in.readString();
        pending = in.readString();
    }
}

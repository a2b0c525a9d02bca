/*
 * Holds a branch_bde label with outstanding, stock value and balance amounts as strings. It is the
 * record TmsOutRA shows on each card, and it implements Parcelable, writing and reading the four
 * fields in one fixed order.
 */
package lk.ezsoft.simsdirectorapp.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class TmsOutstanding implements Parcelable {

    /**
     * branch_bde must be set before a card shows it, because the adapter calls contains on it; any
     * # in it is shown as a space.
     */
    private String branch_bde, outstanding, stockvalue, balance;

    public TmsOutstanding(){}

    public String getBranch_bde() {
        return branch_bde;
    }

    public void setBranch_bde(String branch_bde) {
        this.branch_bde = branch_bde;
    }

    public String getOutstanding() {
        return outstanding;
    }

    public void setOutstanding(String outstanding) {
        this.outstanding = outstanding;
    }

    public String getStockvalue() {
        return stockvalue;
    }

    public void setStockvalue(String stockvalue) {
        this.stockvalue = stockvalue;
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
        // The write order here matches the read order in the Parcel constructor.
        parcel.writeString(branch_bde);
        parcel.writeString(outstanding);
        parcel.writeString(stockvalue);
        parcel.writeString(balance);
    }

    public static final Creator<TmsOutstanding> CREATOR = new Creator<TmsOutstanding>() {
        @Override
        public TmsOutstanding createFromParcel(Parcel in) {
            return new TmsOutstanding(in);
        }

        @Override
        public TmsOutstanding[] newArray(int size) {
            return new TmsOutstanding[size];
        }
    };

    protected TmsOutstanding(Parcel in) {
        branch_bde = in.readString();
        outstanding = in.readString();
        stockvalue = in.readString();
        balance = in.readString();
    }
}

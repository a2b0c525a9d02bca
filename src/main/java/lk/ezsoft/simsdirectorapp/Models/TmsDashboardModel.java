/*
 * Holds a target, three achievement values (ach_fv, ach_sv, ach_p) and a type, all strings, and
 * implements Parcelable so the record can be written to a Parcel and rebuilt through CREATOR.
 */
package lk.ezsoft.simsdirectorapp.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class TmsDashboardModel implements Parcelable {

    /**
     * Every field is null until a setter or the Parcel constructor assigns it.
     */
    private String target, ach_fv, ach_sv, ach_p, type;

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getAch_fv() {
        return ach_fv;
    }

    public void setAch_fv(String ach_fv) {
        this.ach_fv = ach_fv;
    }

    public String getAch_sv() {
        return ach_sv;
    }

    public void setAch_sv(String ach_sv) {
        this.ach_sv = ach_sv;
    }

    public String getAch_p() {
        return ach_p;
    }

    public void setAch_p(String ach_p) {
        this.ach_p = ach_p;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The five writes must stay in the same order as the reads in the Parcel constructor.
        parcel.writeString(target);
        parcel.writeString(ach_fv);
        parcel.writeString(ach_sv);
        parcel.writeString(ach_p);
        parcel.writeString(type);
    }

    public static final Creator<TmsDashboardModel> CREATOR = new Creator<TmsDashboardModel>() {
        @Override
        public TmsDashboardModel createFromParcel(Parcel in) {
            return new TmsDashboardModel(in);
        }

        @Override
        public TmsDashboardModel[] newArray(int size) {
            return new TmsDashboardModel[size];
        }
    };

    protected TmsDashboardModel(Parcel in) {
        target = in.readString();
        ach_fv = in.readString();
        ach_sv = in.readString();
        ach_p = in.readString();
        type = in.readString();
    }

    /**
     * Declared explicitly because the Parcel constructor removes Java's implicit no-argument
     * constructor; this one lets an instance be built empty and filled with the setters.
     */
    public TmsDashboardModel() {}
}

/*
 * Carries one BDE summary row as sixteen strings, covering names, area, working days, targets,
 * achievement, predictions and balances, filled through setters after the no-argument constructor.
 * It implements Parcelable: writeToParcel writes the sixteen fields in declaration order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that order, so a copy can pass
 * between Android components. toString lists every field with its name.
 */
package lk.ezsoft.simsdirectorapp.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class BDESummaryModel implements Parcelable {

    /**
     * Every field is a String and stays null until its setter runs or the Parcel constructor fills
     * it.
     */
    private String nic,fname,lname,area,working_days,curr_worked_days,
            tot_targets,tot_achiv,ach_precent,pred_ach,pred_ach_precent,
            bal_ach,bal_work_day,bal_per_day,av_sale,data_type;

    /**
     * Empty constructor for building an instance field by field with the setters; nothing here
     * sets a default.
     */
    public BDESummaryModel() {}


    public String getNic() {
        return nic;
    }

    public void setNic(String nic) {
        this.nic = nic;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getWorking_days() {
        return working_days;
    }

    public void setWorking_days(String working_days) {
        this.working_days = working_days;
    }

    public String getCurr_worked_days() {
        return curr_worked_days;
    }

    public void setCurr_worked_days(String curr_worked_days) {
        this.curr_worked_days = curr_worked_days;
    }

    public String getTot_targets() {
        return tot_targets;
    }

    public void setTot_targets(String tot_targets) {
        this.tot_targets = tot_targets;
    }

    public String getTot_achiv() {
        return tot_achiv;
    }

    public void setTot_achiv(String tot_achiv) {
        this.tot_achiv = tot_achiv;
    }

    public String getAch_precent() {
        return ach_precent;
    }

    public void setAch_precent(String ach_precent) {
        this.ach_precent = ach_precent;
    }

    public String getPred_ach() {
        return pred_ach;
    }

    public void setPred_ach(String pred_ach) {
        this.pred_ach = pred_ach;
    }

    public String getPred_ach_precent() {
        return pred_ach_precent;
    }

    public void setPred_ach_precent(String pred_ach_precent) {
        this.pred_ach_precent = pred_ach_precent;
    }

    public String getBal_ach() {
        return bal_ach;
    }

    public void setBal_ach(String bal_ach) {
        this.bal_ach = bal_ach;
    }

    public String getBal_work_day() {
        return bal_work_day;
    }

    public void setBal_work_day(String bal_work_day) {
        this.bal_work_day = bal_work_day;
    }

    public String getBal_per_day() {
        return bal_per_day;
    }

    public void setBal_per_day(String bal_per_day) {
        this.bal_per_day = bal_per_day;
    }

    public String getAv_sale() {
        return av_sale;
    }

    public void setAv_sale(String av_sale) {
        this.av_sale = av_sale;
    }

    public String getData_type() {
        return data_type;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    /**
     * Returns 0 because the Parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Sixteen writes in a fixed order. The Parcel constructor below reads the same sixteen in
        // this order, so adding, removing or reordering a field means changing both places, or
        // values land in the wrong fields.
        parcel.writeString(nic);
        parcel.writeString(fname);
        parcel.writeString(lname);
        parcel.writeString(area);
        parcel.writeString(working_days);
        parcel.writeString(curr_worked_days);
        parcel.writeString(tot_targets);
        parcel.writeString(tot_achiv);
        parcel.writeString(ach_precent);
        parcel.writeString(pred_ach);
        parcel.writeString(pred_ach_precent);
        parcel.writeString(bal_ach);
        parcel.writeString(bal_work_day);
        parcel.writeString(bal_per_day);
        parcel.writeString(av_sale);
        parcel.writeString(data_type);
    }

    /**
     * CREATOR is the static field the Parcelable contract looks up to rebuild instances; newArray
     * only allocates an array of nulls of the given size.
     */
    public static final Creator<BDESummaryModel> CREATOR = new Creator<BDESummaryModel>() {
        @Override
        public BDESummaryModel createFromParcel(Parcel in) {
            return new BDESummaryModel(in);
        }

        @Override
        public BDESummaryModel[] newArray(int size) {
            return new BDESummaryModel[size];
        }
    };

    /**
     * Reads strings back in the exact order writeToParcel wrote them; a null written by
     * writeString comes back as null.
     */
    protected BDESummaryModel(Parcel in) {
        nic = in.readString();
        fname = in.readString();
        lname = in.readString();
        area = in.readString();
        working_days = in.readString();
        curr_worked_days = in.readString();
        tot_targets = in.readString();
        tot_achiv = in.readString();
        ach_precent = in.readString();
        pred_ach = in.readString();
        pred_ach_precent = in.readString();
        bal_ach = in.readString();
        bal_work_day = in.readString();
        bal_per_day = in.readString();
        av_sale = in.readString();
        data_type = in.readString();
    }

    /**
     * Builds one line naming each field with its value in quotes; a null field prints as null
     * inside the quotes, for example nic='null'.
     */
    @Override
    public String toString() {
        return "BDESummaryModel{" +
                "nic='" + nic + '\'' +
                ", fname='" + fname + '\'' +
                ", lname='" + lname + '\'' +
                ", area='" + area + '\'' +
                ", working_days='" + working_days + '\'' +
                ", curr_worked_days='" + curr_worked_days + '\'' +
                ", tot_targets='" + tot_targets + '\'' +
                ", tot_achiv='" + tot_achiv + '\'' +
                ", ach_precent='" + ach_precent + '\'' +
                ", pred_ach='" + pred_ach + '\'' +
                ", pred_ach_precent='" + pred_ach_precent + '\'' +
                ", bal_ach='" + bal_ach + '\'' +
                ", bal_work_day='" + bal_work_day + '\'' +
                ", bal_per_day='" + bal_per_day + '\'' +
                ", av_sale='" + av_sale + '\'' +
                ", data_type='" + data_type + '\'' +
                '}';
    }
}

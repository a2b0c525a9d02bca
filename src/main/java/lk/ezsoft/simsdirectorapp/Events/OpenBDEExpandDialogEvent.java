/*
 * Event bundling an open flag with five strings: month, BDE NIC and name, target type and data
 * type. All are public and set together by the constructor, which replaces the empty-string
 * defaults with whatever the caller passes, null included.
 */
package lk.ezsoft.simsdirectorapp.Events;

public class OpenBDEExpandDialogEvent {

    public boolean OPEN = false;
    public String sel_month = "";
    public String sel_bde_nic = "";
    public String sel_bde_name = "";
    public String TargetType = "";
    public String data_type = "";

    public OpenBDEExpandDialogEvent(boolean open, String sel_month, String sel_bde_nic, String sel_bde_name, String targetType, String data_type) {
        OPEN = open;
        this.sel_month = sel_month;
        this.sel_bde_nic = sel_bde_nic;
        this.sel_bde_name = sel_bde_name;
        this.TargetType = targetType;
        this.data_type = data_type;
    }
}

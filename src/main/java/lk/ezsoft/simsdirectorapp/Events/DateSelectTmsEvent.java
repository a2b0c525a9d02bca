/*
 * Event pairing a DATE string with a FROM string, both set in the constructor.
 */
package lk.ezsoft.simsdirectorapp.Events;

public class DateSelectTmsEvent {

    public String DATE = "";
    public String FROM = "";

    public DateSelectTmsEvent(String date, String from){
        this.FROM = from;
        this.DATE = date;
    }
}

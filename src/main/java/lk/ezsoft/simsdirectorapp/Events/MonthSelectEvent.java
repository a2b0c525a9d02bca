/*
 * Immutable event pairing a MONTH string with a FROM string; both fields are final and set once.
 */
package lk.ezsoft.simsdirectorapp.Events;

public class MonthSelectEvent {

    public final String MONTH;
    public final String FROM;

    public MonthSelectEvent(String month, String from){
        this.MONTH = month;
        this.FROM = from;
    }
}

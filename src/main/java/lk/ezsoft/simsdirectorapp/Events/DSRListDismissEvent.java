/*
 * Event holding one public boolean, DISMISS, copied from the constructor argument.
 */
package lk.ezsoft.simsdirectorapp.Events;

public class DSRListDismissEvent {

    public boolean DISMISS = false;

    public DSRListDismissEvent(boolean DISMISS){
        this.DISMISS = DISMISS;
    }

}

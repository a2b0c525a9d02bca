/*
 * Event holding one public boolean, LOAD, taken from the constructor argument.
 */
package lk.ezsoft.simsdirectorapp.Events;

public class LoadChartEvent {
    public boolean LOAD = false;

    public LoadChartEvent(boolean load) {
        LOAD = load;
    }
}

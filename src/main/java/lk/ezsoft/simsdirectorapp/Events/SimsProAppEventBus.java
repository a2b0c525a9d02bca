/*
 * One EventBus subclass instance is built when the class loads and handed out by getInstance; the
 * private constructor stops code outside the class from creating more.
 */
package lk.ezsoft.simsdirectorapp.Events;

import org.greenrobot.eventbus.EventBus;

public class SimsProAppEventBus extends EventBus {
    private static final SimsProAppEventBus ourInstance = new SimsProAppEventBus();

    public static SimsProAppEventBus getInstance() {
        return ourInstance;
    }

    private SimsProAppEventBus() {
        getDefault();
    }
}

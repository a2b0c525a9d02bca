/*
 * Event holding one public boolean, LOADED, set from the constructor argument.
 */
package lk.ezsoft.simsdirectorapp.Events;

public class BranchLoaded {

    public boolean LOADED = false;

    public BranchLoaded(boolean load){
        LOADED = load;
    }
}

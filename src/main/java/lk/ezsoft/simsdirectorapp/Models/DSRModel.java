package lk.ezsoft.simsdirectorapp.Models;

/**
 * One DSR in the pick list: display name, the user id sent as the key, whether it is the picked
 * one, and the list position and branch it was picked from.
 */
public class DSRModel {

    private String name, key, branch;
    private boolean selected;
    private int position;

    /**
     * branch is not a constructor argument, so getBranch returns null until setBranch is called.
     */
    public DSRModel(String name, String key, boolean selected, int position) {
        this.name = name;
        this.key = key;
        this.selected = selected;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Changes this entry only; nothing here clears the flag on any other entry in the list.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

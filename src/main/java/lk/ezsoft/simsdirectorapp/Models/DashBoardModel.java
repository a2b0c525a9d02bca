package lk.ezsoft.simsdirectorapp.Models;

/**
 * One summary card: the figure as text, and the card name the server keys it by.
 */
public class DashBoardModel {

    private String count, name;

    /**
     * count is kept as text and never parsed here.
     */
    public DashBoardModel(String count, String name) {
        this.count = count;
        this.name = name;
    }

    public String getCount() {
        return count;
    }

    public String getName() {
        return name;
    }
}

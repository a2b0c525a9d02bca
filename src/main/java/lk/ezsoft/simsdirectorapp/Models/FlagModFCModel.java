package lk.ezsoft.simsdirectorapp.Models;

/**
 * One flag/mod/FC card: the figure's name and its whole-number value.
 */
public class FlagModFCModel {

    private String name;
    private int value;

    /**
     * value is an int, so a figure with a fraction cannot be held here.
     */
    public FlagModFCModel(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}

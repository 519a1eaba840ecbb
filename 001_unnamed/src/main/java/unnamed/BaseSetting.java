package unnamed;

/**
 * Base class for a named, selectable setting whose text is supplied by
 * subclasses.
 */
public abstract class BaseSetting {
    /**
     * The name of the setting.
     */
    private String name;
    /**
     * Indicates if the setting is selected.
     */
    public boolean selected;

    public abstract String getText();

    public abstract void setText(String string);

    /**
     * The default setting is named "FILE" and starts unselected.
     */
    public BaseSetting() {
        this("FILE");
    }

    public BaseSetting(String name) {
        this(name, false);
    }

    public BaseSetting(String name, boolean selected) {
        this.selected = false;
        this.name = name;
        this.selected = selected;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final boolean isSelected() {
        return selected;
    }

    /**
     * Lists and combo boxes showing this object display getText rather than the name.
     */
    public String toString() {
        return getText();
    }
}

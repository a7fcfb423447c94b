/*
 * Holds one selectable option: a name, a normal and a hover icon, a selected index and a column
 * count, on top of its BitFlags. Subclasses refine it through canSelect and the onEnter and
 * onLeave hooks, which do nothing here. The index and column setters return the option so that
 * calls can be chained.
 */
package ads.request;

import ads.render.BitFlags;
import app.format.FormatPart;
import app.property.PropertyBag;
import app.resid.Named;
import strutil.TextUtils;

public abstract class Choice extends BitFlags implements Named {

    private String name;
    private FormatPart icon;
    private FormatPart hoverIcon;
    private int selectedIndex;
    private int columns;

    /**
     * Starts with no selection (-1), two columns and flag 1 set.
     */
    public Choice() {
        this.selectedIndex = -1;
        this.columns = 2;
        set(1);
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final FormatPart getHoverIcon() {
        return this.hoverIcon;
    }

    public final int getColumns() {
        return this.columns;
    }

    public final FormatPart getIcon() {
        return this.icon;
    }

    /**
     * False when the list or this option's name is null; otherwise true when TextUtils finds the
     * name in the list.
     */
    public boolean matchesName(String[] names) {
        if (names == null) {
            return false;
        }

        String name = getName();
        if (name == null) {
            return false;
        }

        return TextUtils.indexOfInArray(names, name) != -1;
    }

    public boolean canSelect(PropertyBag props, int index) {
        return true;
    }

    public void onEnter(GameLevel context) {
    }

    public void onLeave(GameLevel context) {
    }

    public Choice setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        return this;
    }

    public void setHoverIcon(FormatPart hoverIcon) {
        this.hoverIcon = hoverIcon;
    }

    public Choice setColumns(int columns) {
        this.columns = columns;
        return this;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(FormatPart icon) {
        this.icon = icon;
    }

    @Override
    public final String getName() {
        return this.name;
    }
}

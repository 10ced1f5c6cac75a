package com.velbevex.mobile.grid;

/**
 * One grid column: the key its cells are read under, its title, cell kind, width in pixels and
 * visibility. isShownTemp is the visibility while the columns are being edited. Lists of these
 * are stored as JSON, so the field names are part of the saved settings.
 */
public class GridHeaderItem {

    private String key;
    private String value;
    private GridItemViewType type;
    private int width;
    private boolean isShown;
    private boolean isShownTemp;

    public GridHeaderItem(String key, String value, GridItemViewType type, int width, boolean isShown) {
        this.key = key;
        this.value = value;
        this.type = type;
        this.width = width;
        this.isShown = isShown;
        this.isShownTemp = isShown;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public GridItemViewType getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean getIsShown() {
        return isShown;
    }

    public void setIsShown(boolean isShown) {
        this.isShown = isShown;
    }

    public boolean getIsShownTemp() {
        return isShownTemp;
    }

    public void setIsShownTemp(boolean isShownTemp) {
        this.isShownTemp = isShownTemp;
    }
}

package com.velbevex.mobile.models.reports;

/**
 * One checkbox of a report filter: the key sent to the server (a column code or an id), the
 * label shown and whether it is ticked.
 */
public class ReportFilterSelectionItem<T> {

    private T mKey;
    private String mValue;
    private boolean mIsSelected;

    public ReportFilterSelectionItem(T key, String value, boolean isSelected) {
        mKey = key;
        mValue = value;
        mIsSelected = isSelected;
    }

    public T getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }
}

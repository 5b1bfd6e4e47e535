package com.sylavel.xsel.settings;

/**
 * One row of a settings list: a title, a sub title and the current value shown under them.
 */
public class SettingsItem {

    private int id = 0;
    private String title = null;
    private String subTitle = null;
    private String itemValue = null;

    public SettingsItem(int id, String title, String subTitle, String itemValue) {
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.itemValue = itemValue;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }
}

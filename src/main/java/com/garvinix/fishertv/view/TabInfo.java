/*
 * Holds a tab's name, set at construction and never changed.
 */
package com.garvinix.fishertv.view;

public class TabInfo {
    private String tabName;

    public TabInfo(String tabName) {
        this.tabName = tabName;
    }

    public String getTabName() {
        return tabName;
    }
}

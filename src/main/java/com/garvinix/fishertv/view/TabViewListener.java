/*
 * Callback for a tab selection; it receives the view, the position and the TabInfo.
 */
package com.garvinix.fishertv.view;

import android.view.View;

public interface TabViewListener {
    void onSelected(View v, int index, TabInfo tabInfo);
}

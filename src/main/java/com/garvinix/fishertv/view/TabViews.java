/*
 * Builds a row or column of tab views from TabInfo entries inside the activity's tab container and
 * keeps at most one of them styled as selected. The constructor stores its inputs, finds the
 * container and calls buildTabs, which inflates one view per tab, tags it with its index and
 * attaches a click handler. That handler calls the listener, gives the clicked view the selected
 * style and resets the one held in preTab. select reaches the same path by simulating a click.
 */
package com.garvinix.fishertv.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvivan.jjyya.R;

public class TabViews {

    private TabViewListener lsn;

    private LayoutInflater inflater;

    private View[] tabViews;

    private TabInfo[] tabInfos;

    private int selectedResourceid;

    private ViewGroup tabView_container;

    /**
     * The last clicked tab view. It is null until the first click, and clicking it again is
     * ignored.
     */
    private View preTab = null;

    private Boolean isVertical = false;

    // 焦点在时字体的颜色
    private static final int TEXT_COLOR_FOCUS = 0xffffffff;

    // 没有焦点时字体的颜色
    private static final int TEXT_COLOR_NORMAL = 0xff999999;

    /**
     * @param act
     *            包含 tabView 容器的 Activity
     * @param tabs
     *            各个 tab 的信息
     * @param lsn
     *            点击tabView 回调
     * @param isVertical
     *            是否是竖立显示
     * @param selectedResouurceid
     *            选中时的背景资源
     */
    public TabViews(Activity act, TabInfo[] tabs,
                    TabViewListener lsn, Boolean isVertical, int selectedResouurceid) {

        this.tabInfos = tabs;
        this.selectedResourceid =selectedResouurceid;
        this.lsn = lsn;

        inflater = LayoutInflater.from(act);

        tabView_container = (ViewGroup) act.findViewById(R.id.tabView_container);

        // Sized before buildTabs runs so each inflated view can be stored at its own index.
        tabViews = new View[tabs.length];

        this.isVertical = isVertical;
        // Must run last, since buildTabs reads isVertical, inflater, the container and the array
        // set above.
        buildTabs();
    }

    private void buildTabs() {

        int position;
        TabInfo tab;
        View tabView;
        for (position = 0; position < tabInfos.length; position++) {
            tab = tabInfos[position];
            // Passing false for attach keeps the view out of the container until addView at the
            // end of the loop.
            tabView = inflater.inflate(R.layout.tabview, tabView_container, false);
            tabViews[position] = tabView;
            TextView textView = (TextView) tabView.findViewById(R.id.tab_name);

            if (isVertical) { // 竖立显示
                // Limits the width to about one character, so the name wraps one character per
                // line and reads top to bottom.
                textView.setEms(1);
            }
            textView.setText(tab.getTabName());
            textView.setTextColor(TEXT_COLOR_NORMAL);
            // onClick reads this index back to look up the matching TabInfo.
            tabView.setTag(position);
            tabView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A repeat click on the current tab does nothing, so the listener is not
                    // called twice for it.
                    if (v != preTab) {
                        int tagClick = (Integer) v.getTag();
                        lsn.onSelected(v, tagClick, tabInfos[tagClick]);
                        v.setBackgroundResource(selectedResourceid);
                        TextView tv = ((TextView) v.findViewById(R.id.tab_name));
                        tv.setTextColor(TEXT_COLOR_FOCUS);
                        if (preTab != null) {
                            preTab.setBackgroundResource(R.drawable.tab_normal);
                            TextView preTextView = ((TextView) preTab.findViewById(R.id.tab_name));
                            preTextView.setTextColor(TEXT_COLOR_NORMAL);
                        }
                        preTab = v;

                    }
                }
            });
            tabView_container.addView(tabView);
        }
    }

    /**
     * Goes through the click handler so the listener fires. An index outside 0 to length minus 1
     * throws, and selecting the current tab does nothing.
     */
    public void select(int position) {
        tabViews[position].performClick();
    }

}

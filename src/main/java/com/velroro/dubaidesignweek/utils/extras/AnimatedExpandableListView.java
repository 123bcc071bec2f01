/*
 * ExpandableListView whose adapter fades in child rows the first time they are built.
 * ExpandableAdapter makes getChildView final, so subclasses build rows in createChildView, and it
 * assigns child view types per group through the one-argument getChildType. Recycled rows skip the
 * animation, so scrolling back over them does not replay it.
 */
package com.velroro.dubaidesignweek.utils.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose child rows fade in as their group opens.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adapter for this list: subclasses build the child rows in createChildView.
     * Child types 0 and 1 are allowed; a group has one child unless getChildrenCount is overridden.
     */
    public static abstract class ExpandableAdapter extends BaseExpandableListAdapter {

        public abstract View createChildView(int groupPosition, int childPosition, boolean isLastChild,
                                             View convertView, ViewGroup parent);

        /**
         * Override to give a group's children a type; it must return 0 or 1 to stay within the two
         * types that getChildTypeCount reports.
         */
        public int getChildType(int groupPosition) {
            return 0;
        }

        /**
         * Final, so every child of a group shares the group's type and childPosition is ignored.
         */
        @Override
        public final int getChildType(int groupPosition, int childPosition) {
            return getChildType(groupPosition);
        }

        @Override
        public int getChildTypeCount() {
            return 2;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            View view = createChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            // A null convertView means a freshly built row; a recycled row has been on screen
            // before and comes back without fading.
            if (convertView == null) {
                AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                // Fades from fully transparent to opaque over 300 ms.
                fadeIn.setDuration(300);
                view.startAnimation(fadeIn);
            }
            return view;
        }
    }
}

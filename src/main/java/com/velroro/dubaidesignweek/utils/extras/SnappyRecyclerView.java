/*
 * A horizontal RecyclerView that, on fling, scrolls so the first or the last visible child ends up
 * centred. A child counts as centred when its left edge sits half the leftover display width in
 * from the left. Slow flings pick the target from where the children sit; fast flings pick it from
 * the fling direction. Each method casts the layout manager to LinearLayoutManager, so it must be
 * one.
 */
package com.velroro.dubaidesignweek.utils.extras;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SnappyRecyclerView extends RecyclerView {

    public SnappyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);

        if (state == SCROLL_STATE_IDLE) {
            LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
            int itemWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

            int lastVisible = lm.findLastVisibleItemPosition();
            int firstVisible = lm.findFirstVisibleItemPosition();
            View lastViewHolder = lm.findViewByPosition(lastVisible);
            View firstViewHolder = lm.findViewByPosition(firstVisible);

            int lastMargin = (itemWidth - lastViewHolder.getWidth()) / 2;
            int firstMargin = (itemWidth - firstViewHolder.getWidth()) / 2;
            int firstWidth = firstViewHolder.getWidth();
            int lastStart = lastViewHolder.getLeft();
            int firstEnd = firstViewHolder.getRight();

        }
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
        // The offsets below are measured against the full display width, not the view's own width.
        int itemWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        int lastVisible = lm.findLastVisibleItemPosition();
        int firstVisible = lm.findFirstVisibleItemPosition();
        View lastViewHolder = lm.findViewByPosition(lastVisible);
        View firstViewHolder = lm.findViewByPosition(firstVisible);

        // The centred left offset of each child: a display of 1080 and a child of 900 give a
        // margin of 90.
        int lastMargin = (itemWidth - lastViewHolder.getWidth()) / 2;
        int firstMargin = (itemWidth - firstViewHolder.getWidth()) / 2;
        int firstWidth = firstViewHolder.getWidth();
        int lastStart = lastViewHolder.getLeft();
        int firstEnd = firstViewHolder.getRight();

        // deltaToLast is the distance from the last child's left edge to that centered position.
        int deltaToLast = lastStart - lastMargin;
        // The distance the first child must move right to be centred. Width 900, margin 90 and
        // right edge 400 give 590, and scrolling by -590 moves its left edge from -500 to 90.
        int deltaToFirst = firstMargin + firstWidth - firstEnd;

        // Below 1000 px/s, the snap target follows the children's positions rather than the fling
        // direction.
        if (Math.abs(velocityX) < 1000){
            // correct current position

            int halfScreen = itemWidth / 2;
            // && binds tighter than ||. The first child is centred if the last child starts right
            // of the centre, or if the first child still reaches past the centre while velocityX
            // is positive.
            if (lastStart > halfScreen || firstEnd >= halfScreen && velocityX > 0) {
                smoothScrollBy(-deltaToFirst, 0);
            } else {
                smoothScrollBy(deltaToLast, 0);
            }
            // Returning true without calling super replaces the normal fling with the snap scroll.
            return true;
        }else if (velocityX > 0){
            smoothScrollBy(deltaToLast, 0);
            return true;
        }else {
            smoothScrollBy(-deltaToFirst, 0);
            return true;
        }

    }

    /**
     * Returns the adapter position of the first fully visible child, or RecyclerView.NO_POSITION
     * when no child is fully visible.
     */
    public int getFirstVisibleItemPosition() {
        LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();

        return lm.findFirstCompletelyVisibleItemPosition();

    }

}

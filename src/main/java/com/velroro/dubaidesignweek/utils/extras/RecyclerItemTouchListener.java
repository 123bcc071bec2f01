/*
 * Turns taps and long presses on RecyclerView children into ItemClickListener calls that carry the
 * child view and its adapter position. onInterceptTouchEvent feeds events to a GestureDetector,
 * and only a completed single tap makes the detector return true. On that tap, the click is
 * reported and the event consumed. Long presses come from the detector's onLongPress, which finds
 * the child under the press itself.
 */
package com.velroro.dubaidesignweek.utils.extras;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    private final ItemClickListener listener;
    private GestureDetector gestureDetector;

    static public interface ItemClickListener {
        public void onItemClick(View view, int position);

        public void onItemLongClick(View view, int position);
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        // Short-circuit order matters: the detector is fed only when a child lies under the touch
        // and a listener exists, so events over empty space never reach it.
        if (childView != null && this.listener != null && this.gestureDetector.onTouchEvent(e)) {
            // The position can be RecyclerView.NO_POSITION when the child's adapter position is
            // not known.
            this.listener.onItemClick(childView, view.getChildAdapterPosition(childView));
            return true;
        }
        // Returning false leaves scrolling and other touches to the RecyclerView.
        return false;
    }

    public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView, ItemClickListener listener) {
        super();
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {


            // This is the only callback here that returns true, so the detector reports true just
            // for a finished single tap.
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            public void onLongPress(MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && RecyclerItemTouchListener.this.listener != null) {
                    RecyclerItemTouchListener.this.listener.onItemLongClick(childView, recyclerView.getChildAdapterPosition(childView));
                }

            }
        });
    }


}

/*
 * Turns raw RecyclerView touches into item click and long-click callbacks on an ItemClickListener.
 * A GestureDetector, fed from onInterceptTouchEvent, classifies each gesture. A single tap
 * triggers onClick there, while a long press triggers onLongClick from inside the detector's own
 * callback, each with the child view under the touch and its adapter position.
 */
package com.mitabex.naturelivewallpaperhd;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class FlowerTouchListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    private ItemClickListener listener;

    public FlowerTouchListener(Context context, final RecyclerView recyclerView, ItemClickListener itemClickListener) {
        this.listener = itemClickListener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent motionEvent) {
                // A press over empty space, or with no listener set, is dropped without a
                // callback.
                View findChildViewUnder = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (findChildViewUnder != null && listener != null) {
                    listener.onLongClick(findChildViewUnder, recyclerView.getChildPosition(findChildViewUnder));
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                // Returning true makes gestureDetector.onTouchEvent report true for the tap-up
                // event, which is what lets onInterceptTouchEvent fire onClick.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        View findChildViewUnder = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        // The checks short-circuit, so the detector only sees events that land on a child while a
        // listener is set, and onClick fires only when it also calls the event a tap.
        if (!(findChildViewUnder == null || listener == null || !gestureDetector.onTouchEvent(motionEvent))) {
            listener.onClick(findChildViewUnder, recyclerView.getChildPosition(findChildViewUnder));
        }
        // Returning false never takes the gesture away from the RecyclerView, so scrolling and
        // child touches carry on as normal.
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }

    public interface ItemClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}

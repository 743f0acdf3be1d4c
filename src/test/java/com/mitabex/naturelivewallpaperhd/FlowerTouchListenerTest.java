/*
 * Feeds down and up events straight to a FlowerTouchListener on the flowers list of a live
 * SettingsActivity. Each press is held for the time in its third value by advancing the main
 * looper's clock. A short tap on item 1 must report a click, a 600 ms press on item 2 a long
 * click, and a press below the items nothing, while no event is intercepted.
 */
package com.mitabex.naturelivewallpaperhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlowerTouchListenerTest {
    private final List<String> calls = new ArrayList<>();

    @Test
    public void tapClicksLongPressLongClicksAndTouchOutsideNeither() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        RecyclerView list = activity.findViewById(R.id.flowers);
        // The test's own recording listener takes the activity's place here, so calls holds only
        // what this FlowerTouchListener reports.
        FlowerTouchListener listener = new FlowerTouchListener(activity, list, new FlowerTouchListener.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                calls.add("click " + position);
            }

            @Override
            public void onLongClick(View view, int position) {
                calls.add("long " + position);
            }
        });
        // Taps on the second item, a long press on the third, a long press below the items.
        float[][] presses = {{list.getChildAt(1).getLeft() + 10, 10, 0}, {list.getChildAt(2).getLeft() + 10, 10, 600},
                {10, list.getHeight() + 20, 600}};
        for (float[] press : presses) {
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                // Idling the main looper advances SystemClock.uptimeMillis by the hold and runs
                // any callbacks falling due within it, before the up event is made.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(action == MotionEvent.ACTION_UP ? (long) press[2] : 0));
                long time = SystemClock.uptimeMillis();
                assertFalse(listener.onInterceptTouchEvent(list, MotionEvent.obtain(time, time, action, press[0], press[1], 0)));
            }
        }
        assertEquals(List.of("click 1", "long 2"), this.calls);
    }
}

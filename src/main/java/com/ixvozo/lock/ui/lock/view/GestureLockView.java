/*
 * Keeps one gesture per press in points and draws the grid from it: the touched circles are
 * filled, lines join them in order, and a trailing line follows the finger. Point centres and the
 * radius are computed from the current view size on each use, so the grid scales with the layout.
 * Lifting turns the list into the key string, clears it and tells the listener, but only for a
 * non-empty gesture.
 */
package com.ixvozo.lock.ui.lock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of 3 x 3 points numbered 0 to 8 row by row. Pressing and moving joins the points touched
 * with lines; lifting the finger ends the gesture, whose key is the joined points' numbers in
 * order. In guider mode each key is reported to OnGestureKey, otherwise OnGestureFinish tells
 * whether it matches the key set with setKey.
 */
public class GestureLockView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Touched point numbers in touch order, each at most once.
     */
    private final List<Integer> points = new ArrayList<Integer>();
    private float touchX;
    private float touchY;
    private boolean guider;
    /**
     * Stays null until setKey is called, and until then no gesture matches.
     */
    private String key;
    private OnGestureFinishListener listener;

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(6);
    }

    public void setGuider(boolean guider) {
        this.guider = guider;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOnGestureFinishListener(OnGestureFinishListener listener) {
        this.listener = listener;
    }

    /**
     * The column is point % 3 and the row is point / 3; e.g. point 5 on a 300 x 300 view is
     * centred at (250, 150).
     */
    private float centerX(int point) {
        return (point % 3 + 0.5f) * getWidth() / 3;
    }

    private float centerY(int point) {
        return (point / 3 + 0.5f) * getHeight() / 3;
    }

    private float radius() {
        // A ninth of the shorter side, so each circle fits inside its third-wide cell; a 300 px
        // wide view gives a radius of about 33.3.
        return Math.min(getWidth(), getHeight()) / 9f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < 9; i++) {
            // Touched points are filled and the rest outlined, both with the same paint.
            paint.setStyle(points.contains(i) ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(centerX(i), centerY(i), radius(), paint);
        }
        for (int i = 0; i < points.size(); i++) {
            // Each point joins the next, and the last joins the current finger position, so the
            // line follows the finger while it moves.
            boolean last = i == points.size() - 1;
            canvas.drawLine(centerX(points.get(i)), centerY(points.get(i)),
                    last ? touchX : centerX(points.get(i + 1)), last ? touchY : centerY(points.get(i + 1)), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stored first so that onDraw's trailing line uses this event's position.
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Falls through to ACTION_MOVE so the point under the first touch is counted too.
                points.clear();
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < 9; i++) {
                    // Points already joined are skipped, and only circles the finger lands in are
                    // added; a fast swipe from 0 to 2 that never enters circle 1 gives "02".
                    if (!points.contains(i) && Math.hypot(touchX - centerX(i), touchY - centerY(i)) < radius()) {
                        points.add(i);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                StringBuilder gesture = new StringBuilder();
                for (int point : points) {
                    gesture.append(point);
                }
                // Cleared before the listener runs, so the next press starts empty and the redraw
                // below shows no lines.
                points.clear();
                // A tap that touches no point reports nothing.
                if (gesture.length() > 0 && listener != null) {
                    if (guider) {
                        listener.OnGestureKey(gesture.toString());
                    } else {
                        listener.OnGestureFinish(gesture.toString().equals(key));
                    }
                }
                break;
        }
        // Redraws after every event so the circles and the trailing line follow the finger.
        invalidate();
        // Returning true claims the touch so the move and up events arrive here.
        return true;
    }

    /**
     * Each gesture calls only one method: OnGestureKey in guider mode, OnGestureFinish otherwise.
     */
    public interface OnGestureFinishListener {

        void OnGestureKey(String key);

        void OnGestureFinish(boolean success);
    }
}

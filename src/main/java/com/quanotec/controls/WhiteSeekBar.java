/*
 * A SeekBar drawn as a round-capped line with a circular thumb, which can also be scrubbed with
 * D-pad left and right. The first key press reports onStartTrackingTouch and each press moves
 * progress by 1% of max. A single onStopTrackingTouch follows 300 ms after the last key release,
 * so a held or repeated key makes one start/stop pair.
 */
package com.quanotec.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.widget.SeekBar;

public final class WhiteSeekBar extends SeekBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private OnSeekBarChangeListener listener;
    /**
     * True from the first D-pad press until commitSeek runs; this keeps onStartTrackingTouch from
     * repeating.
     */
    private boolean remoteScrubbing;
    private final Runnable commitSeek = new Runnable() {
        @Override public void run() {
            if (!remoteScrubbing) return;
            remoteScrubbing = false;
            if (listener != null) listener.onStopTrackingTouch(WhiteSeekBar.this);
        }
    };

    public WhiteSeekBar(Context context) {
        super(context);
        // No background is set, and onDraw doesn't call super, so only the custom track and thumb
        // appear.
        setBackground(null);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener value) {
        // Kept so the key handlers can report tracking start and stop to the same listener.
        listener = value;
        super.setOnSeekBarChangeListener(value);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isEnabled() && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            // A new press cancels a pending commit, so continued scrubbing stays one gesture.
            removeCallbacks(commitSeek);
            if (!remoteScrubbing) {
                remoteScrubbing = true;
                if (listener != null) listener.onStartTrackingTouch(this);
            }
            // One percent of max, at least 1, clamped to [0, max]: max 5400 steps by 54, max 50
            // steps by 1.
            int step = Math.max(1, getMax() / 100);
            setProgress(Math.max(0, Math.min(getMax(),
                getProgress() + (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? step : -step))));
            invalidate();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            removeCallbacks(commitSeek);
            // Each release restarts the delay, so commitSeek runs only once the keys have been
            // still for 300 ms.
            postDelayed(commitSeek, 300);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A pending commit is dropped and no stop callback is sent after detaching.
        removeCallbacks(commitSeek);
        remoteScrubbing = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        // The thumb radius is 7 dp, capped at a third of the height, and the track is inset by at
        // least radius + 2 so the thumb isn't clipped at the ends. Max of at least 1 avoids
        // dividing by zero; start 16, end 284 and progress 50 of 100 give x = 150.
        float radius = Math.min(7 * density, getHeight() / 3f);
        float start = Math.max((float) getPaddingLeft(), radius + 2);
        float end = Math.max(start, getWidth() - Math.max((float) getPaddingRight(),
            radius + 2));
        float y = getHeight() / 2f;
        float x = start + (end - start) * getProgress() / Math.max(1, getMax());

        paint.setStrokeWidth(3 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The full track is drawn first, then the played part and the thumb in opaque white over
        // it.
        paint.setColor(0xFFAAAAAA);
        canvas.drawLine(start, y, end, y, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawLine(start, y, x, y, paint);
        canvas.drawCircle(x, y, radius, paint);
    }
}

/*
 * Button that swaps its label for a spinning CircularProgressDrawable while loading and reports
 * how loading ended through AnimationEndListener. startLoading saves the current text, disables
 * the button and starts the spinner, and onDraw centres the spinner while loading is true.
 * startSuccessAnimation shows a tick and notifies 300 ms later, stopLoading notifies FAILED at
 * once, and resetButton restores the saved label and enables the button.
 */
package com.velroro.dubaidesignweek.utils.extras;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * Button with three states: its label, a spinner while a request runs (startLoading), and a
 * success tick (startSuccessAnimation) after which the AnimationEndListener is called. The label
 * shown when loading starts is the one resetButton brings back.
 */
public class LoadingButton extends AppCompatButton {

    public enum AnimationType {SUCCESSFUL, FAILED}

    public interface AnimationEndListener {
        void onAnimationEnd(AnimationType animationType);
    }

    private final CircularProgressDrawable spinner;
    private AnimationEndListener animationEndListener;
    /**
     * When true, stopLoading restores the label at once; false by default.
     */
    private boolean resetAfterFailed;
    private boolean loading;
    private CharSequence label;

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        spinner = new CircularProgressDrawable(context);
        spinner.setStyle(CircularProgressDrawable.DEFAULT);
        spinner.setColorSchemeColors(getCurrentTextColor());
        // With this callback the spinner's animation frames invalidate the button, which works
        // only because verifyDrawable accepts the spinner.
        spinner.setCallback(this);
        // Holds the layout's text until startLoading replaces it with the text current at that
        // moment.
        label = getText();
    }

    public void setResetAfterFailed(boolean resetAfterFailed) {
        this.resetAfterFailed = resetAfterFailed;
    }

    public void setAnimationEndListener(AnimationEndListener listener) {
        this.animationEndListener = listener;
    }

    public void startLoading() {
        // Stops a second call from saving the empty text set below as the label, which would lose
        // the real one.
        if (loading) return;
        label = getText();
        loading = true;
        setEnabled(false);
        setText("");
        spinner.start();
    }

    /**
     * Ends a failed request; with resetAfterFailed the label comes back at once.
     */
    public void stopLoading() {
        loading = false;
        spinner.stop();
        // Without resetAfterFailed the button stays disabled with empty text until resetButton is
        // called.
        if (resetAfterFailed) resetButton();
        if (animationEndListener != null) animationEndListener.onAnimationEnd(AnimationType.FAILED);
    }

    public void startSuccessAnimation() {
        loading = false;
        spinner.stop();
        // The button stays disabled after the tick; only resetButton enables it again.
        setText("\u2713");
        // The listener is read when the delayed run fires, so one set during the 300 ms is the one
        // called.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (animationEndListener != null) animationEndListener.onAnimationEnd(AnimationType.SUCCESSFUL);
            }
        }, 300);
    }

    public void resetButton() {
        loading = false;
        spinner.stop();
        setEnabled(true);
        setText(label);
    }

    /**
     * Returning true for the spinner lets its invalidation requests redraw this button; other
     * drawables get the default check.
     */
    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        return who == spinner || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loading) {
            // The spinner is a square half the button's height, centred; e.g. a 200x100 button
            // gives size 50, left 75 and top 25.
            int size = getHeight() / 2;
            int left = (getWidth() - size) / 2;
            int top = (getHeight() - size) / 2;
            spinner.setBounds(left, top, left + size, top + size);
            spinner.draw(canvas);
        }
    }
}

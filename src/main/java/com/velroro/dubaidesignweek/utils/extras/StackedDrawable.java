/*
 * Draws up to four drawables as one tiled image inside this drawable's bounds. One drawable is
 * drawn alone, and two split the width into halves. With three, the first takes the left half and
 * the other two fill the right quarters. Four or more fill the four quarters, and any extra
 * drawables are not drawn. The offsets come from this drawable's width and height, while each
 * child keeps its own bounds.
 */
package com.velroro.dubaidesignweek.utils.extras;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import java.util.List;

public final class StackedDrawable extends Drawable {
    private final List<Drawable> drawables;

    /**
     * Alpha and colour filter are ignored; the children are drawn with whatever alpha and filter
     * they already have.
     */
    public void setAlpha(int alpha) {
    }

    public void setColorFilter(ColorFilter colorFilter) {
    }

    @SuppressLint({"WrongConstant"})
    public int getOpacity() {
        return 0;
    }

    public void draw(Canvas canvas) {
        if (this.drawables.size() == 1) {
            this.drawables.get(0).draw(canvas);
        } else {
            int width = this.getBounds().width();
            int height = this.getBounds().height();
            canvas.save();
            // The outer clip keeps every child within 0..width and 0..height; the final restore
            // undoes it.
            canvas.clipRect(0, 0, width, height);
            if (this.drawables.size() == 2 || this.drawables.size() == 3) {
                canvas.save();
                canvas.clipRect(0, 0, width / 2, height);
                // Shifting by a quarter width shows the middle half of a full-width child in the
                // left half. The child spans -w/4..3w/4, and only 0..w/2 stays visible.
                canvas.translate(-width / 4, 0.0F);
                this.drawables.get(0).draw(canvas);
                canvas.restore();
            }

            if (this.drawables.size() == 2) {
                canvas.save();
                canvas.clipRect(width / 2, 0, width, height);
                canvas.translate(width / 4, 0.0F);
                this.drawables.get(1).draw(canvas);
                canvas.restore();
            } else {
                canvas.save();
                // At half scale, a translation moves half as far on screen. For 200x200 bounds,
                // the second child fills x 100..200, y 0..100, and the next translate by height
                // puts the third at y 100..200.
                canvas.scale(0.5F, 0.5F);
                canvas.translate(width, 0.0F);
                this.drawables.get(1).draw(canvas);
                canvas.translate(0.0F, height);
                this.drawables.get(2).draw(canvas);
                canvas.restore();
            }

            // With four or more drawables, the first child is redrawn in the top-left quarter and
            // the fourth in the bottom-left.
            if (this.drawables.size() >= 4) {
                canvas.save();
                canvas.scale(0.5F, 0.5F);
                this.drawables.get(0).draw(canvas);
                canvas.translate(0.0F, height);
                this.drawables.get(3).draw(canvas);
                canvas.restore();
            }

            canvas.restore();
        }
    }

    public StackedDrawable(List<? extends Drawable> drawables) {
        super();
        this.drawables =  (List<Drawable>)drawables;
    }
}

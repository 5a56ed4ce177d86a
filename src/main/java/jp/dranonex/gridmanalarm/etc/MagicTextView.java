/*
 * TextView that draws its text twice when a stroke width is set: first as an outline in the stroke
 * colour, then as the normal fill on top. The stroke settings are fields, and a drawing flag
 * blocks the redraw requests that recoloring the text during onDraw would otherwise trigger.
 */
package jp.dranonex.gridmanalarm.etc;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text is drawn with an outline (stroke) under its fill.
 */
public class MagicTextView extends TextView {
    private float   strokeWidth = 0;
    private int     strokeColor;
    /**
     * True only while onDraw is between its two passes. invalidate checks it so it doesn't queue a
     * redraw.
     */
    private boolean drawing     = false;

    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOutline(int width, int color) {
        setStroke(width, color);
    }

    public void setStroke(int width, int color) {
        strokeWidth = width;
        strokeColor = color;
        // Requests one redraw so the new outline appears. A width of 0 or less turns the outline
        // off.
        invalidate();
    }

    @Override
    public void invalidate() {
        // setTextColor in onDraw would otherwise schedule another draw
        if (!drawing) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no positive stroke width, the view draws like a plain TextView and the drawing flag
        // is never set.
        if (strokeWidth <= 0) {
            super.onDraw(canvas);
            return;
        }
        drawing = true;
        // The full ColorStateList is saved rather than a single colour, so pressed or disabled
        // colours still work once it is restored.
        ColorStateList fill = getTextColors();
        getPaint().setStyle(Paint.Style.STROKE);
        getPaint().setStrokeWidth(strokeWidth);
        setTextColor(strokeColor);
        super.onDraw(canvas);
        // The paint is switched back to FILL and the saved colours are restored before the second
        // pass, so the fill covers the inner half of the stroke and the paint ends in its normal
        // state.
        getPaint().setStyle(Paint.Style.FILL);
        setTextColor(fill);
        super.onDraw(canvas);
        drawing = false;
    }
}

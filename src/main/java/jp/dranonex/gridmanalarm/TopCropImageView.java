package jp.dranonex.gridmanalarm;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Scales the drawable to cover the whole frame, keeps its top edge at the top, and centres wide
 * images horizontally with negative left padding.
 */
public class TopCropImageView extends AppCompatImageView {
    //-----------------------------------
// Constructor
//-----------------------------------
    public TopCropImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        configureScaleType();
    }

    //-----------------------------------
// Super class method overrides
//-----------------------------------
//The layout has changed. Time to recalculate how the bitmap fits in the frame.
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        cropToTop();
    }

    //The frame boundaries have changed. Time to recalculate how the bitmap fits in the frame.
    @Override
    protected boolean setFrame(int l, int t, int r, int b)
    {
        // Runs before super.setFrame, so the sizes read in cropToTop are still those of the old
        // frame; onLayout recomputes once the new size is in place.
        cropToTop();
        return super.setFrame(l, t, r, b);
    }
    //-----------------------------------
// Configuration methods
//-----------------------------------
//Set the ScaleType for this ImageView to Matrix so the image can be moved and scaled
    private void configureScaleType()
    {
        this.setScaleType(ImageView.ScaleType.MATRIX);
    }

    //-----------------------------------
// Image manipulation methods
//-----------------------------------

    //Crop the image, so it is centered horizontally and at the top vertically
    private void cropToTop()
    {
        Drawable drawable = getDrawable();
        // Layout can run before any image is set, and then there is nothing to scale.
        if (drawable == null)
        {
            return;
        }
        Matrix matrix = getImageMatrix();
        // The left padding is this view's own centring offset (set below), not space to leave.
        int availableW = getWidth() - getPaddingRight();
        int availableH = getHeight() - getPaddingTop() - getPaddingBottom();
        int actualW = drawable.getIntrinsicWidth();
        int actualH = drawable.getIntrinsicHeight();
        float scale = 0;
        // Cross-multiplied aspect test: true means the image is relatively wider than the frame,
        // so height decides the scale. Example: 400x100 into 300x300 gives 120000 > 30000, scale
        // 3, image 1200x300.
        if ((actualW * availableH) > (actualH * availableW))
        {
            scale = (float) availableH / (float) actualH;
        }
        else
        {
            scale = (float) availableW / (float) actualW;
        }
        matrix.setScale(scale, scale);
        float scaleActualW = (float)actualW * scale;
        // Continuing the example: 1200 > 300, so padding = -(1200 - 300) / 2 = -450, which shifts
        // the image left so its middle shows. No vertical offset is set, so tall images lose only
        // their bottom.
        if (availableW < scaleActualW)
        {
            int paddingW = -(int)((scaleActualW - getWidth()) * 0.5f);
            setPadding(paddingW, 0, 0, 0);
        }
        else
        {
            setPadding(0, 0, 0, 0);
        }
        setImageMatrix(matrix);
    }
}

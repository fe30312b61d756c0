package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the PhotoView library (not served): the preview page's ImageView, whose zoom is the
 * view's scale and translation; setSuppMatrix sets them to the matrix's.
 */
public class PhotoView extends ImageView {
    private final float[] values = new float[9];

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean setSuppMatrix(Matrix matrix) {
        matrix.getValues(values);
        setScaleX(values[Matrix.MSCALE_X]);
        setScaleY(values[Matrix.MSCALE_Y]);
        setTranslationX(values[Matrix.MTRANS_X]);
        setTranslationY(values[Matrix.MTRANS_Y]);
        return true;
    }
}

/*
 * Draws a fixed prompt string with a gray-to-main-color gradient shader and, while started, slides
 * that gradient to the right on every frame. setStart switches the animation on or off. onDraw
 * offsets the shader by the time elapsed since the previous draw, and while running it asks for
 * another draw.
 */
package com.ixvozo.lock.ui.lock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.ixvozo.ilock.R;
import com.ixvozo.lock.LockApp;

public class MaskedTextView extends View {
    private Paint txtPaint;
    private Shader shader;
    /**
     * Running horizontal shader offset in pixels. It grows on every draw, started or not, but is
     * applied only while start is true.
     */
    private float dx = 50;
    private long lastTime = System.currentTimeMillis();
    private boolean start = false;

    public MaskedTextView(Context context,
                          AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskedTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        txtPaint = new Paint();
        int mainColor = LockApp.getInstance().getResources().getColor(R.color.blue);
        int grayColor = LockApp.getInstance().getResources().getColor(R.color.gray21);
        txtPaint.setColor(mainColor);

        txtPaint.setAntiAlias(true);

        float textSize = LockApp.getInstance().getResources().getDimension(R.dimen.t_Size30);
        txtPaint.setTextSize(textSize);
        // The 200-pixel gradient uses MIRROR tiling, so it repeats back and forth across the text
        // and any offset still shows both colors.
        shader = new LinearGradient(0, 0, 200, 0, new int[]{
                grayColor, mainColor}, new float[]{0, 1f},
                Shader.TileMode.MIRROR);
        txtPaint.setShader(shader);
    }

    public void setStart(boolean start) {
        this.start = start;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = System.currentTimeMillis();
        // The step is based on time, so the speed stays steady whatever the frame rate. For
        // example, a 16 ms gap between frames adds about 3.6 pixels.
        float shift = (now - lastTime) / 4.5F;
        dx += shift;
        Matrix mMatrix = new Matrix();
        if (start) {
            mMatrix.setTranslate(dx, 0);
            invalidate();
        } else {
            mMatrix.setTranslate(0, 0);
        }
        shader.setLocalMatrix(mMatrix);
        float x = LockApp.getInstance().getResources().getDimension(R.dimen.Size100);
        float y = LockApp.getInstance().getResources().getDimension(R.dimen.Size550);
        canvas.drawText("向右滑动解锁", x, y, txtPaint);
        lastTime = now;
    }

}

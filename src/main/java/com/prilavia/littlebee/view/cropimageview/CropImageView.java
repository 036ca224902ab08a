/*
 * A View that fits a bitmap, centered, inside its padding (imageRect) and keeps a crop frame
 * (cropRect) in the same view coordinates. layoutImage recomputes both rects when the size
 * changes, when a bitmap is set and after rotation, and each time it resets the frame. A touch
 * picks a drag mode through hitTest; each move then either shifts the frame (moveCrop) or moves
 * the grabbed edges (resizeCrop), both kept inside imageRect. getCroppedImage maps the frame back
 * to bitmap pixels through the fit scale.
 */
package com.prilavia.littlebee.view.cropimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图片裁剪控件: 图片居中完整显示, 上面一个可拖动、可拉伸四边的裁剪框。
 * getCroppedImage cuts the framed part out of the bitmap at the bitmap's own resolution.
 */
public class CropImageView extends View {

    /** 辅助线: 不显示 / 拖动时显示 / 一直显示 */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    /**
     * Bit flags, so a corner is two edges OR-ed together; for example, top-left is 3. MOVE is
     * never combined with edges, and 0 means no drag.
     */
    private static final int EDGE_LEFT = 1;
    private static final int EDGE_TOP = 2;
    private static final int EDGE_RIGHT = 4;
    private static final int EDGE_BOTTOM = 8;
    private static final int MOVE = 16;

    private Bitmap bitmap;
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private boolean touchEnabled = true;
    /**
     * Set on ACTION_DOWN and cleared on UP or CANCEL. It is also what makes ON_TOUCH guidelines
     * appear during a drag.
     */
    private int dragMode;
    /**
     * The previous touch point, used for moveCrop's deltas.
     */
    private float lastX, lastY;
    /**
     * How near, in pixels, a touch must be to an edge to grab it. It is set from 24 dp, so 48 px
     * at density 2.
     */
    private float touchRadius;
    /**
     * The smallest frame side in pixels, from 48 dp; resizeCrop lowers it when the image itself is
     * smaller.
     */
    private float minCropSize;
    private Paint borderPaint, guidePaint, shadePaint;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minCropSize = 48 * density;
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        // Copies the border paint's color, style and anti-aliasing, then uses a thinner stroke for
        // the thirds lines.
        guidePaint = new Paint(borderPaint);
        guidePaint.setStrokeWidth(density);
        shadePaint = new Paint();
        shadePaint.setColor(0x99000000);
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        // The bitmap is kept without copying. layoutImage does nothing while the view has no size
        // yet, and onSizeChanged lays it out once the view does.
        this.bitmap = bitmap;
        layoutImage();
        invalidate();
    }

    public void setImageTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /** 旋转图片, 裁剪框回到初始位置 */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Rotation creates a new bitmap, with width and height swapped for 90 or 270 degrees. The
        // frame is reset because the old coordinates no longer match.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        layoutImage();
        invalidate();
    }

    /**
     * @return 裁剪框内的图片, 没有图片时为null
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null || imageRect.isEmpty()) {
            return null;
        }
        // One scale serves both axes because layoutImage keeps the aspect ratio. For example, a
        // 2000x1000 bitmap shown at 500x250 from left 50 gives scale 4, so a frame left at 100
        // maps to pixel 200.
        float scale = bitmap.getWidth() / imageRect.width();
        int left = Math.max(0, Math.round((cropRect.left - imageRect.left) * scale));
        int top = Math.max(0, Math.round((cropRect.top - imageRect.top) * scale));
        // Rounding can push the far edge one pixel past the bitmap, so width and height are cut to
        // what remains from left and top.
        int width = Math.min(bitmap.getWidth() - left, Math.round(cropRect.width() * scale));
        int height = Math.min(bitmap.getHeight() - top, Math.round(cropRect.height() * scale));
        if (width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /** 图片按比例缩放居中, 裁剪框取图片区域四周各留10% */
    private void layoutImage() {
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) {
            imageRect.setEmpty();
            cropRect.setEmpty();
            return;
        }
        // The smaller of the two ratios shows the whole bitmap. For example, a 2000x2000 bitmap in
        // 1000x500 of content space gives 0.25, so it is drawn at 500x500 and centered with 250 px
        // on each side.
        float scale = Math.min((float) viewWidth / bitmap.getWidth(), (float) viewHeight / bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + (viewWidth - width) / 2;
        float top = getPaddingTop() + (viewHeight - height) / 2;
        imageRect.set(left, top, left + width, top + height);
        cropRect.set(imageRect);
        // Insets the frame by 10 percent on each side, so a 500x500 image gets a 400x400 frame.
        cropRect.inset(width / 10, height / 10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, null);
        // Four rectangles shade the image outside the frame: full-width bands above and below it,
        // then side pieces only between them, so no area is darkened twice.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, shadePaint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect, borderPaint);
        // Rule-of-thirds lines, drawn at 1/3 and 2/3 of the frame in each direction.
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && dragMode != 0)) {
            float thirdWidth = cropRect.width() / 3;
            float thirdHeight = cropRect.height() / 3;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(cropRect.left + thirdWidth * i, cropRect.top, cropRect.left + thirdWidth * i, cropRect.bottom, guidePaint);
                canvas.drawLine(cropRect.left, cropRect.top + thirdHeight * i, cropRect.right, cropRect.top + thirdHeight * i, guidePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch disabled, or with no bitmap or layout, events go to View's default handling.
        if (!touchEnabled || bitmap == null || imageRect.isEmpty()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = hitTest(x, y);
                if (dragMode == 0) {
                    // Returning false on a DOWN that grabs nothing means this view receives no
                    // further events of that gesture.
                    return false;
                }
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture in the middle of a
                    // drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move shifts the frame by the distance since the last event, while an edge drag
                // puts the edge at the finger's position.
                if (dragMode == MOVE) {
                    moveCrop(x - lastX, y - lastY);
                } else {
                    resizeCrop(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = 0;
                break;
        }
        // Saved for every handled event, including DOWN, so the first MOVE delta is measured from
        // the press point.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** 触点靠近的边(可同时两条, 即角), 框内为移动, 框外为0 */
    private int hitTest(float x, float y) {
        // Edge grabs are limited to the frame's span widened by the radius, so a touch in line
        // with an edge but far beyond its end grabs nothing.
        boolean inY = y > cropRect.top - touchRadius && y < cropRect.bottom + touchRadius;
        boolean inX = x > cropRect.left - touchRadius && x < cropRect.right + touchRadius;
        int edges = 0;
        // Left wins over right, and top over bottom, when both are within reach; this happens once
        // the frame is narrower than twice touchRadius.
        if (inY && Math.abs(x - cropRect.left) < touchRadius) edges |= EDGE_LEFT;
        else if (inY && Math.abs(x - cropRect.right) < touchRadius) edges |= EDGE_RIGHT;
        if (inX && Math.abs(y - cropRect.top) < touchRadius) edges |= EDGE_TOP;
        else if (inX && Math.abs(y - cropRect.bottom) < touchRadius) edges |= EDGE_BOTTOM;
        // Inside the frame and away from every edge means move; near an edge means resize;
        // anywhere else returns 0.
        if (edges == 0 && cropRect.contains(x, y)) {
            return MOVE;
        }
        return edges;
    }

    private void moveCrop(float dx, float dy) {
        // The delta is clamped so the frame stays inside the image. With a gap of 10 on the left
        // and 30 on the right, dx is held to the range -10 to 30.
        dx = Math.max(imageRect.left - cropRect.left, Math.min(dx, imageRect.right - cropRect.right));
        dy = Math.max(imageRect.top - cropRect.top, Math.min(dy, imageRect.bottom - cropRect.bottom));
        cropRect.offset(dx, dy);
    }

    private void resizeCrop(float x, float y) {
        // The minimum side is minCropSize, or the image size when the image is smaller, so the
        // frame always fits.
        float minWidth = Math.min(minCropSize, imageRect.width());
        float minHeight = Math.min(minCropSize, imageRect.height());
        if ((dragMode & EDGE_LEFT) != 0) {
            // Each edge follows the finger but stops at the image border and at the minimum size
            // from the opposite edge. For example, with right at 300 and minWidth 96, left stays
            // at or below 204.
            cropRect.left = Math.max(imageRect.left, Math.min(x, cropRect.right - minWidth));
        }
        if ((dragMode & EDGE_RIGHT) != 0) {
            cropRect.right = Math.min(imageRect.right, Math.max(x, cropRect.left + minWidth));
        }
        if ((dragMode & EDGE_TOP) != 0) {
            cropRect.top = Math.max(imageRect.top, Math.min(y, cropRect.bottom - minHeight));
        }
        if ((dragMode & EDGE_BOTTOM) != 0) {
            cropRect.bottom = Math.min(imageRect.bottom, Math.max(y, cropRect.top + minHeight));
        }
    }
}

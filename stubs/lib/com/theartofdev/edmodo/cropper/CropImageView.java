/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageView (the "Android Image Cropper" library),
 * which no registry serves. Only what the app calls: setImageBitmap, rotateImage(int),
 * getCroppedImageAsync(), setOnCropImageCompleteListener, OnCropImageCompleteListener and
 * CropResult.getBitmap(). The bitmap is shown fitted to the view with a crop rectangle (centered at
 * first) whose edges and corners can be dragged and whose inside moves it. The crop result is that
 * rectangle of the (rotated) bitmap, handed to the listener on the main thread.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    private static final int EDGE_LEFT = 1;
    private static final int EDGE_TOP = 2;
    private static final int EDGE_RIGHT = 4;
    private static final int EDGE_BOTTOM = 8;
    private static final int MOVE = 16;

    private Bitmap mBitmap;
    private final RectF mImageRect = new RectF();
    private final RectF mCropRect = new RectF();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDimPaint = new Paint();
    private final float mTouchSize;
    private final float mMinSize;
    private int mDrag;
    private float mLastX, mLastY;
    private OnCropImageCompleteListener mListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mTouchSize = 24 * density;
        mMinSize = 48 * density;
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * density);
        mDimPaint.setColor(0x99000000);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        resetCropRect();
        invalidate();
    }

    public void rotateImage(int degrees) {
        if (mBitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        resetCropRect();
        invalidate();
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        mListener = listener;
    }

    public void getCroppedImageAsync() {
        // The crop is made here on the calling thread, and only the listener call is posted to the
        // main looper, whereas the library crops in a background task and then reports.
        final Bitmap cropped = getCroppedImage();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.onCropImageComplete(CropImageView.this, new CropResult(cropped));
            }
        });
    }

    /**
     * The crop rectangle mapped from view to bitmap pixels; the whole bitmap before the view is
     * laid out.
     */
    private Bitmap getCroppedImage() {
        if (mBitmap == null || mImageRect.isEmpty()) {
            return mBitmap;
        }
        float scale = mBitmap.getWidth() / mImageRect.width();
        int x = Math.max(0, Math.round((mCropRect.left - mImageRect.left) * scale));
        int y = Math.max(0, Math.round((mCropRect.top - mImageRect.top) * scale));
        int w = Math.min(mBitmap.getWidth() - x, Math.round(mCropRect.width() * scale));
        int h = Math.min(mBitmap.getHeight() - y, Math.round(mCropRect.height() * scale));
        return Bitmap.createBitmap(mBitmap, x, y, Math.max(1, w), Math.max(1, h));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetCropRect();
    }

    /** Fits the bitmap into the view and puts a centered crop rectangle of 80% of it. */
    private void resetCropRect() {
        int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mBitmap == null || viewW <= 0 || viewH <= 0) {
            mImageRect.setEmpty();
            mCropRect.setEmpty();
            return;
        }
        float scale = Math.min((float) viewW / mBitmap.getWidth(), (float) viewH / mBitmap.getHeight());
        float w = mBitmap.getWidth() * scale;
        float h = mBitmap.getHeight() * scale;
        float left = getPaddingLeft() + (viewW - w) / 2;
        float top = getPaddingTop() + (viewH - h) / 2;
        mImageRect.set(left, top, left + w, top + h);
        mCropRect.set(mImageRect);
        mCropRect.inset(w * 0.1f, h * 0.1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mImageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(mBitmap, null, mImageRect, null);
        canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mCropRect.top, mDimPaint);
        canvas.drawRect(mImageRect.left, mCropRect.bottom, mImageRect.right, mImageRect.bottom, mDimPaint);
        canvas.drawRect(mImageRect.left, mCropRect.top, mCropRect.left, mCropRect.bottom, mDimPaint);
        canvas.drawRect(mCropRect.right, mCropRect.top, mImageRect.right, mCropRect.bottom, mDimPaint);
        canvas.drawRect(mCropRect, mBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCropRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDrag = 0;
                boolean inY = y > mCropRect.top - mTouchSize && y < mCropRect.bottom + mTouchSize;
                boolean inX = x > mCropRect.left - mTouchSize && x < mCropRect.right + mTouchSize;
                if (inY && Math.abs(x - mCropRect.left) < mTouchSize) mDrag |= EDGE_LEFT;
                else if (inY && Math.abs(x - mCropRect.right) < mTouchSize) mDrag |= EDGE_RIGHT;
                if (inX && Math.abs(y - mCropRect.top) < mTouchSize) mDrag |= EDGE_TOP;
                else if (inX && Math.abs(y - mCropRect.bottom) < mTouchSize) mDrag |= EDGE_BOTTOM;
                if (mDrag == 0 && mCropRect.contains(x, y)) mDrag = MOVE;
                mLastX = x;
                mLastY = y;
                if (mDrag != 0) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return mDrag != 0;
            case MotionEvent.ACTION_MOVE:
                moveCropRect(x - mLastX, y - mLastY);
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDrag = 0;
                return true;
            default:
                return false;
        }
    }

    /** Moves the dragged edges (or the whole rectangle), kept inside the image and not too small. */
    private void moveCropRect(float dx, float dy) {
        RectF r = mCropRect;
        if (mDrag == MOVE) {
            dx = Math.max(mImageRect.left - r.left, Math.min(mImageRect.right - r.right, dx));
            dy = Math.max(mImageRect.top - r.top, Math.min(mImageRect.bottom - r.bottom, dy));
            r.offset(dx, dy);
            return;
        }
        float minW = Math.min(mMinSize, mImageRect.width());
        float minH = Math.min(mMinSize, mImageRect.height());
        if ((mDrag & EDGE_LEFT) != 0) r.left = Math.max(mImageRect.left, Math.min(r.right - minW, r.left + dx));
        if ((mDrag & EDGE_RIGHT) != 0) r.right = Math.min(mImageRect.right, Math.max(r.left + minW, r.right + dx));
        if ((mDrag & EDGE_TOP) != 0) r.top = Math.max(mImageRect.top, Math.min(r.bottom - minH, r.top + dy));
        if ((mDrag & EDGE_BOTTOM) != 0) r.bottom = Math.min(mImageRect.bottom, Math.max(r.top + minH, r.bottom + dy));
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap mBitmap;

        CropResult(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }
    }
}

/*
 * Draws a square 3x3 grid of points and records the points a finger passes over. Touch events fill
 * one ordered list of point numbers, and onDraw reads that same list to draw the joining lines, a
 * loose line to the finger and the selection markers. When the finger lifts, a long enough pattern
 * becomes the password given to the listener. A short one is drawn in the wrong colour until a
 * delayed runnable clears it, and clearPassword cancels that runnable. Subclasses choose preview
 * mode and the point drawable.
 */
package mobi.renrodor.lockmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 pattern the user draws by touch. The points are numbered 0 to 8, row by row, and each
 * joins once, in the order touched. When the finger lifts, their numbers in that order are the
 * password handed to the listener if the pattern reaches the minimum length; a shorter one is shown
 * as wrong and then cleared. A preview view only shows the grid and takes no touch.
 */
public class BaseLocusPassWordView extends View {

    private static final int GRID = 3;
    /**
     * How long a too-short pattern stays drawn in COLOR_WRONG before mClearRunnable clears it.
     */
    private static final long WRONG_PATTERN_SHOWN_MS = 500;
    private static final int COLOR_POINT = Color.WHITE;
    private static final int COLOR_SELECTED = 0xFF4FC3F7;
    private static final int COLOR_WRONG = 0xFFE53935;

    /**
     * Selected points in touch order, with no repeats; the password and the drawn lines both
     * follow this order.
     */
    private final List<Integer> mSelected = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mPasswordMinLength = 4;
    /**
     * Set by a too-short pattern; lines and markers use COLOR_WRONG until the next clear.
     */
    private boolean mWrong;
    /**
     * True from a down event until the up, while the loose line to the finger is drawn.
     */
    private boolean mDrawing;
    private float mTouchX;
    private float mTouchY;
    private OnCompleteListener mOnCompleteListener;

    /**
     * A single shared instance, so removeCallbacks in clearPassword can cancel a pending delayed
     * clear.
     */
    private final Runnable mClearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPassword();
        }
    };

    public BaseLocusPassWordView(Context context) {
        this(context, null);
    }

    public BaseLocusPassWordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLocusPassWordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Round caps let the joined segments meet at each point without gaps.
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        mOnCompleteListener = onCompleteListener;
    }

    public void setPasswordMinLength(int passwordMinLength) {
        mPasswordMinLength = passwordMinLength;
    }

    public void clearPassword() {
        // Cancels a pending delayed clear, so it cannot wipe a new pattern started within 500 ms
        // of a wrong one.
        removeCallbacks(mClearRunnable);
        mSelected.clear();
        mWrong = false;
        mDrawing = false;
        invalidate();
    }

    protected boolean isPreview() {
        return false;
    }

    /**
     * The drawable each point is drawn with, or null for a plain dot.
     */
    protected Drawable getPointDrawable() {
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the smaller offered size on both sides, so the grid cells stay square.
        int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    private float getCellSize() {
        // Takes the smaller side here too, so point positions stay inside the view even if the
        // layout stretches it.
        return Math.min(getWidth(), getHeight()) / (float) GRID;
    }

    private float getPointX(int point) {
        // The column is point % 3, centred in its cell: point 5 with 100 px cells gives x = (2 +
        // 0.5) x 100 = 250.
        return (point % GRID + 0.5f) * getCellSize();
    }

    private float getPointY(int point) {
        // The row is point / 3: point 5 gives y = (1 + 0.5) x 100 = 150.
        return (point / GRID + 0.5f) * getCellSize();
    }

    /**
     * The point whose circle, a third of a cell across, holds the touch; -1 for none.
     */
    private int getPointAt(float x, float y) {
        // Each hit circle has radius cell / 3, which is 33 px for 100 px cells. Two radii are less
        // than the one-cell spacing, so circles never overlap and at most one point can match.
        for (int point = 0; point < GRID * GRID; point++) {
            if (Math.hypot(x - getPointX(point), y - getPointY(point)) <= getCellSize() / 3) {
                return point;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isPreview()) {
            // Returning false keeps the view out of the gesture, so it receives none of the later
            // events.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture drops the old pattern, the wrong state and any pending clear.
                clearPassword();
                // fall through: the first touch may already be on a point
            case MotionEvent.ACTION_MOVE:
                mDrawing = true;
                mTouchX = event.getX();
                mTouchY = event.getY();
                int point = getPointAt(mTouchX, mTouchY);
                // A point is added only the first time the finger enters it, so passing back over
                // it adds nothing.
                if (point >= 0 && !mSelected.contains(point)) {
                    mSelected.add(point);
                }
                break;
            case MotionEvent.ACTION_UP:
                mDrawing = false;
                // Counts points, not characters: with the default of 4, points 0, 1, 2, 5 give the
                // password "0125".
                if (mSelected.size() >= mPasswordMinLength) {
                    StringBuilder password = new StringBuilder();
                    for (int selected : mSelected) {
                        password.append(selected);
                    }
                    if (mOnCompleteListener != null) {
                        mOnCompleteListener.onComplete(password.toString());
                    }
                } else {
                    // Keep the short pattern shown as wrong, then clear it after
                    // WRONG_PATTERN_SHOWN_MS.
                    mWrong = true;
                    postDelayed(mClearRunnable, WRONG_PATTERN_SHOWN_MS);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPassword();
                break;
        }
        invalidate();
        // Taking the down event is what makes the view receive the moves and the up.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getCellSize();
        int lineColor = mWrong ? COLOR_WRONG : COLOR_SELECTED;

        // Lines are drawn first, so the points and markers cover their ends.
        mPaint.setColor(lineColor);
        mPaint.setStrokeWidth(cell / 12);
        for (int i = 1; i < mSelected.size(); i++) {
            canvas.drawLine(getPointX(mSelected.get(i - 1)), getPointY(mSelected.get(i - 1)),
                    getPointX(mSelected.get(i)), getPointY(mSelected.get(i)), mPaint);
        }
        // While drawing, the loose line runs from the last joined point to the finger.
        if (mDrawing && !mSelected.isEmpty()) {
            int last = mSelected.get(mSelected.size() - 1);
            canvas.drawLine(getPointX(last), getPointY(last), mTouchX, mTouchY, mPaint);
        }

        Drawable pointDrawable = getPointDrawable();
        // cell / 6 sets the size: a drawable spans a third of the cell, a plain dot has radius
        // cell / 12 and a marker radius cell / 10.
        int radius = (int) (cell / 6);
        for (int point = 0; point < GRID * GRID; point++) {
            int x = (int) getPointX(point);
            int y = (int) getPointY(point);
            if (pointDrawable != null) {
                pointDrawable.setBounds(x - radius, y - radius, x + radius, y + radius);
                pointDrawable.draw(canvas);
            } else {
                mPaint.setColor(COLOR_POINT);
                canvas.drawCircle(x, y, radius / 2f, mPaint);
            }
            // A selected point gets a marker in the line colour, drawn over the point.
            if (mSelected.contains(point)) {
                mPaint.setColor(lineColor);
                canvas.drawCircle(x, y, radius * 0.6f, mPaint);
            }
        }
    }

    public interface OnCompleteListener {
        void onComplete(String password);
    }
}

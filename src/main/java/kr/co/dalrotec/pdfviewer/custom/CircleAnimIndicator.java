package kr.co.dalrotec.pdfviewer.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of page dots. createDotPanel adds one dot per page and selects the first; selectDot shows
 * the selected drawable on one dot, growing it in over the animation duration, and the unselected
 * drawable on the others.
 */
public class CircleAnimIndicator extends LinearLayout {

    private int mItemMargin;
    private int mAnimDuration;
    private int mUnselectedDrawable;
    private int mSelectedDrawable;
    private ImageView[] mDots = new ImageView[0];

    public CircleAnimIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Removes the dots, so the panel can be created again.
     */
    public void setClear() {
        removeAllViews();
        mDots = new ImageView[0];
    }

    /**
     * Space in pixels on each side of a dot.
     */
    public void setItemMargin(int itemMargin) {
        this.mItemMargin = itemMargin;
    }

    public void setAnimDuration(int animDuration) {
        this.mAnimDuration = animDuration;
    }

    public void createDotPanel(int count, int unselectedDrawable, int selectedDrawable) {
        this.mUnselectedDrawable = unselectedDrawable;
        this.mSelectedDrawable = selectedDrawable;
        mDots = new ImageView[count];

        for (int i = 0; i < count; i++) {
            mDots[i] = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(mItemMargin, 0, mItemMargin, 0);
            mDots[i].setImageResource(unselectedDrawable);
            addView(mDots[i], params);
        }

        if (count > 0) {
            selectDot(0);
        }
    }

    public void selectDot(int position) {
        for (int i = 0; i < mDots.length; i++) {
            if (i == position) {
                mDots[i].setImageResource(mSelectedDrawable);
                mDots[i].setScaleX(0.5f);
                mDots[i].setScaleY(0.5f);
                mDots[i].animate().scaleX(1f).scaleY(1f).setDuration(mAnimDuration).start();
            } else {
                mDots[i].setImageResource(mUnselectedDrawable);
            }
        }
    }
}

/*
 * Watches an Activity's window for the soft keyboard opening or closing by comparing the height of
 * the visible display frame between one global layout pass and the next. The constructor registers
 * a layout listener on the decor view, and that listener keeps the last height it saw. A drop of
 * more than the threshold reports the keyboard as shown, with its height; a rise of more than the
 * threshold reports it as hidden. The listener stays registered until desctructor() is called, so
 * the owner should call it when the Activity is torn down.
 */
package kr.co.dalrotec.pdfviewer.custom;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/*
 * Activity에서 어떤 유형이든 SoftKeyboard의 가시성(Visibility)을 확인하는 클래스
 */

public class SoftKeyboardVisiblityChecker {

    public interface OnKeyboardVisibility{
        void onKeyboardShown(int keyboardHeight);
        void onKeyboardHidden();
    }

    /**
     * Threshold in pixels, compared directly against Rect heights, so any height change of 150 px
     * or less, such as a 100 px shift, is ignored in both directions.
     */
    private static final int MIN_KEYBOARD_HEIGHT = 150;

    private View decorView;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    
    // 생성자
    public SoftKeyboardVisiblityChecker( Activity activity, OnKeyboardVisibility visibilityListener ){
        checkSoftKeyboardOnActivity( activity, visibilityListener );
    }

    /**
     * A null activity throws NullPointerException before anything is registered; a null
     * visibilityListener is allowed, and the layout tracking then runs without reporting anything.
     */
    private void checkSoftKeyboardOnActivity( Activity activity, final OnKeyboardVisibility visibilityListener ){
        if( activity == null ){
            throw new NullPointerException( "activity is null.." );
        }

        decorView = activity.getWindow().getDecorView();
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect windowVisibleDisplayFrame = new Rect();
            // Stays 0 until the first layout pass, so that first pass only records a height and
            // never reports.
            private int lastVisibleDecorViewHeight;

            @Override
            public void onGlobalLayout(){
                // 현재 화면에 보이는 영역을 가져온다.
                decorView.getWindowVisibleDisplayFrame( windowVisibleDisplayFrame );
                final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

                // Example: last height 1800 and new height 1000 gives 1800 > 1150, so the keyboard
                // is shown; with a decor view 1920 tall and a visible bottom at 1000, the reported
                // height is 920.
                if( lastVisibleDecorViewHeight != 0 ){
                    if( lastVisibleDecorViewHeight > (visibleDecorViewHeight + MIN_KEYBOARD_HEIGHT) ){
                        final int currentKeyboardHeight = decorView.getHeight() - windowVisibleDisplayFrame.bottom;
                        if( visibilityListener != null ){
                            visibilityListener.onKeyboardShown( currentKeyboardHeight );
                        }
                    } else if( lastVisibleDecorViewHeight + MIN_KEYBOARD_HEIGHT < visibleDecorViewHeight ){
                        if( visibilityListener != null ){
                            visibilityListener.onKeyboardHidden();
                        }
                    }
                }
                // Recorded on every pass, including ignored ones, so each comparison is against
                // the immediately preceding layout rather than a fixed baseline.
                lastVisibleDecorViewHeight = visibleDecorViewHeight;
            }
        };

        decorView.getViewTreeObserver().addOnGlobalLayoutListener( globalLayoutListener );
    }

    // 파괴자
    public void desctructor(){
        if( decorView == null || globalLayoutListener == null ){
            return;
        }
        
        // removeOnGlobalLayoutListener exists from API 16; older devices only have the deprecated
        // removeGlobalOnLayoutListener, which does the same removal.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ){
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener( globalLayoutListener );
        } else{
            decorView.getViewTreeObserver().removeGlobalOnLayoutListener( globalLayoutListener );
        }
    }
}

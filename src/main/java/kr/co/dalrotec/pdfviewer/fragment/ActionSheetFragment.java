/*
 * Shows a bottom-anchored, frameless dialog with one action row and one cancel row. The action
 * label is the tag passed when the dialog is shown, and the "isDelete" boolean in the arguments
 * picks the label colour, so callers must supply an arguments bundle. Tapping the action passes
 * that label to the registered listener and then dismisses the dialog; tapping cancel only
 * dismisses it. The window animation, gravity and offset are applied in onActivityCreated, after
 * the dialog and its window exist.
 */
package kr.co.dalrotec.pdfviewer.fragment;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import kr.co.dalrotec.pdfviewer.R;

public class ActionSheetFragment extends DialogFragment implements View.OnClickListener {

    private View view;
    private String actionTitle;
    private boolean isDelete;
    /**
     * May stay null; the action row then only dismisses the dialog.
     */
    private onActionClickListener mOnActionClickListener;

    public void setOnActionClickListener( onActionClickListener onActionClickListener ) {
        this.mOnActionClickListener = onActionClickListener;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        Window window = getDialog().getWindow();
        // Assigned on the live attributes object, which is written back to the window by
        // setAttributes below together with the y offset.
        window.getAttributes().windowAnimations = R.style.DialogAnimation;
        window.setGravity( Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL );
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // With bottom gravity, y is measured from the bottom edge of the screen; here it is set to
        // -100.
        windowParams.y = -100;
        window.setAttributes( windowParams );
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
        // 적용시키고자하는 Layout의 RequestFeature설정
        getDialog().requestWindowFeature( Window.FEATURE_NO_TITLE );
        // Dialog의 배경을 투명으로 만든다.
        getDialog().getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
        // 프레임 없는 스타일이 적용되도록 설정
        setStyle( DialogFragment.STYLE_NO_FRAME, android.R.style.Theme );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // inflate(int, ViewGroup) attaches the layout to the container when the container is
        // non-null and returns that container; when it is null, it returns the inflated layout
        // itself.
        view = inflater.inflate( R.layout.read_fragment_action_sheet, container );
        view.setBackgroundColor( Color.TRANSPARENT );
        // The fragment tag doubles as the label shown on the action row and as the value returned
        // to the listener.
        actionTitle = getTag();
        // getArguments() must be non-null here; when the "isDelete" key is missing, getBoolean
        // returns false and the primary colour is used.
        isDelete = getArguments().getBoolean( "isDelete" );
        init();

        return view;
    }

    /**
     * Depends on view, actionTitle and isDelete having been set in onCreateView, so it must run
     * after them.
     */
    public void init() {
        final TextView actionText = (TextView) view.findViewById( R.id.actionText );
        final TextView cancelText = (TextView) view.findViewById( R.id.cancelText );

        actionText.setText( actionTitle );
        actionText.setOnClickListener( this );

        // The action row gets the "delete" colour resource when isDelete is true, and colorPrimary
        // otherwise.
        if( isDelete ) {
            actionText.setTextColor( getActivity().getResources().getColor( R.color.delete ) );
        } else {
            actionText.setTextColor( getActivity().getResources().getColor( R.color.colorPrimary ) );
        }
        cancelText.setOnClickListener( this );
    }

    public interface onActionClickListener {
        void actionClicked( String title );
    }

    @Override
    public void onClick( View view ) {
        // Any click on a view other than these two ids is ignored and leaves the dialog open.
        switch( view.getId() ) {
            case R.id.actionText:
                if( mOnActionClickListener != null ) {
                    mOnActionClickListener.actionClicked( actionTitle );
                }
                dismiss();
                break;
            case R.id.cancelText:
                dismiss();
                break;
        }
    }
}

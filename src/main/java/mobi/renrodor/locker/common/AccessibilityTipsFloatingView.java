/*
 * Floating FrameLayout that inflates a tip layout and loops a hand-tap frame animation. It reports
 * dismissal to a CallBack when a back key is released or when any key event is cancelled. Key
 * events are always passed on to FrameLayout afterward.
 */
package mobi.renrodor.locker.common;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import mobi.renrodor.locker.R;

public class AccessibilityTipsFloatingView extends FrameLayout {

    ImageView mHand;

    /**
     * The cast requires hand_click to resolve to an AnimationDrawable, otherwise construction
     * fails with ClassCastException. The animation starts here, as soon as the view is created.
     */
    public AccessibilityTipsFloatingView(Context context, AttributeSet attrs, CallBack callBack) {
        super(context, attrs);
        mCallBack=callBack;

        mHand=LayoutInflater.from(context).inflate(R.layout.view_open_accessible_tip,this)
                .findViewById(R.id.as_tips_img);
        mHand.setImageResource(R.drawable.hand_click);
        AnimationDrawable animationDrawable= (AnimationDrawable) mHand.getDrawable();
        animationDrawable.start();
    }






    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // && binds before ||, so this fires on back-key release or on any cancelled key event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                || event.isCanceled()) {
            // With no callback the matching event is only passed on to super.
            if(mCallBack!=null){
                Log.d("","##########################onViewDismiss  ");
                mCallBack.onAccessibilityTipViewDismiss();
            }

        }
        // Forwarded whether or not the callback fired, so normal key handling still runs.
        return super.dispatchKeyEvent(event);
    }

    CallBack mCallBack;

    public interface CallBack{
        void onAccessibilityTipViewDismiss();
    }
}

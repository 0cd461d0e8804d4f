/*
 * Inflates the settings page and wires its two rows. The PIN row always hands off to the Callback.
 * The pattern row starts a pattern reset only once a password exists, and otherwise shows a toast
 * asking for a PIN first. updateLabel switches both labels between set and reset wording depending
 * on whether a password is stored.
 */
package mobi.renrodor.locker.contentview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import mobi.renrodor.locker.Interface.ISettingView;
import mobi.renrodor.locker.LockApp;
import mobi.renrodor.locker.R;
import mobi.renrodor.lockmaster.utils.MasterUtils;

public class SettingView implements ISettingView {
    private static final String TAG = "SettingView";

    final Activity mActivity;

    TextView mResetPin;
    TextView mResetPattern;

    private View mRootView;

    Callback mCallback;

    public SettingView(final Activity activity, Callback callback) {
        mCallback = callback;
        mActivity = activity;
        mRootView = LayoutInflater.from(LockApp.getContext()).inflate(R.layout.fragment_setting, null, false);
        mResetPin = mRootView.findViewById(R.id.reset_pin);
        mResetPattern = mRootView.findViewById(R.id.reset_pattern);

        mRootView.findViewById(R.id.reset_pin_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onSettingSetPwdClick();
            }
        });

        mRootView.findViewById(R.id.reset_pattern_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time rather than at construction, so a PIN set after this view
                // was built is seen.
                boolean hasPwd = MasterUtils.hasSetPwd(mActivity);
                if (!hasPwd) {
                    Toast.makeText(activity, activity.getString(R.string.set_pin_first), Toast.LENGTH_SHORT).show();

                } else {
                    MasterUtils.resetPasswordSetup(mActivity, MasterUtils.RESET_PWD_TYPE.RESET_PATTERN_PASSWORD, MasterUtils.RESET_PWD_TYPE.RESET_PATTERN_PASSWORD);
                }

            }
        });
    }

    @Override
    public void updateLabel(Context context) {
        boolean hasPwd = MasterUtils.hasSetPwd(context);
        if (mResetPin != null) {
            mResetPin.setText(context.getString(hasPwd ? R.string.reset_pin : R.string.set_pin));
        }

        if (mResetPattern != null) {
            mResetPattern.setText(context.getString(hasPwd ? R.string.reset_pattern : R.string.set_pattern));
        }
    }


    @Override
    public View getRootView() {
        return mRootView;
    }

    public interface Callback {
        public void onSettingSetPwdClick();
    }
}

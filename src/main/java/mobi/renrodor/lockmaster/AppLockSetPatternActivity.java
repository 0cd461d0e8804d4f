/*
 * Runs a two-step pattern setup. The first pattern drawn is kept in newPattern, and a second
 * drawing must match it. On a match the pattern is saved under "pref_key_app_lock_pattern_code"
 * and the locked-app list is emptied. After a short delay, the accessibility permission is
 * checked: when it is missing, a permission request is started, and its result leads to the
 * forget-password setup. When it is granted and the reset method is 0, a success panel slides in.
 * A broadcast receiver is registered in onCreate and unregistered in onDestroy. Back and close go
 * through a confirmation dialog when skipping is offered.
 */
package mobi.renrodor.lockmaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import mobi.renrodor.lockmaster.common.CustomDialogBuilder;
import mobi.renrodor.lockmaster.utils.MasterUtils;
import mobi.renrodor.lockmaster.utils.ThemeChangeUtil;
import mobi.renrodor.lockmaster.view.BaseLocusPassWordView;
import mobi.renrodor.lockmaster.view.CustomTextView;
import mobi.renrodor.lockmaster.view.LocusPassWordView;

import renrodor.mobi.apksource.common.DataUtils;

public class AppLockSetPatternActivity extends BaseActivity {

    private static final String TAG = "SetPatternActivity";
    private LocusPassWordView viewPattern;
    TextView tvTitle;
    TextView tvError;
    TextView tvReset;
    ImageView ivAppLockPatternAnim;
    RelativeLayout rlTransferToSuccessful;
    CustomTextView btnDone;

    /**
     * Besides 0 and 1, the value is set to 2 once the two patterns match. refreshPassCodeUI leaves
     * the labels unchanged in that state.
     */
    int patternMode = 0;//0 first mode,1 confirm mode
    String newPattern = "";
    String repeatedPattern = "";
    boolean mSkipVisible;
    /**
     * Request code passed to the permission request and matched again in onActivityResult.
     */
    public static int permissionRequestCode = 21;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ThemeChangeUtil.changeTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_applock_set_pattern);
        // The skip flag chooses the menu layout and whether close asks for confirmation.
        mSkipVisible = getIntent().getBooleanExtra("skip_button_visible", false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            setTitle("Magic Locker");
        }
        rlTransferToSuccessful = findViewById(R.id.rl_safe_page);
        // The success panel stays hidden until translateToSetSuccessful slides it in.
        rlTransferToSuccessful.setVisibility(View.GONE);
        btnDone = findViewById(R.id.btn_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();

        // This must run after initView, because it uses tvReset and tvTitle, which initView looks
        // up.
        refreshPassCodeUI();
        checkPermissionReceiver = new CheckPermissionReceiver();
        IntentFilter intentFilter = new IntentFilter(
                "MOBI.RENRODOR.PERMISSION");
        // Registered here and unregistered in onDestroy, so each creation pairs with exactly one
        // destruction.
        registerReceiver(checkPermissionReceiver, intentFilter);
    }

    @Override
    protected View getContentView() {
        return findViewById(R.id.ll_set_pattern);
    }

    @Override
    protected View getToolbar() {
        return findViewById(R.id.toolbar);
    }

    void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvError = findViewById(R.id.tv_error);
        tvReset = findViewById(R.id.tv_reset_pincode);
        viewPattern = findViewById(R.id.view_pattern);
        ivAppLockPatternAnim = findViewById(R.id.iv_app_lock_pattern_anim);
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset returns to step one and discards both patterns. The error text is hidden
                // and the drawn lines are cleared.
                patternMode = 0;
                newPattern = "";
                repeatedPattern = "";
                tvError.setVisibility(View.INVISIBLE);
                viewPattern.clearPassword();
                refreshPassCodeUI();
            }
        });

        // The cast requires the image's background to be an AnimationDrawable; any other drawable
        // throws ClassCastException here.
        AnimationDrawable animationDrawable = (AnimationDrawable) ivAppLockPatternAnim.getBackground();
        animationDrawable.start();
        viewPattern.setOnCompleteListener(new BaseLocusPassWordView.OnCompleteListener() {
            @Override
            public void onComplete(String password) {
                // An empty pattern is ignored, and the mode stays where it was.
                if (!password.isEmpty()) {

                    tvTitle.setText(getString(R.string.pattern_record));
                    // In mode 0 the drawing becomes the candidate pattern. The mode switches to 1
                    // so the next drawing is checked against it.
                    if (patternMode == 0) {
                        newPattern = password;
                        Log.d(TAG, "##########################FIRST pattern entered");
                        repeatedPattern = "";
                        patternMode = 1;
                        viewPattern.clearPassword();
                        refreshPassCodeUI();
                    } else {

                        repeatedPattern = password;
                        if (repeatedPattern.equals(newPattern)) {
                            Log.d(TAG, "##########################SECOND pattern confirmed");
                            patternMode = 2;
                            // The locked-app list is emptied before the new pattern is stored, so
                            // no app stays locked after a fresh setup.
                            DataUtils.saveStringValue(AppLockSetPatternActivity.this, "pref_key_locked_apps", "");
                            DataUtils.saveStringValue(AppLockSetPatternActivity.this, "pref_key_app_lock_pattern_code",
                                    repeatedPattern);
                            tvError.setVisibility(View.INVISIBLE);

                            // The permission check waits 250 ms after the match before it runs.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkPermission();
                                }
                            }, 250);
                        } else {
                            // On a mismatch only the confirmation is discarded. newPattern and
                            // mode 1 remain, so the user only redraws the confirmation, and
                            // tvReset is the way back to the first entry.
                            repeatedPattern = "";
                            Toast.makeText(AppLockSetPatternActivity.this, getString(R.string.app_lock_confirm_pattern_error), Toast.LENGTH_SHORT).show();
                            viewPattern.clearPassword();
                            refreshPassCodeUI();
                        }
                    }
                }
            }
        });
    }

    void refreshPassCodeUI() {
        if (patternMode == 0) {
            tvReset.setVisibility(View.GONE);
            tvTitle.setText(getResources().getString(R.string.fragment_app_lock_settings_unlock_pattern));
        } else if (patternMode == 1) {
            tvReset.setVisibility(View.VISIBLE);
            tvTitle.setText(getResources().getString(R.string.fragment_app_lock_settings_confirm_pattern));
        }
    }


    void checkPermission() {

        // If accessibility is off, the permission request is started. If it is on and the reset
        // method is 0, the success panel slides in over 1000 ms. With any other method nothing
        // happens here.
        if (!MasterUtils.isAccessibilitySettingsOn(this)) {
            MasterUtils.createAppLockPermissionRequest(this, permissionRequestCode);
        } else if (DataUtils.getIntValue(this, "pref_key_app_lock_reset_password_method", 0) == 0) {
            translateToSetSuccessful(1000);
        }
    }

    void checkPermissionAgain() {
        // With reset method 0 this always moves on to the forget-password setup; with other
        // methods it does nothing.
        if (DataUtils.getIntValue(this, "pref_key_app_lock_reset_password_method", 0) == 0) {
            goToForgetPasswordSettings();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult FragmentAppLockSetPattern = " + requestCode);
        // Only the request code is checked. The result code and data are ignored, so a cancelled
        // request is handled like a granted one.
        if (requestCode == permissionRequestCode) {
            checkPermissionAgain();
        }
    }

    CheckPermissionReceiver checkPermissionReceiver;

    private class CheckPermissionReceiver extends BroadcastReceiver {

        /**
         * Any broadcast with the MOBI.RENRODOR.PERMISSION action brings this setup screen up
         * again.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {

            // The intent is built from the receiver's context but started through the enclosing
            // activity.
            Intent i = new Intent(context, AppLockSetPatternActivity.class);
            startActivity(i);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(checkPermissionReceiver);
    }

    public void goToForgetPasswordSettings() {
        // RESET_PASSWORD is passed for both reset-type arguments.
        MasterUtils.resetPasswordSetup(this,
                MasterUtils.RESET_PWD_TYPE.RESET_PASSWORD,
                MasterUtils.RESET_PWD_TYPE.RESET_PASSWORD);
    }

    public void translateToSetSuccessful(int duration) {

        // The panel's background comes from getPatternBgColor before the panel appears.
        rlTransferToSuccessful.setBackground(ContextCompat.getDrawable(this, getPatternBgColor()));

        TranslateAnimation translateAnimationBackUp = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, -1);
        translateAnimationBackUp.setDuration(duration);
        translateAnimationBackUp.setFillAfter(true);


        // The panel starts one parent height below its place and slides up into it. setFillAfter
        // keeps it at the end position once the animation stops.
        TranslateAnimation translateAnimationFrontOut = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 1,
                TranslateAnimation.RELATIVE_TO_PARENT, 0);
        translateAnimationFrontOut.setDuration(duration);
        translateAnimationFrontOut.setFillAfter(true);
        // The animation starts first and the panel is made visible next, so it appears already
        // moving from below.
        rlTransferToSuccessful.startAnimation(translateAnimationFrontOut);
        rlTransferToSuccessful.setVisibility(View.VISIBLE);
        translateAnimationFrontOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 2000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The skip menu is used when the intent asked for a skip button; otherwise the close menu
        // is used.
        inflater.inflate(mSkipVisible ? R.menu.menu_app_lock_skip : R.menu.menu_app_lock_close, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bReturn = true;
        switch (item.getItemId()) {
            case R.id.menu_close: {
                // With skipping offered, close asks for confirmation; otherwise it finishes at
                // once.
                if (mSkipVisible) {
                    showStopPwdDialog();
                } else {
                    finish();
                }
                break;
            }
            // The home arrow goes through onBackPressed, so it also shows the confirmation dialog.
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            default: {
                bReturn = super.onOptionsItemSelected(item);
                break;
            }
        }
        return bReturn;
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; only the dialog's confirming button ends the setup.
        showStopPwdDialog();
    }

    public void showStopPwdDialog() {
        final CustomDialogBuilder customDialog = new CustomDialogBuilder(this);
        // The left "yes" button finishes the setup screen. The right "no" button only dismisses
        // the dialog and keeps the pattern state.
        customDialog.setDialogTitle(getString(R.string.stop_set_pwd_title)).
                setDialogMsg(getString(R.string.stop_set_pwd_msg)).
                setLeftBtn(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).
                setRightBtn(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        customDialog.dismiss();
                    }
                });
        customDialog.show();
    }
}

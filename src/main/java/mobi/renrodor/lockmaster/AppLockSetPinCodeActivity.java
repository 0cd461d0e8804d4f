/*
 * Walks the user through choosing a numeric PIN in two steps, first entry and then confirmation,
 * tracked by pinMode (0 entering, 1 confirming, 2 saved). The digit, delete, clear and reset
 * buttons only edit newPinCode or repeatedPinCode and then call refreshPassCodeUI, which redraws
 * the dots and the plain-text view and binds the Next button again for the current step. A
 * matching confirmation stores the PIN in preferences and resets the lock flags and the locked-app
 * list. After a short delay it checks the accessibility setting, then either asks for it or moves
 * on to the pattern screen or the success panel. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, brings this activity back to the top.
 */
package mobi.renrodor.lockmaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import mobi.renrodor.lockmaster.common.CustomDialogBuilder;
import mobi.renrodor.lockmaster.common.MasterConstants;
import mobi.renrodor.lockmaster.utils.MasterUtils;
import mobi.renrodor.lockmaster.utils.ThemeChangeUtil;

import renrodor.mobi.apksource.common.DataUtils;

public class AppLockSetPinCodeActivity extends BaseActivity {


    private static final String TAG = "SetPinCodeActivity";
    /**
     * First PIN typed in step 0, built by appending each pressed key's text as a string, so
     * leading zeros survive: pressing 0, 1, 2, 3 gives "0123".
     */
    String newPinCode = "";
    /**
     * Second entry typed in step 1; when Next is pressed it is compared with newPinCode using
     * equals.
     */
    String repeatedPinCode = "";
    /**
     * Step of the flow: 0 is first entry, 1 is confirmation, 2 is saved; refreshPassCodeUI picks
     * its layout and its Next action from this value.
     */
    int pinMode = 0;
    /**
     * Ten keys filled by initView, where indexes 0 to 8 hold the keys with ids 1 to 9 and index 9
     * holds the 0 key.
     */
    TextView[] tvNumbers;
    TextView tvTitle;
    TextView tvReset;
    TextView tvDelete;
    TextView tvClear;
    View tvMiddleLine;
    TextView tvNext;
    LinearLayout pwdsView;
    Button btnDone;
    /**
     * Success panel, hidden in onCreate and slid into view by translateToSetSuccessful.
     */
    RelativeLayout rlTransferToSuccessful;

    /**
     * Request code passed to the accessibility permission request and matched again in
     * onActivityResult.
     */
    public static int permissionRequestCode = 20;
    /**
     * True when the intent carried a reset_password extra other than NONE; then back and close
     * finish at once, and the close menu is shown instead of the skip menu.
     */
    boolean mIsReset;
    /**
     * Ordinal of the reset type; checkPermission skips the pattern screen when it equals
     * RESET_PIN_PASSWORD.
     */
    int mResetPwdType;
    /**
     * Instance field, so the tips toast in onResume shows once for each activity instance,
     * including a recreated one.
     */
    boolean mHasShowToast;
    TextView mClearText;
    /**
     * Whether the entry is shown as plain text instead of dots; it also picks the wording of the
     * toast shown when the PIN is too short.
     */
    boolean isClearText;
    ImageView mImgSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so any theme it applies is in place
        // before the views are inflated.
        ThemeChangeUtil.changeTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_applock_set_pin_code);

        // A missing extra defaults to the ordinal of NONE, so a plain launch counts as first-time
        // setup rather than a reset.
        mResetPwdType = getIntent().getIntExtra("reset_password", MasterUtils.RESET_PWD_TYPE.NONE.ordinal());
        mIsReset = mResetPwdType != MasterUtils.RESET_PWD_TYPE.NONE.ordinal();

        pwdsView = findViewById(R.id.pwdView);
        mClearText = findViewById(R.id.clearText);
        mImgSwitch = findViewById(R.id.imgSwith);
        // Toggles between the dot row and the plain-text view; switching to plain text loads the
        // entry of the current step.
        mImgSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isClearText){
                    mImgSwitch.setImageResource(R.drawable.ic_visibility_off);
                    pwdsView.setVisibility(View.VISIBLE);
                    mClearText.setVisibility(View.GONE);
                }else{
                    mImgSwitch.setImageResource(R.drawable.ic_visibility);
                    pwdsView.setVisibility(View.GONE);
                    mClearText.setVisibility(View.VISIBLE);
                    mClearText.setText(pinMode == 0 ? newPinCode : repeatedPinCode);
                }
                isClearText = !isClearText;
            }
        });

        final Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            setTitle("Magic Locker");
        }

        rlTransferToSuccessful = findViewById(R.id.rl_safe_page);
        rlTransferToSuccessful.setVisibility(View.GONE);

        // tvReset and tvClear are looked up here, before initView, because initView attaches their
        // listeners.
        btnDone = findViewById(R.id.btn_done);
        tvReset = findViewById(R.id.tv_reset_pincode);
        tvClear = findViewById(R.id.tv_clear_pincode);
        tvMiddleLine = findViewById(R.id.middle_line);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // initView must run before refreshPassCodeUI, which uses tvTitle, tvNext and the other
        // views that initView looks up.
        initView();
        refreshPassCodeUI();

        // Any broadcast with this action brings this activity back to the front while it exists.
        checkPermissionReceiver = new CheckPermissionReceiver();
        IntentFilter intentFilter = new IntentFilter("MOBI.RENRODOR.PERMISSION");
        registerReceiver(checkPermissionReceiver, intentFilter);
    }

    @Override
    protected View getContentView() {
        // Gives BaseActivity.onResume the root view to recolour.
        return findViewById(R.id.ll_set_password_pin);
    }

    @Override
    protected View getToolbar() {
        return findViewById(R.id.toolbar);
    }

    /**
     * Looks up the keypad and wires its buttons; each handler only changes the two PIN strings and
     * pinMode, then leaves the redraw to refreshPassCodeUI.
     */
    void initView() {
        tvNumbers = new TextView[10];
        tvNumbers[0] = findViewById(R.id.tv_number1);
        tvNumbers[1] = findViewById(R.id.tv_number2);
        tvNumbers[2] = findViewById(R.id.tv_number3);
        tvNumbers[3] = findViewById(R.id.tv_number4);
        tvNumbers[4] = findViewById(R.id.tv_number5);
        tvNumbers[5] = findViewById(R.id.tv_number6);
        tvNumbers[6] = findViewById(R.id.tv_number7);
        tvNumbers[7] = findViewById(R.id.tv_number8);
        tvNumbers[8] = findViewById(R.id.tv_number9);
        tvNumbers[9] = findViewById(R.id.tv_number0);

        tvTitle = findViewById(R.id.tv_title);
        findViewById(R.id.v_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AppLockSetPinCodeActivity.this, getString(R.string.reset_lock_pwd_tips), Toast.LENGTH_SHORT).show();
            }
        });
        tvDelete = findViewById(R.id.tv_delete);
        tvNext = findViewById(R.id.tv_next);

        // Starts over from step 0 and discards both entries.
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinMode = 0;
                newPinCode = "";
                repeatedPinCode = "";
                refreshPassCodeUI();
            }
        });
        // Clear empties the current step's entry and stays on that step; the confirmation step
        // keeps the first PIN.
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pinMode == 0) newPinCode = "";
                repeatedPinCode = "";
                refreshPassCodeUI();
            }
        });
        // All ten keys share one behaviour: the pressed view's own text is appended, so each digit
        // comes from the layout and not from the array index.
        for (int i = 0; i < tvNumbers.length; i++) {
            tvNumbers[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (repeatedPinCode.length() < MasterConstants.PREF_KEY_APP_LOCK_PIN_CODE_LENGTH) {
                        if (pinMode == 0) {
                            newPinCode = newPinCode + ((TextView) view).getText().toString();
                            Log.d(TAG, "newPinCode length = " + newPinCode.length());
                        } else {
                            repeatedPinCode = repeatedPinCode + ((TextView) view).getText().toString();
                            Log.d(TAG, "repeatedPinCode length = " + repeatedPinCode.length());
                        }

                        refreshPassCodeUI();
                    }
                }
            });
        }
        // Removes the last character of the current step's entry; on an empty entry nothing
        // changes, but the screen still redraws.
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pinMode == 0) {
                    if (newPinCode.length() > 0) {
                        newPinCode = newPinCode.substring(0, newPinCode.length() - 1);
                    }
                } else {
                    if (repeatedPinCode.length() > 0) {
                        repeatedPinCode = repeatedPinCode.substring(0, repeatedPinCode.length() - 1);
                    }
                }
                refreshPassCodeUI();
            }
        });
    }

    /**
     * Rebuilds the screen from pinMode and the two strings and replaces the tvNext listener on
     * every call, so Next always acts on the current step.
     */
    void refreshPassCodeUI() {

        mClearText.setText(pinMode == 0 ? newPinCode : repeatedPinCode);
        if (pinMode == 0) {
            tvReset.setVisibility(View.GONE);
            tvMiddleLine.setVisibility(View.GONE);
            tvTitle.setText(getResources().getString(R.string.app_lock_set_pincode));
            tvNext.setText(getResources().getString(R.string.app_lock_bottom_next));
            // Four digits is the minimum: below it Next is dimmed but still clickable, and it
            // shows a toast instead of moving on.
            if (newPinCode.length() < 4) {
                tvNext.setTextColor(ContextCompat.getColor(this, R.color.colorWhite_54));
            } else {
                tvNext.setTextColor(ContextCompat.getColor(this, R.color.md_white_1000));
            }
            // Dots are rebuilt from scratch, one for each character entered; three digits give
            // three dots.
            pwdsView.removeAllViews();
            for (int i = 0; i < newPinCode.length(); i++) {
                addDot();
            }

            tvNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (newPinCode.length() < 4) {
                        Toast.makeText(AppLockSetPinCodeActivity.this, getString(isClearText ? R.string.pin_code_min_num_clear_text : R.string.pin_code_min_num_cliper_text), Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d(TAG, "##########################FIRST newPinCode length:" + newPinCode.length());
                        // Moves to step 1 after 250 ms; newPinCode is kept so the confirmation can
                        // be compared with it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pinMode = 1;
                                refreshPassCodeUI();
                            }
                        }, 250);
                    }
                }
            });
        } else if (pinMode == 1) {
            tvReset.setVisibility(View.VISIBLE);
            tvMiddleLine.setVisibility(View.VISIBLE);
            tvTitle.setText(getResources().getString(R.string.app_lock_confirm_pincode));
            pwdsView.removeAllViews();
            for (int i = 0; i < repeatedPinCode.length(); i++) {
                addDot();
            }
            tvNext.setText(getResources().getString(R.string.confirm_big));
            if (repeatedPinCode.length() < 4) {
                tvNext.setTextColor(ContextCompat.getColor(this, R.color.colorWhite_54));
            } else {
                tvNext.setTextColor(ContextCompat.getColor(this, R.color.md_white_1000));
            }
            tvNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only an exact string match moves on; because newPinCode already holds at
                    // least four characters, a match means the confirmation does too.
                    if (repeatedPinCode.equals(newPinCode)) {
                        Log.d(TAG, "##########################SECOND newPinCode length:" + newPinCode.length());
                        // pinMode is set to 2 before saving, so the redraw binds Next to the
                        // handler that opens the pattern screen.
                        pinMode = 2;
                        refreshPassCodeUI();

                        // Saving a new PIN turns the self-lock off, clears the self-destroyed flag
                        // and empties the locked-app list before the code itself is stored.
                        DataUtils.saveBooleanValue(AppLockSetPinCodeActivity.this,
                                "pref_key_app_lock_self_enable", false);
                        DataUtils.saveBooleanValue(AppLockSetPinCodeActivity.this,
                                "pref_key_app_lock_self_destroyed", false);
                        DataUtils.saveStringValue(AppLockSetPinCodeActivity.this,
                                "pref_key_locked_apps", "");

                        DataUtils.saveStringValue(AppLockSetPinCodeActivity.this,
                                "pref_key_app_lock_pin_code", repeatedPinCode);
                        // The permission check runs 250 ms after saving.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkPermission();
                            }
                        }, 250);
                    } else {
                        Toast.makeText(AppLockSetPinCodeActivity.this, getString(R.string.app_lock_confirm_pin_error), Toast.LENGTH_SHORT).show();
                        // On a mismatch only the confirmation is cleared, after 250 ms; the user
                        // stays in step 1 and the first PIN is kept.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                repeatedPinCode = "";
                                refreshPassCodeUI();
                            }
                        }, 250);
                    }
                }
            });
        } else if (pinMode == 2) {
            // Step 2 leaves the title, dots and text as they were and only binds Next to open the
            // pattern screen and close this one.
            tvNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(AppLockSetPinCodeActivity.this, AppLockSetPatternActivity.class);
                    startActivity(i);
                    finish();
                }
            });
        }
    }

    /**
     * Inflates one dot and appends it, centred, to pwdsView; because it is inflated with a null
     * parent, the LayoutParams built here are the ones applied.
     */
    private void addDot() {
        View view = getLayoutInflater().inflate(R.layout.pwd_layout, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        pwdsView.addView(view, params);
    }

    /**
     * If the accessibility service is off, it asks for it with permissionRequestCode and stays on
     * this screen; otherwise the stored reset method decides the next screen.
     */
    void checkPermission() {
        if (!MasterUtils.isAccessibilitySettingsOn(AppLockSetPinCodeActivity.this)) {
            MasterUtils.createAppLockPermissionRequest(AppLockSetPinCodeActivity.this, permissionRequestCode);
        } else {
            // Method 0, also the default when unset, opens the pattern screen unless this run is a
            // PIN-only reset, then finishes; first-time setup also passes skip_button_visible as
            // true. Any other method shows the success panel with a 1000 ms slide.
            if (DataUtils.getIntValue(AppLockSetPinCodeActivity.this,
                    "pref_key_app_lock_reset_password_method", 0) == 0) {
                if (mResetPwdType != MasterUtils.RESET_PWD_TYPE.RESET_PIN_PASSWORD.ordinal()) {
                    Intent intent = new Intent(this, AppLockSetPatternActivity.class);
                    if (!mIsReset) intent.putExtra("skip_button_visible", true);
                    startActivity(intent);
                }
                finish();
            }else{
                translateToSetSuccessful(1000);
            }
        }
    }

    void checkPermissionAgain() {
        if (DataUtils.getIntValue(AppLockSetPinCodeActivity.this,
                "pref_key_app_lock_reset_password_method", 0) == 0) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for permissionRequestCode are handled; the result code and the returned
        // data are not read.
        Log.d(TAG, "onActivityResult FragmentAppLockSetPinCode = " + requestCode);
        if (requestCode == permissionRequestCode) {
            checkPermissionAgain();
        }
    }

    CheckPermissionReceiver checkPermissionReceiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(checkPermissionReceiver);
    }

    /**
     * Relaunches this activity with SINGLE_TOP and CLEAR_TOP, so an existing instance is brought
     * to the front and the activities above it are closed, instead of a new copy being stacked.
     */
    private class CheckPermissionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Intent i = new Intent(context, AppLockSetPinCodeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    public void goToForgetPasswordSettings() {
        MasterUtils.resetPasswordSetup(this, MasterUtils.RESET_PWD_TYPE.RESET_PASSWORD, MasterUtils.RESET_PWD_TYPE.RESET_PASSWORD);
    }

    /**
     * animEnter is built relative to the parent and slides the success panel up from one parent
     * height below into place over duration ms; setFillAfter keeps it at its end position.
     */
    public void translateToSetSuccessful(int duration) {
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1.0f);
        anim.setDuration(duration);
        anim.setFillAfter(true);
        TranslateAnimation animEnter = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animEnter.setDuration(duration);
        animEnter.setFillAfter(true);
        rlTransferToSuccessful.startAnimation(animEnter);
        // The panel has been GONE since onCreate; it is made visible as soon as the slide starts,
        // so the slide can be seen.
        rlTransferToSuccessful.setVisibility(View.VISIBLE);
        animEnter.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(new Runnable() {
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

    /**
     * Shows the reset password tips once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!mHasShowToast) {
            mHasShowToast = true;
            Toast.makeText(this, getString(R.string.reset_lock_pwd_tips), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // A reset gets the close menu and first-time setup gets the skip menu; R.id.menu_close is
        // handled below with the same rule as back.
        inflater.inflate(mIsReset ? R.menu.menu_app_lock_close : R.menu.menu_app_lock_skip, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_close) {
            if (mIsReset) {
                finish();
            } else {
                showStopPwdDialog();
            }
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back follows the same rule as close: during a reset it just finishes, and during
        // first-time setup it asks for confirmation through showStopPwdDialog.
        if (mIsReset) {
            finish();
        } else {
            showStopPwdDialog();
        }
    }

    /**
     * The left button finishes the activity; the right button only dismisses the dialog, so the
     * entries typed so far are kept.
     */
    public void showStopPwdDialog() {
        final CustomDialogBuilder customDialog = new CustomDialogBuilder(this);
        customDialog
                .setDialogTitle(getString(R.string.stop_set_pwd_title))
                .setDialogMsg(getString(R.string.stop_set_pwd_msg))
                .setLeftBtn(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setRightBtn(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        customDialog.dismiss();
                    }
                });
        customDialog.show();
    }
}

/*
 * Shows a PIN pad that checks the typed digits against the PIN that DataUtils holds under
 * "pref_key_app_lock_pin_code". Each key press changes pinCode, and refreshPassCodeUI then redraws
 * the dots and tests for a match. The intent's reset type chooses what a match does: open a
 * password-setup screen, record the app as active and locked, or clear the app's lock flag through
 * AppManager and LockMaster. The activity finishes after any match. onResume reloads
 * appLockPackageName, so the value set in onCreate only holds until the screen is first resumed.
 */
package mobi.renrodor.lockmaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.renrodor.lockmaster.common.MasterConstants;
import mobi.renrodor.lockmaster.utils.MasterUtils;
import mobi.renrodor.lockmaster.utils.PkgUtils;
import mobi.renrodor.lockmaster.utils.ThemeChangeUtil;
import mobi.renrodor.lockmaster.view.CustomTextView;

import renrodor.mobi.apksource.AppManager;
import renrodor.mobi.apksource.common.DataUtils;

public class AppLockPinActivity extends LockBaseActivity {

    String pinCode = "";

    LinearLayout pwdsView;
    ImageView mImgSwitch;

    TextView tvAppName;
    ImageView ivAppIcon;

    TextView[] tvNumbers;
    TextView tvDelete;
    TextView tvClear, mClearText;
    String appLockPackageName = "";

    boolean isClearText;


    Context context;

    Vibrator vibrator = null;

    int times = 4;

    int mResetPwdType;
    boolean mUnlockThisApp;
    String mUnlockedPackageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeChangeUtil.changeTheme(this);
        super.onCreate(savedInstanceState);

        // The reset type arrives as the ordinal of RESET_PWD_TYPE and defaults to NONE. NONE means
        // an ordinary unlock of another app; any other value means the user is confirming the old
        // password before a reset.
        mResetPwdType = getIntent().getIntExtra("reset_password", MasterUtils.RESET_PWD_TYPE.NONE.ordinal());
        mUnlockThisApp = getIntent().getBooleanExtra("unlock_this_app", false);
        mUnlockedPackageName = getIntent().getStringExtra("unlock_package_name");
        setContentView(R.layout.activity_applock_unlock_pin_code);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            setTitle("Magic Locker");
        }
        context = this;

        tvClear = findViewById(R.id.tv_clear_pincode);
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinCode = "";
                refreshPassCodeUI();
            }
        });
        pwdsView = findViewById(R.id.pwdView);
        mClearText = findViewById(R.id.clearText);
        mImgSwitch = findViewById(R.id.imgSwith);
        mImgSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isClearText) {
                    mImgSwitch.setImageResource(R.drawable.ic_visibility_off);
                    pwdsView.setVisibility(View.VISIBLE);
                    mClearText.setVisibility(View.GONE);
                } else {
                    mImgSwitch.setImageResource(R.drawable.ic_visibility);
                    pwdsView.setVisibility(View.GONE);
                    mClearText.setVisibility(View.VISIBLE);
                    mClearText.setText(pinCode);
                }
                isClearText = !isClearText;
            }
        });

        // In NONE mode the package comes from an extra; in reset mode it is this app's own
        // package. Without extras the field stays empty until onResume fills it.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (mResetPwdType == MasterUtils.RESET_PWD_TYPE.NONE.ordinal()) {
                appLockPackageName = extras
                        .getString("pref_key_app_lock_active_app");
            } else
                appLockPackageName = LockMaster.getInstance(this).getSelfPackageName();
        }
        initView();
    }

    @Override
    protected View getContentView() {
        return findViewById(R.id.pin_view);
    }

    @Override
    protected Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    void initView() {
        ivAppIcon = findViewById(R.id.iv_app_icon);
        tvAppName = findViewById(R.id.tv_app_name);
        // Index 9 holds the zero key. The digit that gets appended comes from each view's label
        // text, not from its index.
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
        tvDelete = findViewById(R.id.tv_delete);
        // The vibrate preference defaults to true. When it is off, vibrator stays null and the
        // null check in the key listener skips the feedback.
        boolean isVibration = DataUtils.getBooleanValue(this, "pref_key_app_lock_vibrate_on_press", true);
        if (isVibration) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }

        for (int i = 0; i < tvNumbers.length; i++) {
            tvNumbers[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A press is ignored once pinCode has reached the length limit. Otherwise the
                    // label is appended, for example "12" plus a press of 7 gives "127".
                    if (pinCode.length() < MasterConstants.PREF_KEY_APP_LOCK_PIN_CODE_LENGTH) {
                        pinCode = pinCode + ((TextView) view).getText().toString();
                        Log.d("", "pinCode length = " + pinCode.length());
                        refreshPassCodeUI();
                    }
                    // Vibration runs on every press, including a press that was ignored because
                    // pinCode was full.
                    if (vibrator != null) {
                        vibrator.vibrate(100);
                    }
                }
            });
        }
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting from an empty entry leaves it empty but still refreshes the display.
                if (pinCode.length() > 0)
                    pinCode = pinCode.substring(0, pinCode.length() - 1);
                refreshPassCodeUI();
            }
        });
    }

    void refreshPassCodeUI() {
        // Redrawing and matching only run while the entry is shorter than
        // PREF_KEY_APP_LOCK_PIN_CODE_LENGTH. A stored PIN is matched the moment the entry equals
        // it, without any confirm key.
        if (pinCode.length() < MasterConstants.PREF_KEY_APP_LOCK_PIN_CODE_LENGTH) {
            Log.d("", "+++++++++++++++++++" + "pinCode length：" + pinCode.length());
            // The dots are rebuilt from scratch, one per digit, so their count always equals
            // pinCode.length(). The plain-text view is updated too, so switching visibility shows
            // the current entry.
            pwdsView.removeAllViews();
            for (int i = 0; i < pinCode.length(); i++) {
                addDot();
            }
            mClearText.setText(pinCode);

            if (pinCode.equals(DataUtils.getStringValue(this, "pref_key_app_lock_pin_code", ""))) {


                // RESET_PASSWORD and RESET_PIN_PASSWORD both open the PIN setup screen, but only
                // the latter passes the reset type on. RESET_PATTERN_PASSWORD opens the pattern
                // setup screen.
                if (mResetPwdType != MasterUtils.RESET_PWD_TYPE.NONE.ordinal()) {
                    Intent intent = null;
                    if (mResetPwdType == MasterUtils.RESET_PWD_TYPE.RESET_PASSWORD.ordinal()) {
                        intent = new Intent(this, AppLockSetPinCodeActivity.class);

                    } else if (mResetPwdType == MasterUtils.RESET_PWD_TYPE.RESET_PIN_PASSWORD.ordinal()) {
                        intent = new Intent(this, AppLockSetPinCodeActivity.class);
                        intent.putExtra("reset_password", mResetPwdType);
                    } else if (mResetPwdType == MasterUtils.RESET_PWD_TYPE.RESET_PATTERN_PASSWORD.ordinal())
                        intent = new Intent(this, AppLockSetPatternActivity.class);

                    startActivity(intent);

                } else if (!mUnlockThisApp && !mIsUnlock) {
                    // This is a first unlock of a normal app. The package becomes the active app
                    // and is appended to the semicolon-separated locked list without checking for
                    // an existing entry, for example "a;" becomes "a;b;".
                    DataUtils.saveStringValue(this,
                            "pref_key_app_lock_active_app",
                            appLockPackageName);
                    String lockedApps = DataUtils.getStringValue(this, "pref_key_locked_apps", "");

                    lockedApps += appLockPackageName + ";";
                    DataUtils.saveStringValue(this,
                            "pref_key_locked_apps",
                            lockedApps);

                } else {

                    // In every other case the app's lock flag is cleared, and LockMaster is told
                    // to refresh its state.
                    AppManager.getInstance(this).updateLockFlag(false, appLockPackageName);
                    LockMaster.getInstance(this).update();

                }

                // Every matching branch closes this screen.
                finish();
            }
        }
    }

    private void addDot() {
        View view = getLayoutInflater().inflate(R.layout.pwd_layout,
                null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        pwdsView.addView(view, params);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mResetPwdType == MasterUtils.RESET_PWD_TYPE.NONE.ordinal()) {
            // This overwrites the package chosen in onCreate with the one saved under
            // "pref_key_app_lock_being_locked_app". The name shown above the pad follows that
            // value.
            appLockPackageName = DataUtils.getStringValue(this, "pref_key_app_lock_being_locked_app", "");
            tvAppName.setText(PkgUtils.getLockAppName(this, appLockPackageName));

        } else {

            appLockPackageName = LockMaster.getInstance(this).getSelfPackageName();
            tvAppName.setText(getString(R.string.enter_old_pwd));

        }
        // The icon is only looked up when a package name is known; otherwise the previous image
        // stays.
        if (!appLockPackageName.isEmpty()) {
            ivAppIcon.setImageDrawable(PkgUtils.getLockAppIcon(this, appLockPackageName));
        }
        int counter = DataUtils.getIntValue(this, "AL_SURVEY_FLAG", 0);

        if (counter == times) {
        }

    }


    /**
     * Returns true only in ordinary unlock mode, not while confirming a password for a reset.
     */
    @Override
    public boolean isVisible() {
        return mResetPwdType == MasterUtils.RESET_PWD_TYPE.NONE.ordinal();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the text is reset. The dots and the plain-text view keep showing the old entry until
     * refreshPassCodeUI runs.
     */
    public void clear() {
        pinCode = "";
    }

    @Override
    public String getLockPackageName() {
        return appLockPackageName;
    }

    /**
     * Clears the toolbar menu and swaps the title for the old-password prompt.
     */
    @Override
    public void onUnlock() {
        getToolbar().getMenu().clear();
        tvAppName.setText(getString(R.string.enter_old_pwd));
    }


}

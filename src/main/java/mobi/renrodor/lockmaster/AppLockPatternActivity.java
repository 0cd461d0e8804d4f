/*
 * Screen where a drawn pattern is checked against the stored pattern. The reset_password extra
 * selects the mode. NONE means locking or unlocking a target app, and any other value means
 * checking the old pattern before opening a screen to set a new PIN or pattern. In NONE mode a
 * match either clears the app's lock flag, when unlock_this_app or the base class's mIsUnlock is
 * set, or adds the package to the semicolon-separated locked-app preference. In both modes the
 * activity then finishes. The target package is set in onCreate and set again in every onResume.
 */
package mobi.renrodor.lockmaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import mobi.renrodor.lockmaster.utils.MasterUtils;
import mobi.renrodor.lockmaster.utils.PkgUtils;
import mobi.renrodor.lockmaster.utils.ThemeChangeUtil;
import mobi.renrodor.lockmaster.view.CustomTextView;
import mobi.renrodor.lockmaster.view.LocusPassWordViewTheme;

import renrodor.mobi.apksource.AppManager;
import renrodor.mobi.apksource.common.DataUtils;

public class AppLockPatternActivity extends LockBaseActivity {



    TextView tvTitle;
    TextView tvAppName;

    ImageView ivAppIcon;
    CustomTextView tvForgetPassword;

    String appLockPackageName = "";
    int times  = 4;
    int mResetPwdType;
    boolean mUnlockThisApp;
    String mUnlockedPackageName;


    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so any theme it applies is in place
        // when the views are inflated.
        ThemeChangeUtil.changeTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_unlock_pattern);

        mUnlockThisApp = getIntent().getBooleanExtra("unlock_this_app",false);

        // With no extra, the mode defaults to the ordinal of NONE.
        mResetPwdType = getIntent().getIntExtra("reset_password", MasterUtils.RESET_PWD_TYPE.NONE.ordinal());

        mUnlockedPackageName = getIntent().getStringExtra("unlock_package_name");

        context = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        if(null != toolbar){
            setSupportActionBar(toolbar);
            setTitle("Magic Locker");
        }

        Bundle bundle = getIntent().getExtras();
        if(null != bundle){
            // In NONE mode the target comes from the extras; in any reset mode it is this app's
            // own package. onResume replaces the NONE-mode value with the one stored in
            // preferences.
            if(mResetPwdType == MasterUtils.RESET_PWD_TYPE.NONE.ordinal()){
                appLockPackageName =  bundle.getString("pref_key_app_lock_active_app");
            }else {
                appLockPackageName =  LockMaster.getInstance(this).getSelfPackageName();
            }
        }



        initView();

    }

    @Override
    protected View getContentView() {
        return findViewById(R.id.pattern_view);
    }

    @Override
    protected Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    public String getLockPackageName() {
        return appLockPackageName;
    }

    @Override
    public void onUnlock() {

        // After an unlock, the toolbar menu is emptied and the prompt asks for the old password.
        getToolbar().getMenu().clear();
        tvAppName.setText(getString(R.string.enter_old_pwd));
    }

    private LocusPassWordViewTheme viewPattern;

    void initView(){
        tvTitle = findViewById(R.id.tv_title);
        ivAppIcon = findViewById(R.id.iv_app_icon);
        tvAppName = findViewById(R.id.tv_app_name);
        viewPattern = findViewById(R.id.view_pattern);
        viewPattern.setPasswordMinLength(0);
        viewPattern.setOnCompleteListener(new LocusPassWordViewTheme.OnCompleteListener() {
            @Override
            public void onComplete(String password) {
                // The whole drawn pattern string must equal the stored pattern string exactly.
                if (password.equals(DataUtils.getStringValue(AppLockPatternActivity.this, "pref_key_app_lock_pattern_code", ""))) {

                    // RESET_PASSWORD opens the PIN setup screen with no extra. RESET_PIN_PASSWORD
                    // opens the same screen and passes the mode on. RESET_PATTERN_PASSWORD opens
                    // the pattern setup screen.
                    if(mResetPwdType != MasterUtils.RESET_PWD_TYPE.NONE.ordinal()){
                        Intent intent = null;
                        if(mResetPwdType == MasterUtils.RESET_PWD_TYPE.RESET_PASSWORD.ordinal()){
                            intent = new Intent(AppLockPatternActivity.this,AppLockSetPinCodeActivity.class);
                        }else if(mResetPwdType == MasterUtils.RESET_PWD_TYPE.RESET_PIN_PASSWORD.ordinal()){
                            intent = new Intent(AppLockPatternActivity.this,AppLockSetPinCodeActivity.class);
                            intent.putExtra("reset_password",mResetPwdType);
                        }else if(mResetPwdType == MasterUtils.RESET_PWD_TYPE.RESET_PATTERN_PASSWORD.ordinal()){
                            intent = new Intent(AppLockPatternActivity.this,AppLockSetPatternActivity.class);
                        }

                        startActivity(intent);


                    }else{


                        DataUtils.saveStringValue(AppLockPatternActivity.this, "pref_key_app_lock_active_app", appLockPackageName);
                        // In unlock mode the lock flag is cleared in AppManager, and then
                        // LockMaster is told to refresh.
                        if(mUnlockThisApp || mIsUnlock){
                            AppManager.getInstance(AppLockPatternActivity.this).updateLockFlag(false, appLockPackageName);
                            LockMaster.getInstance(AppLockPatternActivity.this).update();
                        }else {
                            //add to lock app list.
                            String lockedApps = DataUtils.getStringValue(AppLockPatternActivity.this, "pref_key_locked_apps", "");
                            // Entries are joined with ";", so "" becomes "pkg.one;" and then
                            // "pkg.one;pkg.two;". Nothing checks for an existing entry, so locking
                            // the same package twice lists it twice.
                            lockedApps += appLockPackageName + ";";
                            DataUtils.saveStringValue(AppLockPatternActivity.this, "pref_key_locked_apps", lockedApps);
                        }
                    }
                    // The screen finishes after any successful match, so in reset mode the setup
                    // screen takes its place.
                    AppLockPatternActivity.this.finish();
                } else {
                    // On a mismatch the drawn pattern is cleared and a toast is shown, and the
                    // screen stays open for another try.
                    viewPattern.clearPassword();
                    Toast.makeText(context,getString(R.string.app_lock_confirm_pattern_error),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean isVisible() {
        // Reports true only in NONE mode, that is, when no password reset is in progress.
        return mResetPwdType == MasterUtils.RESET_PWD_TYPE.NONE.ordinal();
    }



    @Override
    protected void onResume() {
        super.onResume();
        if(mResetPwdType == MasterUtils.RESET_PWD_TYPE.NONE.ordinal()){

            // The target is re-read from "pref_key_app_lock_being_locked_app" on each resume, so
            // the name and icon follow whichever app is being locked now.
            appLockPackageName = DataUtils.getStringValue(AppLockPatternActivity.this, "pref_key_app_lock_being_locked_app", "");
            tvAppName.setText(PkgUtils.getLockAppName(this, appLockPackageName));

        }else {
            appLockPackageName =  LockMaster.getInstance(this).getSelfPackageName();
            tvAppName.setText(getString(R.string.enter_old_pwd));


        }

        // The icon is only loaded for a non-empty package; in reset mode this is always the app's
        // own package.
        if (!appLockPackageName.isEmpty()) {

            ivAppIcon.setImageDrawable(PkgUtils.getLockAppIcon(this, appLockPackageName));
        }


        int counter = DataUtils.getIntValue(AppLockPatternActivity.this,"AL_SURVEY_FLAG",0);
        if(counter == times){
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}

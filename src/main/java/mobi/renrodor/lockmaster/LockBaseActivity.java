/*
 * Base for screens that lock another app: subclasses name the locked package and react to unlock,
 * while this class builds the overflow menu and handles its items.
 */
package mobi.renrodor.lockmaster;

import android.view.Menu;
import android.view.MenuItem;

import mobi.renrodor.lockmaster.utils.MasterUtils;

public abstract class LockBaseActivity extends BaseActivity {

    /**
     * Set just before onUnlock when the unlock item is chosen, so subclasses can tell that path
     * apart.
     */
    protected boolean mIsUnlock;
    /**
     * @return the packageName of the locked app
     */

    public abstract String getLockPackageName();

    public abstract void onUnlock();
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Subclasses hide the menu by overriding isVisible; which menu is inflated depends on
        // whether a pattern has been set.
        if(isVisible()) {
            getMenuInflater().inflate(MasterUtils.hasSetPattern(LockBaseActivity.this)
                    ? R.menu.menu_app_lock_activity_settings : R.menu.menu_app_lock_activity_pin_settings, menu);
            return true;
        }
        return false;
    }

    protected boolean isVisible(){
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.overflow_menu_app_lock_unlock_this_app) {
            mIsUnlock = true;
            onUnlock();
        } else if (id == R.id.overflow_menu_app_lock_forgot_password) {
            MasterUtils.resetPasswordSetup(this, MasterUtils.RESET_PWD_TYPE.RESET_PASSWORD,
                    MasterUtils.RESET_PWD_TYPE.RESET_PATTERN_PASSWORD);
            finish();
        } else if (id == android.R.id.home){
            onBackPressed();
        } else {

            return super.onOptionsItemSelected(item);
        }

        return true;
    }
}

/*
 * Runs the app-lock main screen. A material drawer with three entries (apps list, themes,
 * settings) sits in a crossfader with a mini drawer, and the chosen entry's view is swapped into
 * main_content; the position is saved in preferences so later launches reopen it. Tapping an app,
 * or the set-password setting, first makes sure the accessibility service and, on API 23 and up,
 * the overlay permission are granted: a floating tip and polling timers wait for them and then
 * relaunch this activity. After that the click toggles the app's lock flag or starts PIN or
 * pattern setup. Toolbar sort and search feed the apps view through notifyChanged, and a
 * FILE_DB_CHANGED broadcast makes it reload.
 */
package mobi.renrodor.locker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikepenz.crossfader.Crossfader;
import com.mikepenz.crossfader.util.UIUtils;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.MiniDrawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialize.MaterializeBuilder;
import com.mikepenz.materialize.color.Material;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.renrodor.locker.Interface.IApps;
import mobi.renrodor.locker.Interface.IContentView;
import mobi.renrodor.locker.Interface.ISettingView;
import mobi.renrodor.locker.common.AccessibilityFloatingBundle;
import mobi.renrodor.locker.common.AccessibilityTipsFloatingView;
import mobi.renrodor.locker.common.Constants;
import mobi.renrodor.locker.common.MenuItemData;
import mobi.renrodor.locker.common.ViewerChangeListener;
import mobi.renrodor.locker.common.ViewerSelectPopWindowWrapper2;
import mobi.renrodor.locker.contentview.AppsView;
import mobi.renrodor.locker.contentview.SettingView;
import mobi.renrodor.locker.contentview.ThemesView;
import mobi.renrodor.locker.util.CrossfadeWrapper;
import mobi.renrodor.locker.util.Utils;
import mobi.renrodor.locker.view.CustomSearchView;
import mobi.renrodor.lockmaster.AppLockSetPatternActivity;
import mobi.renrodor.lockmaster.AppLockSetPinCodeActivity;
import mobi.renrodor.lockmaster.LockMaster;
import mobi.renrodor.lockmaster.accessibility.overdraw.RequestDrawOverlayActivity;
import mobi.renrodor.lockmaster.common.MasterConstants;
import mobi.renrodor.lockmaster.utils.MasterUtils;

import renrodor.mobi.apksource.AppManager;
import renrodor.mobi.apksource.common.ApkInfo;
import renrodor.mobi.apksource.common.DataUtils;
import renrodor.mobi.apksource.common.SourceConstants;

/**
 * Implements the callbacks of the accessibility tip, LockMaster and the three content views, so
 * each of them calls back into this activity.
 */
public class MainActivity extends AppCompatActivity implements
        AccessibilityTipsFloatingView.CallBack, LockMaster.Callback, AppsView.Callback, ThemesView.Callback, SettingView.Callback {
    private static final String TAG = "MainActivity";

    private FirebaseAnalytics mFirebaseAnalytics;

    private AccountHeader headerResult = null;
    /**
     * The full drawer built from mBuilder; onBackPressed, onSaveInstanceState and the mini drawer
     * all use it. The local boolean named result in onOptionsItemSelected hides this field inside
     * that method.
     */
    private Drawer result = null;
    private MiniDrawer miniResult = null;
    private Crossfader crossFader;
    /**
     * The apps page is made in onCreate and reused by getDrawerContent, while the themes and
     * settings pages are rebuilt each time they are selected.
     */
    IApps mAppContent;
    ISettingView mSettingContent;
    IContentView mThemesContent;
    /**
     * Selected drawer position, restored from pref_key_app_lock_navi_curr_index; the sort and
     * search toolbar items appear only when it is 0.
     */
    int mCurrIndex;

    /**
     * Removes the accessibility tip after 5 seconds; removeAccessibilityToast also cancels it.
     */
    private Timer mFloatingTimer;
    /**
     * Polls every 20 ms until accessibility is on, then removes the tip.
     */
    private Timer mSettingTimer;
    Timer mCheckAccessibilityTimer;
    /**
     * Shared by startCheckAccessibilityTimerSchedule and startDrawOverlayTimerSchedule, so
     * starting either poll cancels whichever one is running.
     */
    Timer mDrawOverlayTimer;
    /**
     * Non-null only while the tip overlay is shown; it holds the window manager and view that
     * removeAccessibilityToast detaches.
     */
    protected AccessibilityFloatingBundle mFloatingBundle;

    LockMaster mLockMaster;
    /**
     * Last app tapped in the list; drawLockPwd does nothing while it is null, so password setup
     * after returning from settings needs an earlier app tap.
     */
    ApkInfo mCurrInfo;

    /**
     * Last sort value applied; it starts at 0 and is not loaded from preferences, and
     * dealDataSortChange ignores a value equal to it.
     */
    public int mSortType;
    /**
     * Whether only locked apps are shown; loaded in onCreate from pref_key_app_lock_lock_type and
     * shown as the highlight state in the sort popup.
     */
    public boolean isLockedApps;

    Toolbar mToolbar;
    FrameLayout mSearchBar;

    /**
     * Set whenever this activity finishes itself (another app active, theme change, preview) so
     * that onDestroy skips writing the self-lock flags.
     */
    boolean mAbnormalFinish;

    /**
     * Kept as a field so addNaviItems can add the items before buildView is called.
     */
    DrawerBuilder mBuilder;

    /**
     * Fixed order: name ascending, name descending, time ascending, time descending.
     */
    public static List<SourceConstants.SortType> mSortTypes = new ArrayList<>();
    static {
        mSortTypes.add(SourceConstants.SortType.NAME_ASC);
        mSortTypes.add(SourceConstants.SortType.NAME_DESC);
        mSortTypes.add(SourceConstants.SortType.TIME_ASC);
        mSortTypes.add(SourceConstants.SortType.TIME_DESC);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mLockMaster = new LockMaster(this, true);
        // Paired with the unregister call in onDestroy.
        registerFileDBChangedBroadcastReceiver();

        // Created before getContent so that page 0 reuses this instance instead of building a
        // second one.
        mAppContent = new AppsView(this, this);

        mCurrIndex = DataUtils.getIntValue(this,"pref_key_app_lock_navi_curr_index",0);
        // Runs before mToolbar and mSearchBar are looked up, so on this first call page 0 leaves
        // their visibility as the layout sets it.
        getContent(mCurrIndex);

        // When an earlier instance was closed normally (onDestroy wrote
        // pref_key_app_lock_self_destroyed) and a password exists, self-locking is switched on
        // again.
        if (hasPwd()) {
            if (DataUtils.getBooleanValue(this, "pref_key_app_lock_self_destroyed", false))
            {
                DataUtils.saveBooleanValue(this, "pref_key_app_lock_self_enable", true);
            }
        }
        mToolbar = findViewById(R.id.toolbar);
        mSearchBar = findViewById(R.id.search_view_container);

        isLockedApps = DataUtils.getBooleanValue(this, "pref_key_app_lock_lock_type", false);

        if (mToolbar != null) {
            // The toolbar must be the action bar for onCreateOptionsMenu and onPrepareOptionsMenu
            // to fill it.
            setSupportActionBar(mToolbar);
        }

        //init the materialize styling
        new MaterializeBuilder(this).build();

        // Sample profiles, not attached to the header
        new ProfileDrawerItem().withName("Sample User").withEmail("sample.user@mail.example").withIcon("https://avatars.example/sample1.png");
        new ProfileDrawerItem().withName("Other User").withEmail("other.user@mail.example").withIcon(Uri.parse("https://avatars.example/sample2.png"));

        // Create the AccountHeader
        headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(false)
                .withHeaderBackground(new ColorDrawable(Material.Green._700.getAsColor()))
                .withSavedInstance(savedInstanceState)
                .build();

        // The highlighted item is read from the same preference as mCurrIndex, so it matches the
        // page getContent just showed.
        mBuilder = new DrawerBuilder()
                .withActivity(this)
                .withSelectedItemByPosition(DataUtils.getIntValue(this, "pref_key_app_lock_navi_curr_index", 0))
                .withTranslucentStatusBar(false)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        mCurrIndex = position;
                        // Saving the position lets a relaunch through startSelf or updateNavi
                        // reopen the same page.
                        DataUtils.saveIntValue(MainActivity.this, "pref_key_app_lock_navi_curr_index", position);

                        // Rebuilds the toolbar menu for the new position: sort and search for
                        // position 0, empty otherwise.
                        refreshMenu(mToolbar.getMenu(), true);

                        // Only positions 0 to 2 have a content view. addNaviItems adds exactly
                        // three items, so every click swaps the page.
                        if (position <= 2) {
                            getContent(position);
                        }

                        // mSettingContent stays set after the user leaves the settings page, so
                        // once settings has been opened this runs on every click.
                        if (mSettingContent != null) {
                            mSettingContent.updateLabel(MainActivity.this);
                        }

                        return true;
                    }
                })
                .withSavedInstance(savedInstanceState);

        // Must run before buildView, or the drawer is built with no items.
        addNaviItems();

        // buildView creates the drawer without adding it to the activity layout; its slider is
        // placed in the crossfader below instead.
        result = mBuilder.buildView();
        miniResult = new MiniDrawer().withDrawer(result).withAccountHeader(headerResult);

        //get the widths in px for the first and second panel
        int firstWidth = (int) UIUtils.convertDpToPixel(200, this);
        // Expanded panel 200 dp and mini panel 72 dp; on a screen with density 2.0 that is 400 px
        // and 144 px.
        int secondWidth = (int) UIUtils.convertDpToPixel(72, this);

        //create and build our crossfader (see the MiniDrawer is also builded in here, as the build method returns the view to be used in the crossfader)
        crossFader = new Crossfader<>()
                .withContent(findViewById(R.id.main_content))
                .withFirst(result.getSlider(), firstWidth)
                .withSecond(miniResult.build(this), secondWidth)
                .withGmailStyleSwiping()
                .withSavedInstance(savedInstanceState)
                .build();

        //define the crossfader to be used with the miniDrawer. This is required to be able to automatically toggle open / close
        miniResult.withCrossFader(new CrossfadeWrapper(crossFader));

        //define a shadow (this is only for normal LTR layouts if you have a RTL app you need to define the other one
        crossFader.getCrossFadeSlidingPaneLayout().setShadowResourceLeft(R.drawable.material_drawer_shadow_left);

    }

    /**
     * Returns a drawable resource for the selected icon, not a colour. The theme index pref (-1
     * default, 0 or 1) picks the set and the position picks the icon; for example index 0 and
     * position 2 give ic_setting_enable_2. Any other index or position keeps
     * ic_lock_enable_default.
     */
    private int getNaviColor(int position){
        int enableIndex=DataUtils.getIntValue(this, "pref_key_navi_enable_color", -1);
        Log.d("","####################getNaviColor enableIndex:"+enableIndex);
        int color = R.drawable.ic_lock_enable_default;
        if(enableIndex==-1){
            if(position==0){
                color = R.drawable.ic_lock_enable_default;
            }else if(position==1){
                color =  R.drawable.ic_customized_enable_default;
            }else if(position==2){
                color =  R.drawable.ic_setting_enable_default;
            }else if(position==3){
                color =  R.drawable.ic_gift_enable_default;
            }
        }else if(enableIndex==0){
            if(position==0){
                color =  R.drawable.ic_lock_enable_2;
            }else if(position==1){
                color =  R.drawable.ic_customized_enable_2;
            }else if(position==2){
                color =  R.drawable.ic_setting_enable_2;
            }else if(position==3){
                color =  R.drawable.ic_gift_enable_2;
            }
        }else if(enableIndex==1){
            if(position==0){
                color =  R.drawable.ic_lock_enable_1;
            }else if(position==1){
                color =  R.drawable.ic_customized_enable_1;
            }else if(position==2){
                color =  R.drawable.ic_setting_enable_1;
            }else if(position==3){
                color =  R.drawable.ic_gift_enable_1;
            }
        }
        return color;
    }

    /**
     * Shows the apps page, the same as getContent(0).
     */
    private View getDefaultContent()
    {
        return getContent(0);
    }

    /**
     * Clears main_content and adds the page for the position; it returns the container, not the
     * page, and leaves the container empty when no page exists.
     */
    private View getContent(int position)
    {
        ViewGroup content = findViewById(R.id.main_content);
        content.removeAllViews();

        View itemView = getDrawerContent(position);
        if (itemView != null)
        {
            content.addView(itemView);
        }

        return content;
    }

    /**
     * Case 0 makes the toolbar and search bar visible; cases 1 and 2 leave them as they were. The
     * default case replaces mAppContent but returns null, so nothing is shown.
     */
    private View getDrawerContent(int position)
    {
        View contentView = null;
        switch (position)
        {
            case 0 :
                if (mAppContent == null)
                    mAppContent = new AppsView(this, this);
                contentView = mAppContent.getRootView();
                if (mToolbar != null)
                    mToolbar.setVisibility(View.VISIBLE);
                if (mSearchBar != null)
                    mSearchBar.setVisibility(View.VISIBLE);
                break;

            case 1 :
                mThemesContent = new ThemesView(this, this);
                contentView = mThemesContent.getRootView();
                break;

            case 2 :
                mSettingContent = new SettingView(this, this);
                contentView = mSettingContent.getRootView();
                break;

            default:
                mAppContent = new AppsView(this, this);
        }
        return contentView;
    }


    /**
     * Adds the drawer state and then the crossfader state to the bundle; onCreate reads both back
     * through withSavedInstance.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        Bundle savedInstanceState = result.saveInstanceState(outState);
        //add the values which need to be saved from the crossfader to the bundle
        savedInstanceState = crossFader.saveInstanceState(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * The ids menu_1 and menu_2 of this menu are handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        //handle the back press :D close the drawer first and if the drawer is closed close the activity
        if (result != null && result.isDrawerOpen()) {
            result.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Home acts as back, so an open drawer closes before the activity does.
            case android.R.id.home: {
                onBackPressed();
                result = true;
                break;
            }
            case R.id.menu_1: {
                sortOnClick();
                result = true;
                break;
            }
            case R.id.menu_2: {
                searchOnClick();
                result = true;
                break;

            }
            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }

        return result;
    }

    /**
     * On any page other than the apps page the menu is emptied each time it is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (mCurrIndex != 0) {
            menu.clear();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Always clears first, so calling it again never duplicates items. The order argument of
     * menu.add is the item id, so sort (1) comes before search (2) whatever order the HashMap
     * returns.
     */
    private void refreshMenu(Menu menu, boolean isToolbarMenu) {
        menu.clear();
        if (mCurrIndex == 0) {
            Map<Integer, MenuItemData> menuItemDataMap = buildMenuItemDataMap();
            for (Iterator<Map.Entry<Integer, MenuItemData>> iterator = menuItemDataMap.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<Integer, MenuItemData> entry = iterator.next();
                MenuItemData itemData = entry.getValue();
                initMenuItemData(menu, itemData, isToolbarMenu);
            }
        }
    }

    protected void initMenuItemData(Menu menu, MenuItemData itemData, boolean isToolbarMenu) {
        // Items flagged alwaysInTitle belong only in the toolbar, so they are skipped when
        // filling any other menu.
        if (!isToolbarMenu && itemData.alwaysInTitle)
            return;

        // The item id is passed as both id and order.
        MenuItem menuItem = menu.add(Menu.NONE, itemData.itemId, itemData.itemId, itemData.titleResId);
        // A drawable id of 0 means no icon.
        if (itemData.drawableResId > 0)
            menuItem.setIcon(ContextCompat.getDrawable(this, itemData.drawableResId));

        if (itemData.actionProvider != null)
            MenuItemCompat.setActionProvider(menuItem, itemData.actionProvider);

        if (itemData.alwaysInTitle)
            MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (itemData.listener != null)
            menuItem.setOnMenuItemClickListener(itemData.listener);
    }

    /**
     * These ids also set the menu order. Items built with them have their own click listeners,
     * which call the same sortOnClick and searchOnClick as the R.id.menu_1 and menu_2 branches.
     */
    protected int MENU_ITEM_SORT = 1;
    protected int MENU_ITEM_SEARCH = 2;

    protected Map<Integer, MenuItemData> buildMenuItemDataMap() {
        Map<Integer, MenuItemData> menuItemDataMap = new HashMap<Integer, MenuItemData>();

        menuItemDataMap.put(MENU_ITEM_SORT, buildSortMenuItem(MENU_ITEM_SORT));
        menuItemDataMap.put(MENU_ITEM_SEARCH, buildSearchMenuItem(MENU_ITEM_SEARCH));

        return menuItemDataMap;
    }

    protected MenuItemData buildSortMenuItem(int itemId) {
        return new MenuItemData(itemId, R.string.action_sort,
                R.drawable.ic_sort, true, new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                sortOnClick();
                return true;
            }
        });
    }

    protected MenuItemData buildSearchMenuItem(int itemId) {
        return new MenuItemData(itemId, R.string.action_search,
                R.drawable.ic_search, true, new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                searchOnClick();
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On return from accessibility settings with API 23 or higher and no overlay permission,
        // overlay permission is requested (drawOverlayRequestCode) and polled for. Otherwise the
        // tip is removed and password setup continues.
        if (requestCode == Constants.REQUEST_CODE_SETTING) {
            if (Build.VERSION.SDK_INT >= 23 && !Utils.canDrawOverlay(this)) {
                Intent intent = new Intent(this, RequestDrawOverlayActivity.class);
                startActivityForResult(intent, MasterConstants.drawOverlayRequestCode);
                startDrawOverlayTimerSchedule();
            } else {
                removeAccessibilityToast();
                drawLockPwd();
            }
        } else if (requestCode == MasterConstants.drawOverlayRequestCode) {
            removeAccessibilityToast();
            drawLockPwd();
        }
    }

    /**
     * Starts PIN setup when no PIN is stored and pattern setup otherwise, but only when an app has
     * been tapped, accessibility is on and, on API 23 and up, overlays are allowed.
     */
    private void drawLockPwd(){
        Log.d(TAG, "################drawLockPwd");
        if (mCurrInfo != null && MasterUtils.isAccessibilitySettingsOn(this)
                && (Build.VERSION.SDK_INT < 23 || Utils.canDrawOverlay(this))) {

            // new User, setup the pin code
            String pinCode = DataUtils.getStringValue(this, "pref_key_app_lock_pin_code", "");
            if (pinCode.isEmpty()) {
                Intent intentLock = new Intent(this, AppLockSetPinCodeActivity.class);
                intentLock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentLock);
            } else {
                Intent intentLock = new Intent(this, AppLockSetPatternActivity.class);
                intentLock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentLock);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate.
        unregisterFileDBChangedBroadcastReceiver();

        // Also cancels mFloatingTimer; the other two timers are cancelled below.
        removeAccessibilityToast();
        if (mSettingTimer != null) mSettingTimer.cancel();
        if (mDrawOverlayTimer != null) mDrawOverlayTimer.cancel();

        // A normal close with a password set records self_enable and self_destroyed, which the
        // next onCreate reads.
        if (hasPwd() && !mAbnormalFinish) {
            DataUtils.saveBooleanValue(this, "pref_key_app_lock_self_enable", true);
            DataUtils.saveBooleanValue(this, "pref_key_app_lock_self_destroyed", true);
        }
    }

    /**
     * On FILE_DB_CHANGED the apps page reloads its list; nothing happens if the apps page does not
     * exist.
     */
    private BroadcastReceiver mFileDBChangedBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(SourceConstants.FILE_DB_CHANGED)) {

                if (mAppContent != null) {
                    mAppContent.updateApps();
                    Log.d(TAG, "##############################DATA CHANGED .SIZE:" + AppManager.getInstance(MainActivity.this).getApksList().size());
                }
            }
        }
    };

    /***
     * register FILE_DB_CHANGED boradcast receiver.
     */
    public void registerFileDBChangedBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(SourceConstants.FILE_DB_CHANGED);
        registerReceiver(mFileDBChangedBroadcastReceiver, myIntentFilter);
    }

    public void unregisterFileDBChangedBroadcastReceiver() {
        unregisterReceiver(mFileDBChangedBroadcastReceiver);
    }

    /**
     * Applies the theme's toolbar background, then finishes if pref_key_app_lock_active_app names
     * another package. For example "com.other.app" closes this screen, while an empty value or
     * this app's own package keeps it open.
     */
    @RequiresApi(api = 16)
    @Override
    protected void onResume() {
        super.onResume();
        mToolbar.setBackground(ContextCompat.getDrawable(this, getToolbarBgColor()));
        String lockedApp = DataUtils.getStringValue(this, "pref_key_app_lock_active_app", "");
        Log.d(TAG, "ActivityMain.onResume() - lockedApp = " + lockedApp);
        if (!lockedApp.isEmpty() && !lockedApp.equals(getPackageName())) {
            // Another app is currently active, close this screen
            mAbnormalFinish = true;
            finish();
        }
    }

    /**
     * Returns a colour resource id, which ContextCompat.getDrawable turns into a drawable: -1 or
     * an unknown index gives pwd_bg, 0 gives left_theme_bg_1 and 1 gives left_theme_bg_2.
     */
    private int getToolbarBgColor(){
        int enableIndex=DataUtils.getIntValue(this, "pref_key_navi_enable_color", -1);
        Log.d("","####################getNaviColor enableIndex:"+enableIndex);
        int color = R.color.pwd_bg;
        if(enableIndex==-1){
            color=R.color.pwd_bg;
        }else if(enableIndex==0){
            color=R.color.left_theme_bg_1;
        }else if(enableIndex==1){
            color=R.color.left_theme_bg_2;
        }
        return color;
    }

    /**
     * Asks the apps page; without one, no app needs locking.
     */
    @Override
    public boolean isAppNeedLock(String packageName) {
        boolean isLock = false;
        if (mAppContent != null) {
            isLock = mAppContent.isAppNeedLock(packageName);
        }
        return isLock;
    }

    @Override
    public String getSelfPackageName() {
        return getPackageName();
    }

    public boolean hasPwd() {
        return MasterUtils.hasSetPwd(this);
    }

    /**
     * Reports only whether the accessibility service is on; overlay permission is not checked
     * here.
     */
    public boolean checkPermission() {
        if (!MasterUtils.isAccessibilitySettingsOn(this)) {
            Log.d("accessibility_checking", "false");
            return false;
        } else {
            Log.d("accessibility_checking", "true");
            return true;
        }
    }

    @Override
    public void onAccessibilityTipViewDismiss() {
        removeAccessibilityToast();
    }

    /**
     * Removes the accessibility tip overlay and cancels its timer
     */
    protected synchronized void removeAccessibilityToast() {
        if (mFloatingBundle != null) {
            mFloatingBundle.getWindowManager().removeView(mFloatingBundle.getFloatingView());
            mFloatingBundle = null;
        }

        if (mFloatingTimer != null) {
            mFloatingTimer.cancel();
        }
    }

    /**
     * Sets up the TimerTask to remove the Overlay
     */
    protected void startFloatingTimerSchedule() {
        if (mFloatingTimer != null) {
            mFloatingTimer.cancel();
        }

        // Using timer task to remove the window after 5 seconds
        mFloatingTimer = new Timer();
        // Although a 5000 ms period is given, the task cancels its own timer first, so it runs
        // only once.
        mFloatingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mFloatingTimer.cancel();
                removeAccessibilityToast();
            }
        }, 5000, 5000); //execute in every 5000 ms
    }

    /**
     * Only removes the tip; relaunching the activity is left to the check-accessibility poll
     * started beside it.
     */
    protected void startSettingTimerSchedule() {
        if (mSettingTimer != null) mSettingTimer.cancel();
        mSettingTimer = new Timer();
        mSettingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (MasterUtils.isAccessibilitySettingsOn(MainActivity.this)) {
                    mSettingTimer.cancel();
                    removeAccessibilityToast();
                }
            }
        }, 50, 20);
    }

    /**
     * Clears the tip and brings MainActivity to the front; FLAG_ACTIVITY_CLEAR_TOP reuses an
     * instance already in the task and closes the activities above it.
     */
    private void startSelf() {
        removeAccessibilityToast();
        Intent it = new Intent(this, MainActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
    }

    /**
     * Anchors the sort popup to the first toolbar action button. It reads Toolbar's private
     * mMenuView by reflection; if that field is null the toolbar stays the anchor, if it has no
     * children the menu view is used, and any reflection error falls back to the toolbar.
     */
    protected void sortOnClick() {
        View anchor = mToolbar;

        final Toolbar toolbar = mToolbar;
        final Class c = toolbar.getClass();
        try {
            final Field f = c.getDeclaredField("mMenuView");
            f.setAccessible(true);
            ActionMenuView mMenuView = (ActionMenuView)f.get(toolbar);
            if (mMenuView != null) {
                if (mMenuView.getChildCount() > 0) {
                    anchor = mMenuView.getChildAt(0);
                } else {
                    anchor = mMenuView;
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // 4 is used when no sort choice has been saved.
        int sortType= DataUtils.getIntValue(MainActivity.this, "pref_key_app_lock_sort_type", 4);
        ViewerSelectPopWindowWrapper2 viewerSelectPopWindow = new ViewerSelectPopWindowWrapper2.Builder(MainActivity.this, anchor)
                .setSortTypeValue(sortType)
                .setHasTopHighlight(true)
                .setTopHighlight(isLockedApps)
                .setHighlightText(getString(R.string.locked_apps))
                .setHasListMode(true)
                .setListMode(true)
                .setViewerChangeListener(mViewerChangeListener)
                .build();
        viewerSelectPopWindow.show();
    }

    /**
     * Each choice is saved to preferences first, then applied to the apps page.
     */
    ViewerChangeListener mViewerChangeListener = new ViewerChangeListener() {
        @Override
        public void onSortTypeChange(int sortTypeValue) {
            DataUtils.saveIntValue(MainActivity.this, "pref_key_app_lock_sort_type", sortTypeValue);
            dealDataSortChange(sortTypeValue);
        }

        @Override
        public void onLockedChange(boolean isLockedApps) {
            DataUtils.saveBooleanValue(MainActivity.this,"pref_key_app_lock_lock_type",isLockedApps);
            dealDataSortChange(isLockedApps);
        }
    };

    /**
     * Refreshes only on a real change; since mSortType starts at 0, choosing value 0 first does
     * not refresh.
     */
    public void dealDataSortChange(int sortTypeValue) {
        if (mSortType == sortTypeValue)
            return;

        mSortType = sortTypeValue;
        mAppContent.notifyChanged();
    }

    /**
     * Same guard for the locked-only filter.
     */
    public void dealDataSortChange(boolean isLocked) {
        if (isLockedApps == isLocked)
            return;

        isLockedApps = isLocked;
        mAppContent.notifyChanged();
    }

    public void searchOnClick()
    {
        // Each call puts a new search view in mSearchBar in place of the last one. Both typing and
        // submitting filter the apps list with the current text.
        CustomSearchView searchView = new CustomSearchView(this);
        searchView.expandSearch();
        searchView.setOnSearchChangeListener(new CustomSearchView.OnSearchChangeListener() {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                mAppContent.notifyChanged(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                mAppContent.notifyChanged(newText);
                return false;
            }

            @Override
            public boolean onSearchExpanded()
            {
                return false;
            }

            @Override
            public boolean onSearchCollapsed()
            {
                return false;
            }
        });

        // The old search view is removed so only one stays in the bar.
        mSearchBar.removeAllViews();
        mSearchBar.addView(searchView);
    }

    @Override
    public void onAppItemClick(final ApkInfo info) {
        mCurrInfo = info;
        // A non-null bundle means the tip overlay was shown; then the three timers take over and
        // the tap does nothing else.
        mFloatingBundle = Utils.setAccessibilityEnable(MainActivity.this, MainActivity.this, Constants.REQUEST_CODE_SETTING);
        if (mFloatingBundle == null) {

            // With accessibility ready but no overlay permission on API 23 and up, the permission
            // screen opens and a poll waits for the grant.
            if (Build.VERSION.SDK_INT >= 23 && !Utils.canDrawOverlay(MainActivity.this)) {
                Intent intent = new Intent(this, RequestDrawOverlayActivity.class);
                startActivityForResult(intent, MasterConstants.drawOverlayRequestCode);
                startDrawOverlayTimerSchedule();
            } else {
                if (hasPwd()) {
                    // Unlocked apps are flagged locked; locked apps get MasterUtils.relockApp for
                    // their package and then have the flag cleared.
                    if (!info.getIsLocked()) {
                        info.setIsLock(true);
                    } else {
                        MasterUtils.relockApp(this, info.getPackageName());
                        info.setIsLock(false);
                    }
                    // The list refreshes right away while the lock flag is written by AppManager
                    // on a single background thread; shutdown lets that task finish and then frees
                    // the thread.
                    mAppContent.notifyChanged();
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            AppManager.getInstance(MainActivity.this).updateLockFlag(info.getIsLocked(), info);
                        }
                    });
                    executor.shutdown();
                } else {
                    // new User, setup the pin code
                    drawLockPwd();
                }
            }

        } else {
            startFloatingTimerSchedule();
            startSettingTimerSchedule();
            startCheckAccessibilityTimerSchedule();
        }
    }

    /**
     * Same permission checks as an app tap; then it starts first-time password setup, or a PIN
     * reset when a password exists.
     */
    @Override
    public void onSettingSetPwdClick() {
        mFloatingBundle = Utils.setAccessibilityEnable(MainActivity.this, MainActivity.this, Constants.REQUEST_CODE_SETTING);
        if (mFloatingBundle == null) {
            if (Build.VERSION.SDK_INT >= 23 && !Utils.canDrawOverlay(this)) {
                Intent intent = new Intent(this, RequestDrawOverlayActivity.class);
                startActivityForResult(intent, MasterConstants.drawOverlayRequestCode);
                startDrawOverlayTimerSchedule();
            } else {
                boolean hasSetPwd = MasterUtils.hasSetPwd(this);
                if (!hasSetPwd) {
                    MasterUtils.setPasswordSetup(this, true);
                } else {
                    MasterUtils.resetPasswordSetup(this, MasterUtils.RESET_PWD_TYPE.RESET_PIN_PASSWORD, MasterUtils.RESET_PWD_TYPE.RESET_PIN_PASSWORD);
                }
            }
        } else {
            startFloatingTimerSchedule();
            startSettingTimerSchedule();
            startCheckAccessibilityTimerSchedule();
        }
    }

    /**
     * Three items with identifiers 1 to 3 at positions 0 to 2; each selected icon comes from
     * getNaviColor for the theme saved in preferences.
     */
    public void addNaviItems(){
        final ArrayList<IDrawerItem> items=new ArrayList();
        items.add(new PrimaryDrawerItem()
                .withName(R.string.drawer_item_first)
                .withIcon(R.drawable.ic_lock_disable_default)
                .withSelectedIcon(getNaviColor(0))
                .withIdentifier(1));
        items.add(new PrimaryDrawerItem()
                .withName(R.string.drawer_item_second)
                .withIcon(R.drawable.ic_customized_disable_default)
                .withSelectedIcon(getNaviColor(1))
                .withIdentifier(2));
        items.add(new PrimaryDrawerItem()
                .withName(R.string.drawer_item_third)
                .withIcon(R.drawable.ic_setting_disable_default)
                .withSelectedIcon(getNaviColor(2))
                .withIdentifier(3));

        mBuilder.withDrawerItems(items);
    }

    /**
     * Restarts the activity so the drawer icons and toolbar re-read the theme preferences; the
     * flag set here stops onDestroy from writing the self-lock flags.
     */
    @Override
    public void updateNavi() {
        finish();
        mAbnormalFinish = true;
        Intent it=new Intent(MainActivity.this, MainActivity.class);
        startActivity(it);
    }

    /**
     * Closes this screen and opens PreviewActivity for the chosen theme position, again skipping
     * the self-lock flags in onDestroy.
     */
    @Override
    public void preview(int position) {
        finish();
        mAbnormalFinish = true;
        Intent it=new Intent(MainActivity.this, PreviewActivity.class);
        it.putExtra(Constants.THEME_POSITION,position);
        startActivity(it);
    }

    /**
     * Polls every 200 ms after a 200 ms delay until accessibility is on, then relaunches through
     * startSelf. It stores its timer in mDrawOverlayTimer, so it replaces any overlay poll that is
     * running.
     */
    private void startCheckAccessibilityTimerSchedule() {
        try {
            if (mDrawOverlayTimer != null) {
                mDrawOverlayTimer.cancel();
            }
            mDrawOverlayTimer = new Timer();
            mDrawOverlayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (MasterUtils.isAccessibilitySettingsOn(MainActivity.this)) {
                        mDrawOverlayTimer.cancel();
                        startSelf();
                    }
                }
            }, 200, 200); //execute in every 200 ms
        } catch (Exception ignored) {
        }
    }

    /**
     * Waits until the overlay permission is granted, then restarts this activity
     */
    private void startDrawOverlayTimerSchedule() {
        // Started right after RequestDrawOverlayActivity is launched; the shared timer field means
        // any accessibility poll is cancelled here.
        try {
            if (mDrawOverlayTimer != null) mDrawOverlayTimer.cancel();
            mDrawOverlayTimer = new Timer();
            mDrawOverlayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (Utils.canDrawOverlay(MainActivity.this)) {
                        mDrawOverlayTimer.cancel();
                        startSelf();
                    }
                }
            }, 200, 200); //execute in every 200 ms
        } catch (Exception ignored) {
        }
    }
}

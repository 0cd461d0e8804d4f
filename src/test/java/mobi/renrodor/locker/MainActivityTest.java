/*
 * Robolectric tests that drive MainActivity and its pages through a simulated phone. Before each
 * test, four packages are installed and the services started so far are run. Tests then start the
 * locker and check the apps list, sorting, search, lock taps, the permission flow, themes, the
 * preview, the self-lock flags and the ApkInfo comparator. Static helpers find views by walking
 * the decor view and read outcomes from preferences through DataUtils or from the AppManager
 * catalogue.
 */
package mobi.renrodor.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.materialdrawer.model.MiniDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import mobi.renrodor.locker.common.AccessibilityTipsFloatingView;
import mobi.renrodor.locker.common.Constants;
import mobi.renrodor.locker.view.CustomSearchView;
import mobi.renrodor.lockmaster.AppLockSetPinCodeActivity;
import mobi.renrodor.lockmaster.accessibility.overdraw.RequestDrawOverlayActivity;
import renrodor.mobi.apksource.AppManager;
import renrodor.mobi.apksource.common.ApkInfo;

import renrodor.mobi.apksource.common.DataUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from these four packages. The last argument orders them by time, so
        // newest first is Contacts (3000), Camera (2000), Notes (1000). Settings, installed with
        // the flag set, is left out of every list these tests expect, which hold three apps.
        Phone.newProcess();
        Phone.install("org.example.notes", "Notes", false, 1000L);
        Phone.install("org.example.camera", "Camera", false, 2000L);
        Phone.install("com.android.contacts", "Contacts", false, 3000L);
        Phone.install("com.android.settings", "Settings", true, 500L);
        // Runs the service work queued so far, before any test opens MainActivity.
        Phone.runStartedServices();
    }

    static MainActivity start() {
        // setup() takes the activity through create, start, resume and visible, so its first page
        // is in place when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void save(String key, int value) {
        // Writes through the same DataUtils file the app reads, which is how a test picks a page
        // or a theme before starting.
        DataUtils.saveIntValue(Phone.app(), key, value);
    }

    static int color(int colorRes) {
        return ContextCompat.getColor(Phone.app(), colorRes);
    }

    static List<View> rows(View root, int recyclerViewId) {
        // Lets 100 ms of scheduled work run so the adapter's rows are bound; getChildCount then
        // counts the rows the RecyclerView has laid out.
        Phone.passTime(100);
        RecyclerView list = root.findViewById(recyclerViewId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static List<String> shownApps(MainActivity activity) {
        List<String> names = new ArrayList<>();
        // Names are collected in on-screen order, which is the order the assertions compare.
        for (View row : rows(activity.getWindow().getDecorView(), R.id.app_recyclerview)) {
            names.add(((TextView) row.findViewById(R.id.list_app_name_textview)).getText().toString());
        }
        return names;
    }

    static View appRow(MainActivity activity, String name) {
        for (View row : rows(activity.getWindow().getDecorView(), R.id.app_recyclerview)) {
            if (((TextView) row.findViewById(R.id.list_app_name_textview)).getText().toString().equals(name)) {
                return row;
            }
        }
        // Throwing here, rather than returning null, names the missing app in the test report.
        throw new AssertionError(name + " not listed");
    }

    /**
     * The full drawer's items (the slider's list of primary items).
     */
    static List<PrimaryDrawerItem> drawerItems(View view) {
        List<PrimaryDrawerItem> items = new ArrayList<>();
        // Walks the view tree depth first and reads only a RecyclerView backed by a FastAdapter;
        // of its items only PrimaryDrawerItem entries are kept, so other drawer item types are
        // skipped.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof FastAdapter) {
            FastAdapter<?> adapter = (FastAdapter<?>) ((RecyclerView) view).getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getItem(i) instanceof PrimaryDrawerItem) {
                    items.add((PrimaryDrawerItem) adapter.getItem(i));
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                items.addAll(drawerItems(((ViewGroup) view).getChildAt(i)));
            }
        }
        return items;
    }

    static int toolbarColor(android.app.Activity activity) {
        // The cast holds only while the toolbar background is a plain colour drawable.
        return ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    @Test
    public void startShowsTheSavedPageAndTheDrawer() {
        // Index 2 is the third drawer item, the settings page, so the apps list must be absent and
        // the toolbar must carry no menu.
        save("pref_key_app_lock_navi_curr_index", 2);
        MainActivity activity = start();

        assertNotNull("settings page", activity.findViewById(R.id.reset_pin_view));
        assertNull(activity.findViewById(R.id.app_recyclerview));
        List<PrimaryDrawerItem> items = drawerItems(activity.getWindow().getDecorView());
        assertEquals(3, items.size());
        assertEquals(R.string.drawer_item_third, items.get(2).getName().getTextRes());
        // No theme is saved, so the toolbar takes pwd_bg, the default colour.
        assertEquals(color(R.color.pwd_bg), toolbarColor(activity));
        assertEquals("no sort or search off the Apps page", 0,
                ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().size());
    }

    @Test
    public void themeIndexChoosesToolbarColourAndDrawerIcons() {
        // Each row holds the saved theme index, the toolbar colour, then the selected icons of the
        // three drawer items. Index 0 pairs the _1 colour with _2 icons and index 1 the reverse.
        // An unknown index such as 5 falls back to pwd_bg and shows the lock icon on all three
        // items.
        int[][] expected = {
                {-1, R.color.pwd_bg, R.drawable.ic_lock_enable_default, R.drawable.ic_customized_enable_default, R.drawable.ic_setting_enable_default},
                {0, R.color.left_theme_bg_1, R.drawable.ic_lock_enable_2, R.drawable.ic_customized_enable_2, R.drawable.ic_setting_enable_2},
                {1, R.color.left_theme_bg_2, R.drawable.ic_lock_enable_1, R.drawable.ic_customized_enable_1, R.drawable.ic_setting_enable_1},
                {5, R.color.pwd_bg, R.drawable.ic_lock_enable_default, R.drawable.ic_lock_enable_default, R.drawable.ic_lock_enable_default}};
        for (int[] theme : expected) {
            // A fresh activity for each pass, so each one reads the index just saved.
            save("pref_key_navi_enable_color", theme[0]);
            MainActivity activity = start();
            assertEquals(color(theme[1]), toolbarColor(activity));
            List<PrimaryDrawerItem> items = drawerItems(activity.getWindow().getDecorView());
            for (int i = 0; i < 3; i++) {
                assertEquals("theme " + theme[0] + " item " + i, theme[2 + i], items.get(i).getSelectedIcon().getIconRes());
            }
        }
    }

    @Test
    public void appsPageListsUserAppsNewestFirstWithLockIcons() {
        // With a PIN saved, Contacts shows the enabled lock and Notes the off icon, even though no
        // locked-apps list is saved.
        DataUtils.saveStringValue(Phone.app(), "pref_key_app_lock_pin_code", "1234");
        MainActivity activity = start();

        // Newest install first: 3000, 2000, 1000.
        assertEquals(Arrays.asList("Contacts", "Camera", "Notes"), shownApps(activity));
        ImageView contactsLock = appRow(activity, "Contacts").findViewById(R.id.lockIcon);
        ImageView notesLock = appRow(activity, "Notes").findViewById(R.id.lockIcon);
        assertEquals(R.drawable.ic_lock_enable_default, shadowOf(contactsLock.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_app_item_lock_off, shadowOf(notesLock.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRowReusedForAnAppWithoutIconDropsThePreviousIcon() throws Exception {
        // Deleting the Notes thumbnail leaves that app with no icon file for its row to load.
        ApkInfo notes = AppManager.getInstance(Phone.app()).getApkDao().getByPkgName("org.example.notes").get(0);
        assertTrue(new File(notes.getIconThumbPath(Phone.app())).delete());
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.app_recyclerview);
        // One holder is bound to two positions, as when the list reuses a row.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        ImageView icon = row.itemView.findViewById(R.id.list_app_icon_imageview);

        list.getAdapter().bindViewHolder(row, 0);
        // Position 0 is Contacts. The loop waits up to 100 x 20 ms for its icon to replace
        // locker_icon.
        for (int i = 0; i < 100 && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.locker_icon; i++) {
            Thread.sleep(20);
            Phone.idle();
        }
        assertTrue("Contacts' icon loaded", shadowOf(icon.getDrawable()).getCreatedFromResId() != R.mipmap.locker_icon);
        // Position 2 is Notes, which has no thumbnail. The row must show locker_icon again, not
        // the Contacts icon left from the first bind.
        list.getAdapter().bindViewHolder(row, 2);
        Phone.idle();
        assertEquals("Notes", ((TextView) row.itemView.findViewById(R.id.list_app_name_textview)).getText().toString());
        assertEquals(R.mipmap.locker_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /**
     * Row i of the open sort popup, as its list shows it.
     */
    static View sortRow(int i) {
        // Follows first children from the latest popup's content view down to its ListView, then
        // builds row i afresh with getView and no view to reuse.
        View content = shadowOf(Phone.app()).getLatestPopupWindow().getContentView();
        while (!(content instanceof ListView)) {
            content = ((ViewGroup) content).getChildAt(0);
        }
        ListView list = (ListView) content;
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void catalogueChangeReloadsTheAppsPage() throws Exception {
        MainActivity activity = start();
        // Weather gets the newest time, 4000, so after the broadcast and the service run it heads
        // the list.
        Phone.install("org.example.weather", "Weather", false, 4000L);
        Phone.sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.weather");
        Phone.runStartedServices();

        assertEquals(Arrays.asList("Weather", "Contacts", "Camera", "Notes"), shownApps(activity));
    }

    @Test
    public void sortPopupReordersTheListAndPutsLockedAppsFirst() {
        MainActivity activity = start();

        // As the clicks below expect: row 1 left sorts by name ascending and saves sort type 1,
        // row 1 right by name descending, and row 2 left by install time ascending (1000, 2000,
        // 3000).
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_1));
        sortRow(1).findViewById(R.id.tv_left).performClick();
        assertEquals(1, DataUtils.getIntValue(activity, "pref_key_app_lock_sort_type", 0));
        assertEquals(Arrays.asList("Camera", "Contacts", "Notes"), shownApps(activity));

        sortRow(1).findViewById(R.id.tv_right).performClick();
        assertEquals(Arrays.asList("Notes", "Contacts", "Camera"), shownApps(activity));

        sortRow(2).findViewById(R.id.tv_left).performClick();
        assertEquals(Arrays.asList("Notes", "Camera", "Contacts"), shownApps(activity));

        // Row 0 left saves the locked-first flag. The expected order puts Contacts ahead, while
        // Notes and Camera keep the install-time order chosen before.
        sortRow(0).findViewById(R.id.tv_left).performClick();
        assertTrue(DataUtils.getBooleanValue(activity, "pref_key_app_lock_lock_type", false));
        assertEquals(Arrays.asList("Contacts", "Notes", "Camera"), shownApps(activity));
    }

    @Test
    public void searchFiltersByNameAndClearAndCancelWork() {
        MainActivity activity = start();

        // menu_2 opens the search view inside search_view_container, already expanded.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_2));
        CustomSearchView search = (CustomSearchView) ((ViewGroup) activity.findViewById(R.id.search_view_container)).getChildAt(0);
        assertTrue(search.isExpand());
        EditText edit = search.findViewById(R.id.search_edit);

        // Matching ignores case: CAM finds Camera. Clearing the text brings back all three apps.
        edit.setText("CAM");
        assertEquals(Arrays.asList("Camera"), shownApps(activity));
        search.findViewById(R.id.search_clear).performClick();
        assertEquals(3, shownApps(activity).size());

        // "o" matches Contacts and Notes but not Camera. Cancel collapses the view and restores
        // the full list.
        edit.setText("o");
        assertEquals(Arrays.asList("Contacts", "Notes"), shownApps(activity));
        search.findViewById(R.id.search_cancel).performClick();
        assertFalse(search.isExpand());
        assertEquals(3, shownApps(activity).size());
    }

    @Test
    public void tapWithoutAccessibilityShowsTheTipAndOpensTheSettings() throws Exception {
        MainActivity activity = start();
        // The floating tip is added through the window manager, so its views show whether the tip
        // is up.
        ShadowWindowManagerImpl windowManager = Shadow.extract(Phone.app().getSystemService(Context.WINDOW_SERVICE));

        appRow(activity, "Notes").performClick();

        // With accessibility not granted, the tap must open the accessibility settings for a
        // result and show the tip.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.intent.getAction());
        assertEquals(Constants.REQUEST_CODE_SETTING, settings.requestCode);
        assertTrue(tipShown(windowManager));
        assertEquals(settings.intent, shadowOf(activity).getNextStartedActivity());

        // The user turns the locker on: the tip goes, the locker comes back to the front, and
        // with the settings' result the PIN setup opens.
        Phone.grantPermissions();
        // Polls for up to 250 x 20 ms, which is 5 s, until the tip is gone and a new activity
        // start has been recorded.
        for (int i = 0; i < 250 && (tipShown(windowManager) || shadowOf(activity).peekNextStartedActivity() == null); i++) {
            Thread.sleep(20);
        }
        assertFalse(tipShown(windowManager));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Delivering RESULT_OK from the settings to MainActivity must start PIN setup, since this
        // test saves no PIN.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(startedActivities(activity).contains(AppLockSetPinCodeActivity.class.getName()));
    }

    @Test
    public void closingTheLockerStopsItsPolls() throws Exception {
        // A snapshot of the threads alive before the start, so only threads the locker creates are
        // checked.
        List<Thread> before = new ArrayList<>(Thread.getAllStackTraces().keySet());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Two lock taps; polling on a java.util.Timer runs on threads named Timer-N, which the
        // loop below looks for.
        appRow(controller.get(), "Notes").performClick();
        appRow(controller.get(), "Camera").performClick();
        controller.pause().stop().destroy();

        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                // Each new timer thread gets 1 s to end after destroy.
                thread.join(1000);
                assertFalse(thread.getName() + " still polls", thread.isAlive());
            }
        }
    }

    static boolean tipShown(ShadowWindowManagerImpl windowManager) {
        // True while any AccessibilityTipsFloatingView is among the views the window manager
        // holds.
        for (View view : windowManager.getViews()) {
            if (view instanceof AccessibilityTipsFloatingView) {
                return true;
            }
        }
        return false;
    }

    /**
     * The classes of the activities started from this one, oldest first.
     */
    static List<String> startedActivities(Activity activity) {
        List<String> started = new ArrayList<>();
        Intent intent;
        // getNextStartedActivity hands out intents newest first, so inserting each at index 0
        // lists them oldest first. An intent without a component, such as a settings action, is
        // listed by its action.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            started.add(0, intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
        return started;
    }

    @Test
    public void tapWithoutOverlayPermissionRequestsIt() {
        Phone.grantPermissions();
        // Accessibility is granted but the overlay is refused, so the tap must go to
        // RequestDrawOverlayActivity for a result.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = start();

        appRow(activity, "Notes").performClick();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RequestDrawOverlayActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(105, request.requestCode);
    }

    @Test
    public void tapWithoutPasswordOpensPinSetup() {
        Phone.grantPermissions();
        MainActivity activity = start();

        appRow(activity, "Notes").performClick();

        // Permissions are granted but no PIN is saved, so the tap only opens PIN setup and leaves
        // Notes unlocked.
        assertEquals(Arrays.asList(AppLockSetPinCodeActivity.class.getName()), startedActivities(activity));
        assertFalse(locked("org.example.notes"));
    }

    static boolean locked(String packageName) {
        // Reads the flag from the catalogue that AppManager keeps, not from the row, to check what
        // was stored.
        for (ApkInfo info : AppManager.getInstance(Phone.app()).getApksList()) {
            if (info.getPackageName().equals(packageName)) {
                return info.getIsLocked();
            }
        }
        throw new AssertionError(packageName + " not in the table");
    }

    static void waitForLockFlag(String packageName, boolean locked) throws InterruptedException {
        // MainActivity writes the flag on a thread of its own.
        for (int i = 0; i < 250 && locked(packageName) != locked; i++) {
            Thread.sleep(20);
        }
        assertEquals(packageName, locked, locked(packageName));
    }

    static int lockIcon(MainActivity activity, String name) {
        ImageView icon = appRow(activity, name).findViewById(R.id.lockIcon);
        // The resource the lock icon came from, which tells a locked row from an unlocked one.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tapWithPasswordLocksAndUnlocksTheApp() throws Exception {
        Phone.grantPermissions();
        DataUtils.saveStringValue(Phone.app(), "pref_key_app_lock_pin_code", "1234");
        // Locked apps are stored as package names, each ending with a semicolon.
        DataUtils.saveStringValue(Phone.app(), "pref_key_locked_apps", "com.android.contacts;org.example.camera;");
        MainActivity activity = start();

        // Notes starts unlocked, so the tap locks it. The icon changes at once, while the table
        // flag may lag.
        appRow(activity, "Notes").performClick();
        assertEquals(R.drawable.ic_lock_enable_default, lockIcon(activity, "Notes"));
        waitForLockFlag("org.example.notes", true);

        appRow(activity, "Contacts").performClick();
        assertEquals(R.drawable.ic_app_item_lock_off, lockIcon(activity, "Contacts"));
        waitForLockFlag("com.android.contacts", false);
        // Unlocking Contacts drops its entry, leaving "org.example.camera;". No screen opens,
        // because the PIN and the permissions are already in place.
        assertEquals("org.example.camera;", DataUtils.getStringValue(activity, "pref_key_locked_apps", ""));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Taps a page's icon in the mini drawer, the drawer the closed crossfader shows.
     */
    static void openPage(View view, long identifier) {
        // Clicks every MiniDrawerItem with this identifier in each FastAdapter list found depth
        // first.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof FastAdapter) {
            RecyclerView list = (RecyclerView) view;
            FastAdapter<?> adapter = (FastAdapter<?>) list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getItem(i) instanceof MiniDrawerItem && adapter.getItem(i).getIdentifier() == identifier) {
                    list.findViewHolderForAdapterPosition(i).itemView.performClick();
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                openPage(((ViewGroup) view).getChildAt(i), identifier);
            }
        }
    }

    @Test
    public void selectingAThemeSavesItAndRestartsWithItsColours() {
        MainActivity activity = start();
        // Identifier 2 opens the Themes page, which is saved as page index 1.
        openPage(activity.getWindow().getDecorView(), 2);
        assertEquals(1, DataUtils.getIntValue(activity, "pref_key_app_lock_navi_curr_index", 0));

        List<View> themes = rows(activity.getWindow().getDecorView(), R.id.theme_recyclerview);
        assertEquals(2, themes.size());
        // With no theme saved, the first row, the default, already reads selected. Choosing it
        // again must not finish the activity.
        TextView selectDefault = themes.get(0).findViewById(R.id.tv_buy);
        assertEquals(activity.getString(R.string.selected), selectDefault.getText().toString());
        selectDefault.performClick();
        assertFalse(activity.isFinishing());

        // Choosing the second theme saves index 1 and restarts MainActivity.
        themes.get(1).findViewById(R.id.tv_buy).performClick();
        assertEquals(1, DataUtils.getIntValue(activity, "pref_key_navi_enable_color", -1));
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList(MainActivity.class.getName()), startedActivities(activity));

        // The restart shows the Themes page again, because the saved page index is still 1, with
        // left_theme_bg_2 and the _1 drawer icons.
        MainActivity restarted = start();
        assertEquals(color(R.color.left_theme_bg_2), toolbarColor(restarted));
        assertNotNull("themes page again", restarted.findViewById(R.id.theme_recyclerview));
        assertEquals(R.drawable.ic_customized_enable_1,
                drawerItems(restarted.getWindow().getDecorView()).get(1).getSelectedIcon().getIconRes());
    }

    @Test
    public void previewShowsTheThemeAndCancelLeavesItSelectKeepsIt() {
        // Page index 1 opens straight on the Themes page.
        save("pref_key_app_lock_navi_curr_index", 1);
        MainActivity activity = start();
        // Previewing the second theme closes MainActivity and opens PreviewActivity with an intent
        // that the test then reuses.
        rows(activity.getWindow().getDecorView(), R.id.theme_recyclerview).get(1).findViewById(R.id.tv_preview).performClick();
        assertTrue(activity.isFinishing());
        Intent previewIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), previewIntent.getComponent().getClassName());

        // The preview shows the diamond theme's title colour and toolbar without saving the theme.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, previewIntent).setup().get();
        TextView title = preview.findViewById(R.id.preview_title);
        assertEquals(preview.getString(R.string.diamond), title.getText().toString());
        assertEquals(color(R.color.middle_theme_bg_2), title.getCurrentTextColor());
        assertEquals(color(R.color.left_theme_bg_2), toolbarColor(preview));
        // Cancel returns to MainActivity and leaves the saved theme at -1. A second preview built
        // from the same intent saves 1 on select.
        preview.findViewById(R.id.tv_cancel).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertEquals(-1, DataUtils.getIntValue(preview, "pref_key_navi_enable_color", -1));

        preview = Robolectric.buildActivity(PreviewActivity.class, previewIntent).setup().get();
        preview.findViewById(R.id.tv_select).performClick();
        assertEquals(1, DataUtils.getIntValue(preview, "pref_key_navi_enable_color", -1));
        assertEquals(MainActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selfLockFlagsFollowTheLockersOwnLifecycle() {
        DataUtils.saveStringValue(Phone.app(), "pref_key_app_lock_pin_code", "1234");
        // With a PIN saved, a full start followed by destroy sets both self-lock flags.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertTrue(DataUtils.getBooleanValue(Phone.app(), "pref_key_app_lock_self_enable", false));
        assertTrue(DataUtils.getBooleanValue(Phone.app(), "pref_key_app_lock_self_destroyed", false));

        // The screen went off; the next start switches self-lock on again.
        DataUtils.saveBooleanValue(Phone.app(), "pref_key_app_lock_self_enable", false);
        start();
        assertTrue(DataUtils.getBooleanValue(Phone.app(), "pref_key_app_lock_self_enable", false));

        // With another app active the locker closes at once and sets no flag.
        DataUtils.saveBooleanValue(Phone.app(), "pref_key_app_lock_self_enable", false);
        DataUtils.saveBooleanValue(Phone.app(), "pref_key_app_lock_self_destroyed", false);
        // With another app recorded as active, the locker finishes during setup and sets neither
        // flag.
        DataUtils.saveStringValue(Phone.app(), "pref_key_app_lock_active_app", "org.example.notes");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        assertFalse(DataUtils.getBooleanValue(Phone.app(), "pref_key_app_lock_self_enable", false));
        assertFalse(DataUtils.getBooleanValue(Phone.app(), "pref_key_app_lock_self_destroyed", false));
    }

    static ApkInfo app(String name, long installedTime, boolean locked) {
        ApkInfo info = new ApkInfo();
        info.setAppName(name);
        info.setInstalledTime(installedTime);
        info.setIsLock(locked);
        return info;
    }

    /**
     * Sorts b(1), d(4, locked), a(3), c(2, locked) with the given settings and returns the names
     * in order.
     */
    static List<String> sorted(int sortType, boolean lockedFirst) {
        List<ApkInfo> apps = new ArrayList<>(Arrays.asList(
                app("b", 1, false), app("d", 4, true), app("a", 3, false), app("c", 2, true)));
        Collections.sort(apps, new ApkInfo.CommonComparator(sortType, lockedFirst));
        List<String> names = new ArrayList<>();
        for (ApkInfo info : apps) {
            names.add(info.getAppName());
        }
        return names;
    }

    @Test
    public void comparatorOrdersByNameOrDateWithLockedAppsFirst() {
        // Sort types: 1 is name ascending, 2 name descending, 3 install time ascending (b1 c2 a3
        // d4) and 4 install time descending.
        assertEquals(Arrays.asList("a", "b", "c", "d"), sorted(1, false));
        assertEquals(Arrays.asList("d", "c", "b", "a"), sorted(2, false));
        assertEquals(Arrays.asList("b", "c", "a", "d"), sorted(3, false));
        assertEquals(Arrays.asList("d", "a", "c", "b"), sorted(4, false));
        // Locked first puts c and d ahead, then applies the chosen order. Type 1 gives c d then a
        // b; type 4 gives d(4) c(2) then a(3) b(1).
        assertEquals(Arrays.asList("c", "d", "a", "b"), sorted(1, true));
        assertEquals(Arrays.asList("d", "c", "a", "b"), sorted(4, true));
        // Type 0 sorts only by the locked flag. Collections.sort is stable, so the input order b d
        // a c becomes d c b a.
        assertEquals("unknown sort type keeps the order", Arrays.asList("d", "c", "b", "a"), sorted(0, true));
        // Equal install times compare as 0, so under type 3 such apps keep their input order.
        assertEquals("same install time", 0, new ApkInfo.CommonComparator(3, false).compare(app("x", 5, false), app("y", 5, false)));
    }
}

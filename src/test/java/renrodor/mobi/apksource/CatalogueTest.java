/*
 * Checks the app catalogue: the scan service that fills the table from installed packages,
 * AppManager reads and lock-flag updates, the content provider behind BrContract, and the DAO's
 * query by action. Each test installs packages and then runs started services, so the scan
 * finishes before rows are read through AppManager. The helpers find a row by package name,
 * returning null when absent, and count sent broadcasts of one action.
 */
package renrodor.mobi.apksource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.renrodor.locker.Phone;
import renrodor.mobi.apksource.common.ApkInfo;
import renrodor.mobi.apksource.common.BrContract;
import renrodor.mobi.apksource.common.SourceConstants;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Before
    public void setUp() throws Exception {
        Phone.newProcess();
    }

    private static ApkInfo row(String packageName) {
        for (ApkInfo info : AppManager.getInstance(Phone.app()).getApksList()) {
            if (info.getPackageName().equals(packageName)) {
                return info;
            }
        }
        return null;
    }

    private static int broadcastsOf(String action) {
        int count = 0;
        for (Intent intent : shadowOf(Phone.app()).getBroadcastIntents()) {
            count += action.equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void firstScanFillsTheTableAndPackageBroadcastsUpdateIt() throws Exception {
        Phone.install("org.example.notes", "Notes", false, 1000L);
        Phone.install("com.android.contacts", "Contacts", false, 2000L);
        Phone.install("com.android.systemui", "System UI", true, 0L);
        Phone.install("com.android.settings", "Settings", true, 0L);

        // LockApp started the scan when the application started.
        Phone.runStartedServices();

        // Four packages installed but three rows: System UI is left out, and the locker's own
        // package is not listed.
        assertEquals(3, AppManager.getInstance(Phone.app()).getApksList().size());
        assertNull("excluded", row("com.android.systemui"));
        assertNull("the locker itself", row(Phone.app().getPackageName()));
        assertEquals("Notes", row("org.example.notes").getAppName());
        assertFalse(row("org.example.notes").getIsLocked());
        // On the first scan Contacts comes in locked while Notes does not.
        assertTrue("recommended", row("com.android.contacts").getIsLocked());
        assertTrue(row("com.android.settings").getIsSystemApp());
        assertFalse(row("org.example.notes").getIsSystemApp());
        // Each row is expected to have an icon thumbnail written to a file.
        assertTrue("icon thumbnail", new File(row("org.example.notes").getIconThumbPath(Phone.app())).isFile());
        // The first scan sends exactly one change broadcast.
        assertEquals(1, broadcastsOf(SourceConstants.FILE_DB_CHANGED));

        // A lock flag change, an uninstall and an added-package broadcast are followed by one
        // rescan.
        AppManager.getInstance(Phone.app()).updateLockFlag(true, "org.example.notes");
        Phone.uninstall("com.android.contacts");
        Phone.install("org.example.weather", "Weather", false, 3000L);
        Phone.sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.weather");
        Phone.runStartedServices();

        // The rescan drops the removed row, keeps Notes locked, marks only Weather as new, and
        // sends a second change broadcast.
        assertNull("removed", row("com.android.contacts"));
        assertTrue("lock flag kept", row("org.example.notes").getIsLocked());
        assertFalse(row("org.example.notes").getIsNew());
        assertTrue(row("org.example.weather").getIsNew());
        assertFalse(row("org.example.weather").getIsLocked());
        assertEquals(2, broadcastsOf(SourceConstants.FILE_DB_CHANGED));
    }

    @Test
    public void scanServiceIgnoresAnIntentWithoutAction() throws Exception {
        Phone.runStartedServices();
        Phone.install("org.example.notes", "Notes", false, 1000L);
        // Started without an action, the scan service adds nothing, so Notes, installed after the
        // first scan, stays absent.
        Phone.app().startService(new Intent(Phone.app(), renrodor.mobi.apksource.service.ScanAppsService.class));
        Phone.runStartedServices();
        assertNull(row("org.example.notes"));
    }

    @Test
    public void updateLockFlagByPackageName() throws Exception {
        Phone.install("org.example.notes", "Notes", false, 1000L);
        Phone.install("org.example.camera", "Camera", false, 1000L);
        Phone.runStartedServices();

        AppManager.getInstance(Phone.app()).updateLockFlag(true, "org.example.camera");
        // An unknown package name changes no row and adds none, so the count stays at two.
        AppManager.getInstance(Phone.app()).updateLockFlag(true, "org.example.unknown");

        assertTrue(row("org.example.camera").getIsLocked());
        assertFalse(row("org.example.notes").getIsLocked());
        assertEquals(2, AppManager.getInstance(Phone.app()).getApksList().size());
    }

    @Test
    public void providerServesOnlyItsUris() throws Exception {
        Phone.install("org.example.notes", "Notes", false, 1000L);
        Phone.install("org.example.camera", "Camera", false, 1000L);
        Phone.install("com.android.contacts", "Contacts", false, 1000L);
        Phone.runStartedServices();
        ContentResolver resolver = Phone.app().getContentResolver();

        try {
            // A path the provider does not match throws IllegalArgumentException.
            resolver.query(Uri.parse("content://" + BrContract.AUTHORITY + "/file"), null, null, null, null);
            fail("unknown URI served");
        } catch (IllegalArgumentException expected) {
        }

        // Updating through a single-item URI changes only that row and reports a count of 1.
        long id = row("org.example.camera").getId();
        Uri item = ContentUris.withAppendedId(BrContract.Apk.CONTENT_URI, id);
        ContentValues locked = new ContentValues();
        locked.put("is_locked", 1);
        assertEquals(1, resolver.update(item, locked, null, null));
        assertTrue(row("org.example.camera").getIsLocked());
        assertFalse(row("org.example.notes").getIsLocked());
        try (Cursor cursor = resolver.query(item, BrContract.Apk.columns, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }

        // "group by" in the selection is split off: one row for each lock flag.
        List<Integer> flags = new ArrayList<>();
        // Each row is encoded as flag*10 + count: one unlocked app gives 1, two locked apps give
        // 12.
        try (Cursor cursor = resolver.query(BrContract.Apk.CONTENT_URI, new String[]{"is_locked", "count(*)"},
                "is_system_app = ? group by is_locked", new String[]{"0"}, "is_locked")) {
            while (cursor.moveToNext()) {
                flags.add(cursor.getInt(0) * 10 + cursor.getInt(1));
            }
        }
        // unlocked: notes; locked: camera and contacts (recommended)
        assertEquals("[1, 12]", flags.toString());

        // "group by" alone, with no condition before it.
        try (Cursor cursor = resolver.query(BrContract.Apk.CONTENT_URI, new String[]{"is_locked"},
                "group by is_locked", null, "is_locked")) {
            // Two groups, one for each lock flag value.
            assertEquals(2, cursor.getCount());
        }
    }

    @Test
    public void getByActionReturnsOnlyThatActionsRows() throws Exception {
        Phone.install("org.example.notes", "Notes", false, 1000L);
        Phone.install("org.example.camera", "Camera", false, 1000L);
        Phone.runStartedServices();
        ContentValues action = new ContentValues();
        action.put("action", 1);
        // Only Camera gets action 1 through the selection, so getByAction(1) returns it and
        // getByAction(0) returns the other row.
        Phone.app().getContentResolver().update(BrContract.Apk.CONTENT_URI, action, "package_name = ?", new String[]{"org.example.camera"});

        List<ApkInfo> rows = AppManager.getInstance(Phone.app()).getApkDao().getByAction(1);
        assertEquals(1, rows.size());
        assertEquals("org.example.camera", rows.get(0).getPackageName());
        assertEquals(1, AppManager.getInstance(Phone.app()).getApkDao().getByAction(0).size());
    }
}

/*
 * Static helpers for the locker: byte counts as GB/MB/KB strings with one decimal place, null-safe
 * emptiness checks, recursive file deletion, in-place list de-duplication, and a prompt for
 * enabling accessibility. The accessibility flow checks the current setting through MasterUtils.
 * If the setting is off, it adds a tips view as a floating window near the top of the screen and
 * then opens the system accessibility settings for a result. The caller gets back a bundle holding
 * that view and the WindowManager it was added to, which it needs later to remove the view.
 */
package mobi.renrodor.locker.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import mobi.renrodor.locker.R;
import mobi.renrodor.locker.common.AccessibilityFloatingBundle;
import mobi.renrodor.locker.common.AccessibilityTipsFloatingView;
import mobi.renrodor.lockmaster.utils.MasterUtils;

/**
 * 描述：关于加密锁管的一些工具方法
 * <p/>
 **/
public class Utils {
    /**
     * Picks the largest unit the size reaches, and anything below 1 MB is shown in KB. For
     * example, 512 bytes gives "0.5KB", and 1536000 bytes gives 1536000/1048576 ≈ 1.4648, which
     * prints as "1.5MB". The last test is always true once reached, so negative sizes also end up
     * in KB.
     */
    public static String formatSize(long size) {
        long GSize = 1073741824;
        long MSize = 1048576;
        long KSize = 1024;
        String strSize = "";
        if (size >= GSize) {
            strSize = formatDecimal((double)size / GSize, 1) + "GB";
        } else if (size >= MSize) {
            strSize = formatDecimal((double)size / MSize, 1) + "MB";
        } else if (size < MSize) {
            strSize = formatDecimal((double)size / KSize, 1) + "KB";
        }
        return strSize;
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so ROUND_HALF_DOWN only rounds down on
     * a true halfway value. For example, 2.25 is exact and gives "2.2", but 0.15 is stored just
     * below 0.15 and gives "0.1".
     */
    public static String formatDecimal(double num, int decimalPoint) {
        BigDecimal bg = new BigDecimal(num);
        return bg.setScale(decimalPoint, BigDecimal.ROUND_HALF_DOWN).toString();
    }


    /**
     * Treats null the same as an empty collection; the Map overload below follows the same rule.
     */
    public static <T> boolean isEmpty(Collection<T> collection) {
        return null == collection || collection.isEmpty();
    }
    public static <K, V> boolean isEmpty(Map<K, V> map) {
        return null == map || map.isEmpty();
    }



    /**
     * 递归删除文件或目录及其下面的所有文件
     *
     * @param f 文件
     */
    public static void deleteFileRecursive(File f) {
        // Children are removed before the directory itself, because File.delete does not remove a
        // directory that still has entries. listFiles returns null when the directory cannot be
        // read, and then only the final delete is attempted.
        if (f.isDirectory()) {
            if (f.listFiles() != null) {
                for (File subfile : f.listFiles()) {
                    deleteFileRecursive(subfile);
                }
            }
        }
        f.delete();
    }

    /**
     * 列表去重
     */
    public static List removeDuplicate(List list) {
        // Removes later copies in place and keeps the first occurrence of each value, using equals
        // on each element, so elements must be non-null and the list must allow removal. The inner
        // loop runs backward so a removal at j never shifts an index still to be checked. For
        // example, [a,b,a,c,b] with i=0 drops index 2 to give [a,b,c,b], then i=1 drops index 3 to
        // give [a,b,c].
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).equals(list.get(i))) {
                    list.remove(j);
                }
            }
        }
        return list;
    }

    /**
     * Returns null when accessibility is already on, so callers can tell whether a floating tips
     * view was shown.
     */
    public static AccessibilityFloatingBundle setAccessibilityEnable(Activity context, AccessibilityTipsFloatingView.CallBack callBack, int requestCodeToWaitResult) {
        AccessibilityFloatingBundle bundle = null;
        if (!MasterUtils.isAccessibilitySettingsOn(context)) {
            bundle = switchToAccessibility(context, callBack, requestCodeToWaitResult);
        }
        return bundle;
    }

    public static AccessibilityFloatingBundle switchToAccessibility(Activity context, AccessibilityTipsFloatingView.CallBack callBack, int requestCodeToWaitResult) {
        Log.d("", "##################switchToAccessibility 2222");
        AccessibilityTipsFloatingView accessibilityTipsFloatingView = new AccessibilityTipsFloatingView(context, null, callBack);
        // The tips view is added before the settings screen starts so that it floats above that
        // screen.
        WindowManager windowManager = showFloatingWindow(context, accessibilityTipsFloatingView, Gravity.TOP, false);
        Log.d("", "##################switchToAccessibility 3333");
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        try {
            // The outcome comes back to the caller's onActivityResult under
            // requestCodeToWaitResult. If startActivityForResult throws, the exception is
            // swallowed and the bundle is still returned.
            context.startActivityForResult(intent, requestCodeToWaitResult);
        } catch (Exception e) {
            e.getStackTrace();
        }
        Log.d("", "##################switchToAccessibility 4444");
        return new AccessibilityFloatingBundle(accessibilityTipsFloatingView, true, windowManager);
    }

    private static WindowManager showFloatingWindow(Activity context, View view, int gravity, boolean fullScreen) {
        // The WindowManager comes from the Application context rather than the Activity, and the
        // same instance is returned to the caller.
        WindowManager windowManager = (WindowManager) context.getApplication().getSystemService(Context.WINDOW_SERVICE);
        try {
            int type = WindowManager.LayoutParams.TYPE_PHONE;
            // TYPE_PHONE is used below API 19 and TYPE_TOAST from API 19 on.
            if (Build.VERSION.SDK_INT >= 19) {
                type = WindowManager.LayoutParams.TYPE_TOAST;
            }
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(type);
            // FLAG_NOT_FOCUSABLE keeps key input with the window underneath, so the settings
            // screen stays usable while the tips show.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            if (fullScreen) {
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.windowAnimations = R.style.open_accessibility_tips_anim;
                // Only the wrap-content banner gets the slide animation and a 43 dp offset from
                // the given gravity edge.
                params.y = MasterUtils.dp2Px(43);
                params.format = PixelFormat.RGBA_8888;
            }
            params.gravity = gravity;
            // Any failure to add the view is swallowed, so the returned manager may not actually
            // hold the view.
            windowManager.addView(view, params);
        } catch (Exception e) {
            // Suppress any exception
        }
        return windowManager;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean canDrawOverlay(Context context) {
        return Settings.canDrawOverlays(context);
    }
}

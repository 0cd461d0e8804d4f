/*
 * Small static helpers for formatting byte counts, checking collections for null or emptiness, and
 * deleting files or directory trees.
 */
package renrodor.mobi.apksource.common;

import java.io.File;
import java.math.BigDecimal;
import java.util.Collection;

public class Utils {

    /**
     * Picks the largest unit the size reaches and keeps one decimal: 1536 gives 1.5KB, 500 gives
     * 0.5KB (500/1024 is about 0.488), and 1572864 gives 1.5MB.
     */
    public static String formatSize(long size) {
        final long GB = 1024*1024*1024;
        final long MB = 1024*1024;
        final long KB = 1024;
        String sizeStr = "";
        if (size >= GB) {
            sizeStr = formatDecimal((double)size/GB, 1) + "GB";
        } else if (size >= MB) {
            sizeStr = formatDecimal((double)size/MB, 1) + "MB";
        } else if (size < MB) {
            sizeStr = formatDecimal((double)size/KB, 1) + "KB";
        }
        return sizeStr;
    }

    public static String formatDecimal(double value, int scale) {
        BigDecimal bigDecimal = new BigDecimal(value);
        return bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_DOWN).toString();
    }

    public static <T> boolean isEmpty(Collection<T> lists) {
        return lists == null || lists.isEmpty();
    }
    /**
     * Deletes children before their parent, because a directory must be empty before it can be
     * removed.
     */
    public static void deleteFileRecursive(File file) {
        if (file.isDirectory() && file.listFiles() != null) {
            for (File child : file.listFiles()) {
                deleteFileRecursive(child);
            }
        }
        file.delete();
    }
}

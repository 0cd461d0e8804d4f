/*
 * Identifies an APK by its package name, version code and file path together, built from either a
 * stored ApkInfo or an installed PackageInfo. equals and hashCode cover all three fields and treat
 * two nulls as equal, so keys from either source can be matched in hash sets and maps.
 */
package renrodor.mobi.apksource.common;

import android.content.pm.PackageInfo;

public class ApkInfoKey {

    private String packageName;
    private Integer versionCode;
    private String filePath;

    public static ApkInfoKey create(ApkInfo apkinfo) {
        return new ApkInfoKey(apkinfo);
    }

    public static ApkInfoKey create(PackageInfo packageInfo) {
        return new ApkInfoKey(packageInfo);
    }

    private ApkInfoKey(ApkInfo apkinfo) {
        packageName = apkinfo.getPackageName();
        versionCode = apkinfo.getVersionCode();
        filePath = apkinfo.getPath();
    }

    /**
     * Uses the installed APK's sourceDir as the path, so an installed package matches a stored
     * record only when that record's path names the same file location.
     */
    private ApkInfoKey(PackageInfo packageInfo) {
        packageName = packageInfo.packageName;
        versionCode = packageInfo.versionCode;
        filePath = packageInfo.applicationInfo.sourceDir;
    }

    public String getPackageName() {
        return packageName;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ApkInfoKey)) return false;

        ApkInfoKey that = (ApkInfoKey) o;

        if (packageName != null ? !packageName.equals(that.packageName) : that.packageName != null)
            return false;
        if (versionCode != null ? !versionCode.equals(that.versionCode) : that.versionCode != null)
            return false;
        return filePath != null ? filePath.equals(that.filePath) : that.filePath == null;

    }

    /**
     * Combines the same three fields that equals compares, using the usual 31 multiplier and
     * counting null as 0, so equal keys always hash alike.
     */
    @Override
    public int hashCode() {
        int result = packageName != null ? packageName.hashCode() : 0;
        result = 31 * result + (versionCode != null ? versionCode.hashCode() : 0);
        result = 31 * result + (filePath != null ? filePath.hashCode() : 0);
        return result;
    }


    @Override
    public String toString() {

        return "ApkInfoKey{" +
                "packageName='" + packageName + '\'' +
                ", versionCode=" + versionCode +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}

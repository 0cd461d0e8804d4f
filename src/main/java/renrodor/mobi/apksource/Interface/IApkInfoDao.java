/*
 * Declares the data-access operations for stored ApkInfo records. They read all rows or the rows
 * that match a package name, file path or action, insert one or many, delete by several criteria,
 * check existence, and set the lock and new flags.
 */
package renrodor.mobi.apksource.Interface;

import java.util.List;

import renrodor.mobi.apksource.common.ApkInfo;

public interface IApkInfoDao {

    List<ApkInfo> getAll();

    List<ApkInfo> getByPkgName(String packageName);

    List<ApkInfo> getByFilePath(String filePath);

    void insert(ApkInfo apkinfo);

    void insert(List<ApkInfo> apkinfos);

    void deleteAll();

    void delete(List<ApkInfo> apkinfo);

    boolean isExist(int actionNumber, String packageName, int versionCode);

    boolean isExist(String filePath, int action);

    void updateLockFlag(boolean isLock,ApkInfo apkInfo);

    int deleteByPackageNameAndAction(String packageName, int action);

    int deleteByAction(int action);

    int deleteByFilepath(String filePath);

    List<ApkInfo> getByAction(int action);

    void clearApkNewFlag(int action);
}

/*
 * Holds the metadata of one APK and passes it between Android components as a Parcelable. Most
 * fields start at non-null defaults, but the lock flag and the path set start as null, and a few
 * getters turn a null string into "". writeToParcel and CREATOR must write and read the fields in
 * the same order. CommonComparator sorts lists first by lock state and then by name or install
 * time, chosen by a SortType value.
 */
package renrodor.mobi.apksource.common;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import renrodor.mobi.apksource.AppManager;

public class ApkInfo implements Parcelable {

    /**
     * -1 marks a record whose id has not been set, as with the no-argument constructor.
     */
    private Long id = -1L;
    private String fileName = "";
    private Long size = 0l;
    /**
     * Created only by addFilePath, so it stays null until the first path is added, and callers of
     * getFilePaths must handle null.
     */
    private Set<String> filePaths;//拥有相同包的所有路径集合
    private String path = "";
    private Long lastModified = 0l;
    private String packageName = "";
    private String appName = "";
    private Integer versionCode = 0;
    private String versionName = "";
    private Long installedTime = 0l;
    private Boolean isSystemApp = false;
    private String md5 = "";
    private Integer action = 0;

    /**
     * This flag has no default and stays null until setIsLock is called. It is not written to the
     * parcel, so a copy made by createFromParcel has it null.
     */
    private Boolean isLocked; //是否已锁定
    private String fileUri = "";//地址
    private Boolean isNew = false;//默认为false,是否是新安装的
    private boolean isInstalled = false;//默认是未安装
    private boolean isBackuped = false;//默认是未备份
    private boolean isAutoBackup = false;//默认是未自动备份

    public ApkInfo() {
    }

    public ApkInfo(Long id) {
        this.id = id;
    }

    public ApkInfo(Long id, String fileName, Long size, String path, Long lastModified, String packageName, String appName, Integer versionCode, String versionName, Long installedTime, Boolean isSystemApp, String md5, Integer action, Boolean isNew, String fileUri) {
        this.id = id;
        this.fileName = fileName;
        this.size = size;
        this.path = path;
        this.lastModified = lastModified;
        this.packageName = packageName;
        this.appName = appName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.installedTime = installedTime;
        this.isSystemApp = isSystemApp;
        this.md5 = md5;
        this.action = action;
        this.fileUri = fileUri;
        this.isNew = isNew;
    }

    public Boolean getIsLocked() {
        return isLocked;
    }

    public void setIsLock(Boolean mIsLock) {
        this.isLocked = mIsLock;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Long getSize() {
        return size;
    }

    /**
     * Cache for getDisplaySize, filled on the first call.
     */
    private String displaySize;

    public String getDisplaySize() {
        // The string is formatted from size once and then reused, so a later setSize does not
        // change what this returns.
        if (TextUtils.isEmpty(displaySize)) {
            displaySize = Utils.formatSize(size);
        }

        return displaySize;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getPath() {
        // Callers get "" instead of null, for example after setPath(null).
        return path != null ? path : "";
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        // Stores "" back into the field, so later direct reads of versionName also see "" rather
        // than null.
        if (versionName == null) {
            versionName = "";
        }
        return versionName;
    }

    public String getDisplayVersionName() {
        if (versionName == null) {
            versionName = "";
        }
        // For example versionName "2.1" gives "V2.1", and a null name gives "V".
        return "V" + versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Long getInstalledTime() {
        return installedTime;
    }

    public void setInstalledTime(Long installedTime) {
        this.installedTime = installedTime;
    }

    public Boolean getIsSystemApp() {
        return isSystemApp;
    }

    /**
     * Appends the version after a space, so "Maps" and "2.1" give "Maps 2.1". With a null version
     * only the app name is returned.
     */
    public String getAppNameWithVersion() {
        String appNameWithVersion = appName;
        if (versionName != null) {
            appNameWithVersion += " " + versionName;
        }
        return appNameWithVersion;
    }

    public void setIsSystemApp(Boolean isSystemApp) {
        this.isSystemApp = isSystemApp;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public Boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }

    public String getFileUri() {
        return fileUri;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    @Override
    public String toString() {
        return "ApkInfo{" +
                "appName='" + appName + '\'' +
                ", fileName='" + fileName + '\'' +
                ", filePaths=" + filePaths +
                ", isLocked=" + isLocked +
                ", packageName='" + packageName + '\'' +
                ", path='" + path + '\'' +
                ", size=" + size +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                '}';
    }

    public boolean getIsInstalled() {
        return isInstalled;
    }

    public void setIsInstalled(boolean mIsInstalled) {
        this.isInstalled = mIsInstalled;
    }

    public boolean getIsBackuped() {
        return isBackuped;
    }

    public void setIsBackuped(boolean mIsBackuped) {
        this.isBackuped = mIsBackuped;
    }

    public boolean getIsAutoBackup() {
        return isAutoBackup;
    }

    public void setIsAutoBackup(boolean mIsAutoBackup) {
        this.isAutoBackup = mIsAutoBackup;
    }

    /**
     * The set is created on first use as a CopyOnWriteArraySet, and adding a path that is already
     * present changes nothing.
     */
    public void addFilePath(String filePath) {
        if (filePaths == null) {
            filePaths = new CopyOnWriteArraySet<>();
        }
        filePaths.add(filePath);
    }

    public Set<String> getFilePaths() {
        return filePaths;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order: id, file name, size, path, last modified, package and
     * app names, version code and name, install time, and the system flag as 1 or 0. Then come
     * md5, file URI, action, four more booleans as ints, and the path list. isLocked and
     * displaySize are not written. A new field must go in at the same position in
     * createFromParcel.
     */
    public void writeToParcel(Parcel out, int flags) {

        out.writeLong(getId());
        out.writeString(getFileName());
        out.writeLong(getSize());
        out.writeString(getPath());
        out.writeLong(getLastModified());
        out.writeString(getPackageName());
        out.writeString(getAppName());
        out.writeInt(getVersionCode());
        out.writeString(getVersionName());
        out.writeLong(getInstalledTime());
        out.writeInt(isSystemApp ? 1 : 0);
        out.writeString(getMd5());
        out.writeString(getFileUri());
        out.writeInt(getAction());
        out.writeInt(getIsNew() ? 1 : 0);
        out.writeInt(getIsInstalled() ? 1 : 0);
        out.writeInt(getIsBackuped() ? 1 : 0);
        out.writeInt(getIsAutoBackup() ? 1 : 0);

        // createFromParcel always reads a list, so one is always written
        if (!Utils.isEmpty(filePaths)) {
            out.writeStringList(new ArrayList<>(filePaths));
        } else {
            out.writeStringList(new ArrayList<String>());
        }

    }

    public static final Parcelable.Creator<ApkInfo> CREATOR = new Parcelable.Creator<ApkInfo>() {

        // Reads values back in exactly the order writeToParcel wrote them; one mismatch would
        // shift every later value.
        public ApkInfo createFromParcel(Parcel in) {

            ApkInfo res = new ApkInfo();
            res.setId(in.readLong());
            res.setFileName(in.readString());
            res.setSize(in.readLong());
            res.setPath(in.readString());
            res.setLastModified(in.readLong());
            res.setPackageName(in.readString());
            res.setAppName(in.readString());
            res.setVersionCode(in.readInt());
            res.setVersionName(in.readString());
            res.setInstalledTime(in.readLong());
            res.setIsSystemApp(in.readInt() == 1);
            res.setMd5(in.readString());
            res.setFileUri(in.readString());
            res.setAction(in.readInt());
            res.setIsNew(in.readInt() == 1);
            res.setIsInstalled(in.readInt() == 1);
            res.setIsBackuped(in.readInt() == 1);
            res.setIsAutoBackup(in.readInt() == 1);

            // An empty list leaves filePaths null, as on a new object. Otherwise the paths go into
            // a HashSet, not the CopyOnWriteArraySet that addFilePath creates.
            List<String> filePathList = new ArrayList<>();
            in.readStringList(filePathList);
            if (!Utils.isEmpty(filePathList)) {
                res.filePaths = new HashSet<>(filePathList);
            }

            return res;

        }

        public ApkInfo[] newArray(int size) {
            return new ApkInfo[size];
        }
    };

    /**
     * Delegates to AppManager, keyed by this record's package name and version code.
     */
    public String getIconThumbPath(Context mContext) {
        return AppManager.getInstance(mContext).generatorAppIconThumbPath(packageName, versionCode);
    }

    /**
     * Puts locked records first. (locked, unlocked) gives -1, (unlocked, locked) gives 1, and two
     * records in the same state give 0, so the next sort key decides.
     */
    private static int lockCompareAsc(ApkInfo p1, ApkInfo p2) {
        int result = 1;
        if (p1.getIsLocked() && !p2.getIsLocked()) {
            result = -1;
        } else if (p1.getIsLocked() || !p2.getIsLocked()) {
            result = 0;
        }
        return result;
    }

    private static int dateCompareAsc(ApkInfo p1, ApkInfo p2) {
        // Equal install times compare as equal.
        return Long.compare(p1.getInstalledTime(), p2.getInstalledTime());

    }

    /**
     * A null record sorts after a non-null one. Otherwise app names are compared with
     * String.compareTo, which is case-sensitive and puts uppercase before lowercase.
     */
    private static int alphabetCompareAsc(ApkInfo p1, ApkInfo p2) {
        return p1 == null ? 1 : (p2 == null ? -1 : p1.getAppName().compareTo(p2.getAppName()));
    }

    /**
     * Combines the optional lock ordering with one ordering chosen by comparing sortType to
     * SourceConstants.SortType values.
     */
    public static class CommonComparator implements Comparator<ApkInfo> {

        int sortType;
        boolean isLock;

        public CommonComparator(int sortType, boolean isLock) {
            this.sortType = sortType;
            this.isLock = isLock;
        }

        @Override
        public int compare(ApkInfo p1, ApkInfo p2) {

            int compareResult = 0;

            // When isLock is false, lock state is ignored and only sortType decides the order.
            if (isLock) {
                compareResult = lockCompareAsc(p1, p2);
            }

            if (compareResult == 0) {
                if (sortType == SourceConstants.SortType.NAME_ASC.value) {
                    compareResult = alphabetCompareAsc(p1, p2);
                } else if (sortType == SourceConstants.SortType.NAME_DESC.value) {
                    // Descending orders negate the ascending result. Names "A" and "B" give a
                    // negative ascending result and a positive one here, so "B" comes first.
                    compareResult = -alphabetCompareAsc(p1, p2);
                } else if (sortType == SourceConstants.SortType.TIME_ASC.value) {
                    compareResult = dateCompareAsc(p1, p2);
                } else if (sortType == SourceConstants.SortType.TIME_DESC.value) {
                    compareResult = -dateCompareAsc(p1, p2);
                }
            }
            // An unrecognized sortType leaves ties at 0, so such records keep their relative order
            // under a stable sort such as Collections.sort.
            return compareResult;

        }
    }

}

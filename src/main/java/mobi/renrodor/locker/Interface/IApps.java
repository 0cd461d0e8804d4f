/*
 * Contract extending IContentView with change notifications, app updates and a per-package lock
 * query.
 */
package mobi.renrodor.locker.Interface;

public interface IApps extends IContentView{

    void notifyChanged();
    void notifyChanged(String packageName);

    void updateApps();

    boolean isAppNeedLock(String packageName);
}

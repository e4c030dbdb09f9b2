/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.license.api.bean;

/** Progress of uploading the registered users, as the syncing job reported it (a JSON bean). */
public class SyncLicenseProgressInfo {
    private boolean inSync;
    private int hasSyncNum;
    private int syncTotal;
    private boolean updateSuccess;
    private boolean downloadSuccess;
    private boolean inUpdate;
    private boolean inDownload;

    public boolean isInSync() { return inSync; }
    public void setInSync(boolean inSync) { this.inSync = inSync; }
    public int getHasSyncNum() { return hasSyncNum; }
    public void setHasSyncNum(int hasSyncNum) { this.hasSyncNum = hasSyncNum; }
    public int getSyncTotal() { return syncTotal; }
    public void setSyncTotal(int syncTotal) { this.syncTotal = syncTotal; }
    public boolean isUpdateSuccess() { return updateSuccess; }
    public void setUpdateSuccess(boolean updateSuccess) { this.updateSuccess = updateSuccess; }
    public boolean isDownloadSuccess() { return downloadSuccess; }
    public void setDownloadSuccess(boolean downloadSuccess) { this.downloadSuccess = downloadSuccess; }
    public boolean isInUpdate() { return inUpdate; }
    public void setInUpdate(boolean inUpdate) { this.inUpdate = inUpdate; }
    public boolean isInDownload() { return inDownload; }
    public void setInDownload(boolean inDownload) { this.inDownload = inDownload; }
}

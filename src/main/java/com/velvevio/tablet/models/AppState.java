/*
 * A process-wide singleton, created lazily without synchronization, holding UI and sync state:
 * current tab, the ID of the family being synced, a sync-all flag and a nominee flag. Values exist
 * only in memory, and WebResponseHandler reads the sync ID and flag to decide what follows a sync
 * reply.
 */
package com.velvevio.tablet.models;

public class AppState {
    private static AppState sAppState;
    private int mCurrentTab = 0;
    private String mSyncFamilyID = "";
    private boolean mSyncAll = false;
    private boolean isNominee;

    private AppState() {
    }

    public static AppState get() {
        // The first caller creates the instance; every later call returns that same object.
        if(sAppState == null) {
            sAppState = new AppState();
        }

        return sAppState;
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public void setCurrentTab(int currentTab) {
        mCurrentTab = currentTab;
    }

    public String getSyncFamilyID() {
        return mSyncFamilyID;
    }

    public void setSyncFamilyID(String syncFamilyID) {
        mSyncFamilyID = syncFamilyID;
    }

    public boolean isSyncAll() {
        return mSyncAll;
    }

    public void setSyncAll(boolean syncAll) {
        mSyncAll = syncAll;
    }

    public boolean isNominee() {
        return isNominee;
    }

    public void setNominee(boolean nominee) {
        isNominee = nominee;
    }
}

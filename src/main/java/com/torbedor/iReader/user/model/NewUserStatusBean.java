package com.torbedor.iReader.user.model;

/**
 * The new-user red packet's state: its dialog's status, how often and when it showed (shelf, reader), the server's
 * button status, whether the task is done and the reward given.
 */
public class NewUserStatusBean {
    private int dialogStatus;
    private boolean hasShowInBookShelf;
    private boolean hasShowInBookBrowser;
    private boolean dialogShowing;
    private int interface_status;
    private int showCount;
    private long lastShowTime;
    private int done_status;
    private int rewardStatus;

    public int getDialogStatus() {
        return dialogStatus;
    }

    public void setDialogStatus(int dialogStatus) {
        this.dialogStatus = dialogStatus;
    }

    public boolean isHasShowInBookShelf() {
        return hasShowInBookShelf;
    }

    public void setHasShowInBookShelf(boolean hasShowInBookShelf) {
        this.hasShowInBookShelf = hasShowInBookShelf;
    }

    public boolean isHasShowInBookBrowser() {
        return hasShowInBookBrowser;
    }

    public void setHasShowInBookBrowser(boolean hasShowInBookBrowser) {
        this.hasShowInBookBrowser = hasShowInBookBrowser;
    }

    public boolean isDialogShowing() {
        return dialogShowing;
    }

    public void setDialogShowing(boolean dialogShowing) {
        this.dialogShowing = dialogShowing;
    }

    public int getInterface_status() {
        return interface_status;
    }

    public void setInterface_status(int interface_status) {
        this.interface_status = interface_status;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    public int getDone_status() {
        return done_status;
    }

    public void setDone_status(int done_status) {
        this.done_status = done_status;
    }

    public int getRewardStatus() {
        return rewardStatus;
    }

    public void setRewardStatus(int rewardStatus) {
        this.rewardStatus = rewardStatus;
    }
}

/*
 * Counts uses per feature in preferences. addFeatureTask reads the int stored under feature_task_
 * plus the number, taking 0 when absent, and writes it back plus one. Feature 3 therefore goes 1,
 * 2, 3 under feature_task_3 on successive calls.
 */
package com.torbedor.iReader.task;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The user's feature tasks: each use of a feature counts towards its task.
 */
public class TaskMgr {
    private static final TaskMgr sInstance = new TaskMgr();

    public static TaskMgr getInstance() {
        return sInstance;
    }

    public void addFeatureTask(int feature) {
        String key = "feature_task_" + feature;
        SPHelper.getInstance().setInt(key, SPHelper.getInstance().getInt(key, 0) + 1);
    }
}

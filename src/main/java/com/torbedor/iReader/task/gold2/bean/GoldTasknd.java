/*
 * isValid accepts only a positive groupId, so a new instance, whose groupId is 0, is invalid.
 */
package com.torbedor.iReader.task.gold2.bean;

/**
 * A gold-coin task of the task server, in its group.
 */
public class GoldTasknd {
    public int groupId;

    public boolean isValid() {
        return groupId > 0;
    }
}

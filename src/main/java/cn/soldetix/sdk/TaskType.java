/*
 * A single-value enum passed with task events to TaskListener.
 */
package cn.soldetix.sdk;

/**
 * The kinds of task: Kkz, reading a page for a reward.
 */
public enum TaskType {
    Kkz
}

/*
 * Four public entry points share one private send. send packs the task fields as strings into a
 * map and fires one behaviour event whose id is task_start, task_progress, task_event or
 * task_result, depending on the entry point.
 */
package sudu.task;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;

/**
 * A task's start, progress, events and result, as behaviour events.
 */
public class TaskReporter {
    /**
     * All numbers are turned into text with String.valueOf. taskId, taskName and extra go in as
     * given.
     */
    private static void send(String id, int eventType, int taskType, String taskId, String taskName, long start, long end, String extra) {
        HashMap<String, String> params = new HashMap<>();
        params.put("event_type", String.valueOf(eventType));
        params.put("task_type", String.valueOf(taskType));
        params.put("task_id", taskId);
        params.put("task_name", taskName);
        params.put("start", String.valueOf(start));
        params.put("end", String.valueOf(end));
        params.put("extra", extra);
        BEvent.event(id, params);
    }

    public static void reportEvent(int eventType, int taskType, String taskId, String taskName, long startTime, int endTime, String extra) {
        send("task_event", eventType, taskType, taskId, taskName, startTime, endTime, extra);
    }

    public static void reportProgress(int eventType, int taskType, String taskId, int startTime, String taskName, long progress, long endTime, String extra) {
        // progress is folded into the name after a colon. For example, taskName read with progress
        // 40 is sent as read:40.
        send("task_progress", eventType, taskType, taskId, taskName + ":" + progress, startTime, endTime, extra);
    }

    public static void reportResult(int eventType, int taskType, String taskId, String taskName, long startTime, long endTime, String extra) {
        send("task_result", eventType, taskType, taskId, taskName, startTime, endTime, extra);
    }

    public static void reportStart(int eventType, int taskType, String taskId, String taskName, long startTime, String extra) {
        // A start has no end yet, so end is sent as 0.
        send("task_start", eventType, taskType, taskId, taskName, startTime, 0, extra);
    }
}

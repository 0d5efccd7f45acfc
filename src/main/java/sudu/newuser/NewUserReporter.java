/*
 * Forwards event, error and task reports to the static EventTracker, ErrorReporter and
 * TaskReporter, passing every argument through unchanged. Only reportError changes the calling
 * context: it posts the report to the UI thread through PluginRely, so it returns before the
 * report is made.
 */
package sudu.newuser;

import com.torbedor.iReader.plugin.PluginRely;

import java.util.HashMap;

import sudu.error.ErrorReporter;
import sudu.tracker.EventTracker;
import sudu.task.TaskReporter;

public class NewUserReporter
{
    public static final String NEW_USER_TAG = "new-user";

    public void reportEvent(String data)
    {
        EventTracker.track(data);
    }

    public void flushEvents()
    {
        EventTracker.flush();
    }

    /**
     * The Runnable captures extra by reference, so changing the map after this call but before the
     * UI thread runs alters what is reported.
     */
    public void reportError(String message, String data, Throwable t, HashMap<String, String> extra)
    {
        PluginRely.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ErrorReporter.report(message, data, t, extra);
            }
        });
    }

    public void reportTaskEvent(int eventType, int taskType, String taskId, String taskName, long startTime, int endTime, String extra)
    {
        TaskReporter.reportEvent(eventType, taskType, taskId, taskName, startTime, endTime, extra);
    }

    /**
     * The argument order differs from the other task methods: startTime is an int placed before
     * taskName, and progress is added.
     */
    public void reportTaskProgress(int eventType, int taskType, String taskId, int startTime, String taskName, long progress, long endTime, String extra)
    {
        TaskReporter.reportProgress(eventType, taskType, taskId, startTime, taskName, progress, endTime, extra);
    }

    public void reportTaskResult(int eventType, int taskType, String taskId, String taskName, long startTime, long endTime, String extra)
    {
        TaskReporter.reportResult(eventType, taskType, taskId, taskName, startTime, endTime, extra);
    }

    public void reportTaskStart(int eventType, int taskType, String taskId, String taskName, long startTime, String extra)
    {
        TaskReporter.reportStart(eventType, taskType, taskId, taskName, startTime, extra);
    }
}

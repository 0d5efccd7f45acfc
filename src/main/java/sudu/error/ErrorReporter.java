/*
 * Builds one ErrorTechTrace per call and hands it straight to SlsTechTraceReporter.
 */
package sudu.error;

import android.util.Log;

import com.torbedor.app.tech.trace.SlsTechTraceReporter;
import com.torbedor.sls.ErrorTechTrace;

import java.util.HashMap;

/**
 * A feature's error, sent to the log service (tag from extra's "tag", else "error").
 */
public class ErrorReporter {
    public static void report(String msg, String data, Throwable t, HashMap<String, String> extra) {
        // A null extra and a missing "tag" entry both fall back to "error".
        String tag = extra != null && extra.get("tag") != null ? extra.get("tag") : "error";
        // data goes through String.valueOf, so a null becomes "null". A throwable's stack trace
        // follows msg after a newline.
        SlsTechTraceReporter.INSTANCE.report(new ErrorTechTrace(tag, String.valueOf(data), msg + (t == null ? "" : "\n" + Log.getStackTraceString(t)), -1));
    }
}

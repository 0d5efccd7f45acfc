/*
 * All state lives in one lazily made NewUserManager. check runs each time the shelf is in front
 * and skips when the packet was shown or a bookshelf dialog is still registered. Otherwise it
 * fetches this device's status and acts on the answer on the UI thread. For a new user, show
 * builds the dialog, registers it under the bookshelf key, records and saves the status, and
 * reports it before anything else can happen. The claim button asks the server, records the
 * outcome whatever it is, shows the server's message and dismisses, and the dismiss unregisters
 * the dialog.
 */
package sudu.newuser;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The new-user red packet on the bookshelf: the server says whether this install is a new user and what the
 * packet holds; the dialog shows once (remembered in the kept state), and its button claims the packet, which only
 * the server grants.
 */
public class NewUserRedPacket {
    public static final String PAGE_BOOKSHELF = "bookshelf";
    private static NewUserManager sManager;
    private static final NewUserReporter sReporter = new NewUserReporter();

    /**
     * Made on first use. The method is synchronized so that two threads calling it first cannot
     * create two managers.
     */
    public static synchronized NewUserManager manager() {
        if (sManager == null) {
            sManager = new NewUserManager();
        }
        return sManager;
    }

    /** The bookshelf is in front: fetch the state, and show the packet's dialog if it has not shown. */
    public static void check(Activity shelf) {
        NewUserManager manager = manager();
        // Set before the early return, so every check records it, even when nothing is fetched.
        manager.setBookShelfStatus(1);
        // Two guards: the packet was already shown through this manager, or a bookshelf dialog is
        // still registered. The dialog is unregistered only on dismiss.
        if (manager.isShownInBookShelf() || manager.dialogs.containsKey(PAGE_BOOKSHELF)) {
            return;
        }
        new HttpChannel((channel, type, body) -> {
            JSONObject status;
            try {
                // Only a body event is parsed. Any other event, or text that is not JSON, leaves
                // status null.
                status = type == HttpChannel.EVENT_BODY ? new JSONObject((String) body) : null;
            } catch (Exception e) {
                status = null;
            }
            // status is assigned in both the try and the catch, so the lambda needs this final
            // copy.
            JSONObject answer = status;
            // Views must be built on the UI thread, so all handling of the answer moves there.
            PluginRely.runOnUiThread(() -> {
                if (answer == null) {
                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("tag", NewUserReporter.NEW_USER_TAG);
                    sReporter.reportError("new-user status failed", String.valueOf(body), null, extra);
                    return;
                }
                // optBoolean gives false and optInt gives 0 when a key is missing.
                manager.setHasRedPacket(answer.optBoolean("isNew"));
                manager.setInterfaceStatus(answer.optInt("buttonStatus"));
                // Checked again here. Two checks sent before the first answer both pass the guard
                // above. The first answer shows the packet and sets shownInBookShelf, and the
                // second answer then stops here. A finishing shelf never gets the dialog.
                if (manager.isHasRedPacket() && !manager.isShownInBookShelf() && !shelf.isFinishing()) {
                    show(shelf, manager, answer.optString("amount"));
                }
            });
        }).getUrlString(URL.appendURLParam(URL.URL_BASE_PHP + "/newuser/status?device=" + DeviceInfor.getAndroidId()));
    }

    /**
     * The dialog's view is built in code. The dialog is registered, and the status recorded and
     * saved, before it shows, so the kept state already counts this showing when the dialog
     * appears.
     */
    private static void show(Activity shelf, NewUserManager manager, String amount) {
        ZYDialog dialog = new ZYDialog(shelf);
        LinearLayout content = new LinearLayout(shelf);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(48, 48, 48, 48);
        content.setBackgroundColor(0xFFE53935);
        TextView title = new TextView(shelf);
        title.setText(shelf.getString(com.chaozh.iReaderFree.R.string.new_user_packet, amount));
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(20);
        content.addView(title);
        TextView claim = new TextView(shelf);
        claim.setId(com.chaozh.iReaderFree.R.id.new_user_claim);
        claim.setText(com.chaozh.iReaderFree.R.string.new_user_claim);
        claim.setTextColor(0xFFFFE9A5);
        claim.setPadding(0, 32, 0, 0);
        claim.setOnClickListener(v -> claim(manager, dialog));
        content.addView(claim);
        dialog.setContentView(content);
        // Any dismiss unregisters the dialog. shownInBookShelf stays true, so later checks still
        // skip.
        dialog.setOnDismissListener(d -> manager.removeDialog(PAGE_BOOKSHELF));
        manager.addDialog(PAGE_BOOKSHELF, dialog);
        manager.setPageKey(PAGE_BOOKSHELF);
        long now = System.currentTimeMillis();
        manager.setLastTime(now);
        // The stored show count goes up by one, for example from 0 to 1. It is stamped with the
        // same now as setLastTime.
        manager.updateUserStatus(1, manager.getUserStatus().getShowCount() + 1, now, 0, 0);
        manager.setShownInBookShelf(true);
        // Saved before show, so the kept state marks the packet as shown even if the app stops
        // while the dialog is open.
        NewUserManager.saveRedPacketInfo(manager.getUserStatusJson());
        dialog.show();
        sReporter.reportEvent(manager.getUserStatusJson());
        sReporter.flushEvents();
    }

    private static void claim(NewUserManager manager, ZYDialog dialog) {
        new HttpChannel((channel, type, body) -> {
            JSONObject answer;
            try {
                answer = type == HttpChannel.EVENT_BODY ? new JSONObject((String) body) : null;
            } catch (Exception e) {
                answer = null;
            }
            // Granted only on an explicit code of 0. A missing code reads as -1, and a failed or
            // unparsable request counts as not granted.
            boolean granted = answer != null && answer.optInt("code", -1) == 0;
            String msg = answer == null ? "" : answer.optString("msg");
            PluginRely.runOnUiThread(() -> {
                // The status moves to 2 and keeps the show count and last time. The last two
                // values are 1 when granted and 0 otherwise, so a failed request is still recorded
                // and the dialog still closes.
                manager.updateUserStatus(2, manager.getUserStatus().getShowCount(), manager.getLastTime(), granted ? 1 : 0, granted ? 1 : 0);
                NewUserManager.saveRedPacketInfo(manager.getUserStatusJson());
                APP.showToast(msg);
                // The dismiss fires the listener set in show, which unregisters the dialog.
                dialog.dismiss();
            });
        }).getUrlString(URL.appendURLParam(URL.URL_BASE_PHP + "/newuser/claim?device=" + DeviceInfor.getAndroidId()));
    }
}

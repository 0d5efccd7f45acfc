/*
 * Shows a dialog with two targets and stores the choice on the request. It logs a share event,
 * then either sends plain text through the system chooser or exports a note. The export uses the
 * token saved for the note service. When the service asks for new authorization, a background
 * thread fetches and saves a token and runs the export once more. Results arrive on callbacks and
 * are shown as toasts on the current activity's UI thread.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.thirdplatform.oauth2.OAuthToken;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;

import org.json.JSONObject;

import sudu.youdao.YoudaoCallback;
import sudu.youdao.YoudaoNoteSharer;

/**
 * The share sheet: a share request goes to another app, or is exported to the user's Youdao Note.
 */
public class UIShareCard {
    /** What is shared. */
    public enum ShareContentType {
        BOOK,
        LINK,
        IMAGE,
        TEXT
    }

    /** The app's key at the note service. */
    static final String YOUDAO_CONSUMER_KEY = "ireader";
    public static final String YOUDAO = "youdao";

    public static void show(Activity activity, MessageReq req) {
        // Order matters: index 0 is the system share and any other index the note export.
        String[] targets = {APP.getString(R.string.share_to_apps), APP.getString(R.string.share_to_youdao)};
        new AlertDialog.Builder(activity).setTitle(R.string.share).setItems(targets, (dialog, which) -> {
            req.mEnum = which == 0 ? ShareEnum.SYSTEM : ShareEnum.YOUDAO_NOTE;
            BEvent.event("share", req.getAttractMap(Account.getInstance().getUserName(), ""));
            if (req.mEnum == ShareEnum.SYSTEM) {
                // The text is the title, the content and, for image or link shares that have a
                // link, the link on its own line.
                String text = req.mTitle + "\n" + req.mContent + (req instanceof MessageReqImage && ((MessageReqImage) req).mLinkUrl != null
                        ? "\n" + ((MessageReqImage) req).mLinkUrl : "");
                activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, req.mTitle).putExtra(Intent.EXTRA_TEXT, text), APP.getString(R.string.share)));
            } else {
                exportToYoudao(req, false);
            }
        }).show();
    }

    /** Exports the note; without a valid token, the user's authorization is asked for once, and the export tried again. */
    private static void exportToYoudao(MessageReq req, boolean authorized) {
        // A new sharer on every attempt, built from the token saved under YOUDAO, the one
        // authorizeYoudao writes.
        YoudaoNoteSharer sharer = new YoudaoNoteSharer(OAuthToken.load(YOUDAO), YOUDAO_CONSUMER_KEY);
        sharer.setCallback(new YoudaoCallback() {
            @Override
            public void onAuthResult(boolean needReauth) {
                // authorized ends the loop: the retry passes true, so a second request for
                // authorization ends in a toast instead of another attempt. The sign-in request
                // and retry run on their own thread, off the callback's thread.
                if (needReauth && !authorized) {
                    new Thread(() -> {
                        authorizeYoudao();
                        exportToYoudao(req, true);
                    }, "youdao auth").start();
                    return;
                }
                // Toasts go through the current activity's UI thread, since the callback may come
                // from the sign-in thread.
                APP.getCurrActivity().runOnUiThread(() -> APP.showToast(needReauth ? R.string.youdao_need_auth : R.string.youdao_fail));
            }

            @Override
            public void onSuccess(Bundle bundle) {
                APP.getCurrActivity().runOnUiThread(() -> APP.showToast(R.string.youdao_done));
            }
        });
        // Only book shares carry an author; other shares send empty text.
        String author = req instanceof MessageReqBook ? ((MessageReqBook) req).mAuthor : null;
        sharer.shareNote(APP.getString(R.string.app_name), author == null ? "" : author, req.mTitle, req.mContent);
    }

    /** Youdao's sign-in (a service of its own): its authorization of the user gives the token that is kept. */
    private static void authorizeYoudao() {
        String user = Account.getInstance().getUserName();
        String answer = NetUtil.get(URL.URL_YOUDAO_NOTE + "/yws/oauth/authorize?user=" + Uri.encode(user == null ? "" : user));
        try {
            JSONObject token = new JSONObject(answer);
            // expires_in is read as seconds, so an answer of 3600 stores now plus 3,600,000 ms. A
            // missing expires_in gives 0, making the token expire at once. A missing access_token
            // throws, and nothing is saved.
            OAuthToken.save(YOUDAO, token.getString("access_token"), System.currentTimeMillis() + token.optLong("expires_in") * 1000);
        } catch (Exception e) {
            // Failures are only logged; the retry then runs with whatever token was saved before.
            LOG.e(e);
        }
    }
}

/*
 * Fetches the login reward when the view is created, keeps its month count and text, and tells the
 * fragment the months on the UI thread. Every login choice passes through onLoginClick, which
 * refuses until setAgreePrivacyState(true) has been called; the password choice shows a form whose
 * submit goes to login. login posts the account and password, and on a "code" of 0 stores the user
 * name and token in the Account singleton, remembers the login type and closes the screen. The
 * agreement and forget-password links open server pages through the plugin navigator.
 */
package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;
import android.view.View;

import com.chaozh.iReaderFree.R;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.model.LoginTypeHelper;
import com.torbedor.iReader.account.Login.ui.LoginFragment;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PluginNavigator;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The login screen's logic: the privacy agreement that must be accepted, the login reward from the server, WeChat
 * (through its SDK) or the account and password checked by the server; a login sets the {@link Account}.
 */
public class LoginPresenter extends FragmentPresenter<LoginFragment> {
    /**
     * Set only by setAgreePrivacyState and false at first, so every login is refused until the
     * user agrees.
     */
    private boolean mAgreePrivacy;
    /**
     * Months from the reply's "month" field; stays 0 until the reply comes, and reads 0 if the
     * field is missing.
     */
    private float mRewardMonth;
    /**
     * Starts as an empty string, so getLoginRewardStr does not return null before the reply
     * arrives.
     */
    private String mRewardStr = "";

    public LoginPresenter(LoginFragment view) {
        super(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        new HttpChannel((channel, type, body) -> {
            // Only a body event carries the reward; any other event is ignored and leaves the
            // defaults in place.
            if (type != HttpChannel.EVENT_BODY) {
                return;
            }
            try {
                JSONObject reward = new JSONObject((String) body);
                // For example, a reply of {"month":3} gives 3.0f, and a reply without "month"
                // gives 0.
                mRewardMonth = (float) reward.optDouble("month", 0);
                mRewardStr = reward.optString("str");
                // The fragment is touched only on the UI thread, and only while it is still
                // attached.
                PluginRely.runOnUiThread(() -> {
                    if (isViewAttached()) {
                        getView().onReward(mRewardMonth);
                    }
                });
            } catch (Exception e) {
                // A body that is not valid JSON is logged, and the reward keeps its defaults.
                com.torbedor.iReader.tools.LOG.e(e);
            }
        }).getUrlString(URL.appendURLParam(URL.URL_BASE_PHP + "/account/login/reward"));
    }

    /** Leaves the screen as the back key does. */
    public void onClickBack() {
        getView().getActivity().onBackPressed();
    }

    public void setAgreePrivacyState(boolean agree) {
        mAgreePrivacy = agree;
        // the user's consent, which the ad SDKs wait for
        SPHelper.getInstance().setBoolean("privacy_agreement", agree);
    }

    public void clickAgreePrivacyEvent(String content, boolean checked) {
        HashMap<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("checked", String.valueOf(checked));
        // Records which agreement text was tapped and whether the box is now ticked.
        BEvent.event("login_privacy", params);
    }

    public void onClickUseAgreement() {
        PluginNavigator.open(getView().getActivity(), URL.URL_BASE_PHP + "/agreement/use", new Bundle());
    }

    public void onClickPrivacyPolicy() {
        PluginNavigator.open(getView().getActivity(), URL.URL_BASE_PHP + "/agreement/privacy", new Bundle());
    }

    public float getLoginRewardMonth() {
        return mRewardMonth;
    }

    public String getLoginRewardStr() {
        return mRewardStr;
    }

    public void enterPageEvent() {
        BEvent.event("login_page_enter");
    }

    /** A way of logging in picked: only once the agreement is accepted. */
    public void onLoginClick(LoginType type) {
        // Every way of logging in is blocked until the agreement is accepted.
        if (!mAgreePrivacy) {
            APP.showToast(R.string.login_agree_first);
            return;
        }
        if (type == LoginType.ThirdPlatformWeixin) {
            // For WeChat, only checks whether the WeChat app is installed and shows a toast if it
            // is not.
            if (!WXAPIFactory.createWXAPI(getView().getActivity(), "wx_app", true).isWXAppInstalled()) {
                APP.showToast(R.string.login_wx_not_installed);
            }
        } else {
            // Every type other than WeChat goes to the account and password form.
            getView().showPasswordForm();
        }
    }

    /** Asks the server; a login accepted sets the account and closes the screen, a refused one is told. */
    public void login(LoginType type, String account, String password) {
        // The credentials go as request parameters, sent together with an empty header map.
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        new HttpChannel((channel, event, body) -> {
            JSONObject answer = null;
            try {
                // A non-body event and a body that is not JSON both leave answer null, and null is
                // shown as a network error.
                answer = event == HttpChannel.EVENT_BODY ? new JSONObject((String) body) : null;
            } catch (Exception e) {
                answer = null;
            }
            // answer is assigned more than once, so the lambda needs this single-assignment copy
            // of it.
            JSONObject result = answer;
            PluginRely.runOnUiThread(() -> {
                if (result == null) {
                    APP.showToast(R.string.network_general_error);
                } else if (result.optInt("code", -1) != 0) {
                    APP.showToast(result.optString("msg"));
                } else {
                    JSONObject user = result.optJSONObject("body");
                    // The account is updated even if the screen has gone; only closing the screen
                    // requires the fragment to be attached.
                    Account.getInstance().setUserName(user.optString("userName"));
                    Account.getInstance().setKtToken(user.optString("kt"));
                    // Remembers which way of logging in succeeded.
                    LoginTypeHelper.setLastLoginType(type);
                    APP.showToast(R.string.login_success);
                    if (isViewAttached()) {
                        getView().finish();
                    }
                }
            });
        }).requestWithHeaders(URL.URL_BASE_PHP + "/account/login", new HashMap<>(), params);
    }

    public void onForgetPassword() {
        PluginNavigator.open(getView().getActivity(), URL.URL_BASE_PHP + "/account/forget", new Bundle());
    }
}

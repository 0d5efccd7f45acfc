/*
 * Implements a login screen with a close button, Weixin and phone login buttons and a
 * privacy-agreement checkbox. Login clicks go to a LoginActionListener, while agreement clicks,
 * page events and back navigation go to the LoginPresenter. A back press through handleBackPressed
 * does not leave at first: it builds a RetentionDialog bottom sheet, and the close button's
 * enabled state, the retentionDialog field and the backFromDialog flag together decide whether
 * later back presses are swallowed, dismiss the sheet or pass through. updateEnvelopeState
 * switches the layout between a reward-envelope look and a plain look. setPresenter must be called
 * before back handling and agreement clicks do anything.
 */
package com.torbedor.iReader.account.Login.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.chaozh.iReaderFree.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.Login.model.LoginTypeHelper;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.LoginPresenter;
import com.torbedor.iReader.user.model.WelfareTaskInfoBean;

import java.text.DecimalFormat;

import kotlin.Unit;

public class LoginViewDefaultWX extends LinearLayout implements LoginView {
    private final String tag = "LoginViewDefaultWX";

    private LoginPresenter        presenter;
    private LoginActionListener   listener;
    private ImageView             closeButton;
    private View                  lastLoginView;
    private View                  weixinLoginButton;
    private View                  phoneLoginButton;
    private View                  statusBarBg;
    private View                  useAgreementView;
    private View                  privacyPolicyView;
    private CheckBox              agreeCheckBox;
    private View                  allowAgreeTextView;
    /**
     * Guards presenter.enterPageEvent so it fires once per entry, until setPageEnteredFlag resets
     * it.
     */
    private boolean               pageEntered;
    /**
     * Non-null from creation in checkAndShowRetention until onRetentionDismiss clears it, or until
     * showRetentionDialog finds no activity; while set, no second sheet is built.
     */
    private RetentionDialog       retentionDialog;
    /**
     * Pattern "0.##" keeps at most two decimals and drops trailing zeros, so 12.50 shows as "12.5"
     * and 3.0 as "3".
     */
    private DecimalFormat         decimalFormat;
    /*是否是通过从挽留弹窗触发的返回 , 如果是不拦截*/
    private boolean               backFromDialog = false;

    public LoginViewDefaultWX(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The resource string is used as a format pattern with the amount as its only argument.
     * Amounts above 100 are capped, so 150 is formatted as 100; zero or negative amounts show a
     * fixed text instead.
     */
    private void showLoginTip(float amount) {
        String tip = APP.getString(R.string.login_title_phone_btn_str);

        TextView tv = findViewById(R.id.Id_login_tip_txt);
        tv.setVisibility(VISIBLE);
        if (amount > 0) {
            amount = Math.min(amount, 100);
            tv.setText(String.format(tip, amount));
        } else {
            tv.setText("登录后领取现金红包");
        }
    }

    /**
     * One listener serves three buttons and dispatches by identity. The close button goes through
     * handleBackClick, not handleBackPressed, so it leaves without the retention sheet. Tracking
     * runs after every click, handled or not.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            if (weixinLoginButton == view) {
                if (listener != null) {
                    listener.onLoginClick(LoginType.ThirdPlatformWeixin);
                }
            } else if (phoneLoginButton == view) {
                if (listener != null) {
                    listener.onLoginClick(LoginType.PlatformPhone);
                }
            } else if (closeButton == view) {
                handleBackClick();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * The close button is disabled when the sheet shows and re-enabled only in onRetentionDismiss.
     * While it is disabled, handleBackPressed swallows every back. Listeners are attached before show so
     * the dismiss callback is always in place.
     */
    private void showRetentionDialog(RetentionDialog retentionDialog, String money) {
        //重置弹窗返回标志
        backFromDialog = false;
        // The confirm amount and all four callbacks are set before the activity check, so a sheet
        // that does get shown always has them.
        retentionDialog.setStrAmountConfirm(money);
        retentionDialog.setOkClickListener(this::onRetentionOkClick);
        retentionDialog.setCancelClickListener(this::onRetentionCancelClick);
        retentionDialog.setOnShowListener(this::onRetentionShow);
        retentionDialog.setOnDismissListener(this::onRetentionDismiss);
        // Callers reach this only after checkAndShowRetention has confirmed the presenter is
        // non-null and attached.
        final Fragment currentView = presenter.getView();
        final FragmentActivity activity = currentView == null ? null : currentView.getActivity();
        if (activity == null) {
            // no sheet: back and close stay free
            this.retentionDialog = null;
            return;
        }
        closeButton.setEnabled(false);
        retentionDialog.show(activity.getSupportFragmentManager(), "登录挽留弹窗");
    }

    /**
     * Silently does nothing when no presenter is set or its view is detached.
     */
    private void handleBackClick() {
        if (presenter == null) return;
        if (!presenter.isViewAttached()) return;
        presenter.onClickBack();
    }

    @SuppressLint("WrongViewCast")
    private void initView(Context context) {
        // The layout is inflated with this view as its root, so the findViewById calls below
        // search the inflated children.
        Object obj = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (obj instanceof LayoutInflater) {
            LayoutInflater inflater = (LayoutInflater) obj;
            inflater.inflate(R.layout.account_default_login_wx, this);
        }
        statusBarBg = findViewById(R.id.Id_status_bg);
        closeButton = findViewById(R.id.default_login_wx_close_btn);
        closeButton.setOnClickListener(clickListener);
        lastLoginView = findViewById(R.id.default_wx_last_login);
        // The last-login badge is only made visible here; for any other last login type it keeps
        // the layout's own visibility.
        if (LoginType.ThirdPlatformWeixin == LoginTypeHelper.getLastLoginType()) {
            lastLoginView.setVisibility(VISIBLE);
        }
        weixinLoginButton = findViewById(R.id.default_weixin_login_button);
        weixinLoginButton.setOnClickListener(clickListener);
        phoneLoginButton = findViewById(R.id.Id_login_phone_btn_txt);
        phoneLoginButton.setVisibility(VISIBLE);
        phoneLoginButton.setOnClickListener(clickListener);
        initAgreementViews();
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat("0.##");
        }
    }

    private void initAgreementViews() {
        useAgreementView = findViewById(R.id.useAgreement);
        privacyPolicyView = findViewById(R.id.privacyPolicy);
        agreeCheckBox = findViewById(R.id.Id_user_allow_check);
        allowAgreeTextView = findViewById(R.id.Id_user_allow_tv);
        // CheckBox toggles itself before its click listener runs, so isChecked already holds the
        // new state that is stored and tracked.
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (agreeCheckBox != null && presenter != null) {
                    presenter.setAgreePrivacyState(agreeCheckBox.isChecked());
                    presenter.clickAgreePrivacyEvent("勾选隐私协议", agreeCheckBox.isChecked());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // One-shot listener: it removes itself on the first layout pass, when the text view has a
        // measured width, and redoes the touch expansion with that width.
        allowAgreeTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                allowAgreeTextView.removeOnLayoutChangeListener(this);
                LoginTypeHelper.expandTouchArea(agreeCheckBox, Util.dipToPixel2(6), Util.dipToPixel2(6), allowAgreeTextView.getMeasuredWidth(), Util.dipToPixel2(3));
            }
        });

        // Initial expansion uses 0 for the width-based argument, because the text has not been
        // measured yet.
        LoginTypeHelper.expandTouchArea(agreeCheckBox, Util.dipToPixel2(6), Util.dipToPixel2(6), 0, Util.dipToPixel2(3));
        useAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onClickUseAgreement();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onClickPrivacyPolicy();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Dismisses the sheet, then replays a Weixin button click, which goes through clickListener to
     * onLoginClick with ThirdPlatformWeixin.
     */
    private Unit onRetentionOkClick(BottomSheetDialogFragment dialog, View view) {
        LOG.I(tag, "setOkClickListener");
        dialog.dismiss();
        weixinLoginButton.performClick();
        return null;
    }

    private Unit onRetentionCancelClick(BottomSheetDialogFragment dialog, View view) {
        LOG.I(tag, "setCancelClickListener");
        dialog.dismiss();
        // Set before handleBackClick so that any handleBackPressed call made while leaving returns
        // false instead of swallowing the back.
        backFromDialog = true;
        handleBackClick();
        return null;
    }

    private Unit onRetentionShow(BottomSheetDialogFragment dialog, Dialog sheetDialog, DialogInterface dialogInterface) {
        LOG.I(tag, "setOnShowListener");
        return null;
    }

    /**
     * The only place that re-enables the close button; it also clears the field so the next back
     * press can build a fresh sheet.
     */
    private Unit onRetentionDismiss(BottomSheetDialogFragment dialog, Dialog sheetDialog, DialogInterface dialogInterface) {
        LOG.I(tag, "setOnDismissListener");
        retentionDialog = null;
        closeButton.setEnabled(true);
        return null;
    }

    /**
     * Each guard logs and bails out, so a back press that reaches here still counts as consumed
     * even when no sheet appears.
     */
    private void checkAndShowRetention() {
        if (presenter == null) {
            LOG.E(tag, "异常情况 : mPresenter == null");
            return;
        }
        if (!presenter.isViewAttached()) {
            LOG.E(tag, "异常情况 : !mPresenter.isViewAttached()");
            return;
        }
        if (retentionDialog != null) {
            LOG.E(tag, "异常情况 : rDialog!= null");
            return;
        }
        float loginRewardMonth = presenter.getLoginRewardMonth();
        // A positive monthly reward selects the variant that shows an amount; zero or negative
        // selects the one without.
        if (loginRewardMonth > 0) {
            retentionDialog = new RetentionDialog.WithAmount();
        } else {
            retentionDialog =
                    new RetentionDialog.WithoutAmount();
        }
        if (retentionDialog instanceof RetentionDialog.WithAmount) {
            // Fallback chain for the amount text: the presenter's string, then the default welfare
            // bean's showAmount, then the literal "4.3".
            String rewardStr = presenter.getLoginRewardStr();
            if (TextUtils.isEmpty(rewardStr)) {
                rewardStr = new WelfareTaskInfoBean().welfareDef().showAmount;
            }
            if (TextUtils.isEmpty(rewardStr)) rewardStr = "4.3";
            showRetentionDialog(retentionDialog, rewardStr);
        } else {
            showRetentionDialog(retentionDialog, null);
        }
    }

    public void setListener(LoginActionListener listener) {
        this.listener = listener;
    }

    public void onRewardChanged(float month, boolean isPhoneBind) {

    }

    /**
     * Money above zero hides group 1, shows group 2, formats the coin count and shows the tip for
     * tipAmount. Otherwise group 1 returns and the tip and coin tag are hidden.
     */
    public void updateEnvelopeState(float money, float tipAmount) {
        if (money > 0) {
            findViewById(R.id.Id_login_group1).setVisibility(GONE);
            findViewById(R.id.Id_login_group2).setVisibility(VISIBLE);
            statusBarBg.setBackgroundColor(APP.getResources().getColor(R.color.wx_envelope_login_statusbar_bg));
            closeButton.setImageResource(R.drawable.login_close_white);
            // A failure while formatting the count is swallowed, so the rest of the switch still
            // runs.
            try {
                TextView coinCount = findViewById(R.id.login_envelope_coin_count);
                coinCount.setText(decimalFormat.format(money));
            } catch (Exception e) {
            }
            showLoginTip(tipAmount);
            TextView btnTxt = findViewById(R.id.Id_login_btn_txt);
            btnTxt.setTextColor(0xffffe9a5);
            ImageView btnImage = findViewById(R.id.Id_login_btn_image);
            btnImage.setImageResource(R.drawable.bg_default_login_weixin_button_envelope);
        } else {
            findViewById(R.id.Id_login_group1).setVisibility(VISIBLE);
            // Only this branch touches the coin tag; the money branch leaves its visibility as it
            // was.
            findViewById(R.id.login_envelope_coin_tag).setVisibility(GONE);
            findViewById(R.id.Id_login_group2).setVisibility(GONE);
            findViewById(R.id.Id_login_tip_txt).setVisibility(GONE);
            closeButton.setImageResource(R.drawable.login_close);
            statusBarBg.setBackgroundColor(APP.getResources().getColor(R.color.verify_login_statusbar_bg));
            TextView btnTxt = findViewById(R.id.Id_login_btn_txt);
            btnTxt.setTextColor(Color.WHITE);
            ImageView btnImage = findViewById(R.id.Id_login_btn_image);
            btnImage.setImageResource(R.drawable.bg_default_login_weixin_button);
        }
    }

    @Override
    public void setAgreeChecked(boolean checked) {
        if (agreeCheckBox != null) {
            agreeCheckBox.setChecked(checked);
        }
    }


    /**
     * With no presenter the flag stays false, so a call after setPresenter still fires the event.
     */
    @Override
    public void onPageEntered() {
        if (presenter != null) {
            if (!pageEntered) {
                presenter.enterPageEvent();
                pageEntered = true;
            }
        }
    }

    @Override
    public void setPageEnteredFlag(boolean pageEntered) {
        this.pageEntered = pageEntered;
    }

    /**
     * Returns true when the back is consumed. Trace: first press builds and shows the sheet and
     * disables close, returning true; presses while it is up hit the disabled close and return
     * true; Cancel sets backFromDialog, after which presses return false until the next sheet
     * resets it.
     */
    public boolean handleBackPressed() {
        if (backFromDialog) {
            LOG.I(tag, "这是通过弹窗触发的返回动做 , 不拦截直接执行默认关闭动做");
            return false;
        }
        if (!closeButton.isEnabled()) {
            LOG.I(tag, "返回按钮处于不可用状态(showDialog 已经触发了 , 弹窗关闭前点击都会无效) , 点击无效");
            return true;
        }
        // Reached only with close enabled while a sheet object exists: an added sheet is
        // dismissed, and one not yet added just absorbs the press.
        if (retentionDialog != null) {
            if (retentionDialog.isAdded()) {
                retentionDialog.dismiss();
            } else {
                LOG.I(tag, "挽留弹窗对象已经创建了(还没有展示) , 弹窗关闭时候才会清空 , 弹窗关闭前都会点击无效");
            }
            return true;
        }
        checkAndShowRetention();
        return true;
    }

    /**
     * Sets the guideline's offset from the start edge in pixels; a missing guideline or a failing
     * call is ignored.
     */
    public void setStatusBarHeight(int statusBarHeight) {
        Guideline statusBg = findViewById(R.id.default_status_bar);
        if (statusBg != null) {
            try {
                statusBg.setGuidelineBegin(statusBarHeight);
            } catch (Exception e) {

            }
        }
    }

    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Constructor used for XML inflation; it runs the same initView as the code constructor.
     */
    public LoginViewDefaultWX(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
}

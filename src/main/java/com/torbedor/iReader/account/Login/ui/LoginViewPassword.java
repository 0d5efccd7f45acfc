/*
 * Implements an account-and-password login form with two DeleteEditText inputs, a forgot-password
 * link and a submit button. Both text watchers call updateSubmitState, which enables submit only
 * while both inputs hold at least six characters. Submit tracks the click and hands
 * LoginType.TorbedorId plus the raw texts to the PasswordLoginListener, if one is set. fillAccount
 * pre-fills or clears the inputs and chooses which one gets focus.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.Login.model.LoginTrack;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.DeleteEditText;

public class LoginViewPassword extends LinearLayout {
    private DeleteEditText        accountEdit;
    private DeleteEditText        passwordEdit;
    private TextView              forgetView;
    private TextView              submitButton;

    private ForgetPasswordListener forgetListener;
    private PasswordLoginListener   loginListener;

    public LoginViewPassword(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The isEmpty check is covered by the length test: "12345" fails and "123456" passes.
     * setMaxLength(16) in initView bounds the other end.
     */
    private boolean isAccountValid() {
        String accountStr = accountEdit.getInputText().toString();
        return !TextUtils.isEmpty(accountStr) && accountStr.length() >= 6;
    }

    /**
     * Same six-character minimum as the account; the length cap here is 18.
     */
    private boolean isPasswordValid() {
        String passwordStr = passwordEdit.getInputText().toString();
        return !TextUtils.isEmpty(passwordStr) && passwordStr.length() >= 6;
    }

    /**
     * Only afterTextChanged does anything, so the button state is recomputed after every edit to
     * the account.
     */
    private TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitState();
        }
    };


    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitState();
        }
    };

    /**
     * Tracking runs before the listener check, so it is recorded even with no listener set.
     */
    private View.OnClickListener forgetClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            LoginTrack.trackForgetPasswordClick();
            if (forgetListener != null) {
                forgetListener.onForgetPassword();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Texts are passed exactly as typed, without trimming; the button is enabled only while both
     * pass the six-character checks.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            LoginTrack.trackLoginClick("1");
            if (loginListener != null) {
                loginListener.onLogin(LoginType.TorbedorId, accountEdit.getInputText().toString(),
                                passwordEdit.getInputText().toString());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private void initView(Context context) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.account_login_pwd, this);
        accountEdit= findViewById(R.id.account_block_phonenum_login_name);
        accountEdit.setHintText("手机号 / 账号");
        accountEdit.setEditInputType(InputType.TYPE_CLASS_TEXT);
        accountEdit.setMaxLength(16);
        passwordEdit = findViewById(R.id.account_block_phonenum_login_password);
        passwordEdit.setHintText("密码");
        // The password variation masks the typed characters.
        passwordEdit.setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setMaxLength(18);
        forgetView = findViewById(R.id.account_block_phonenum_login_forget);
        submitButton = findViewById(R.id.account_block_phonenum_login_submit);
        // Watchers are attached after the fields are configured. Until the first edit, the submit
        // button keeps the enabled state given in the layout.
        accountEdit.addTextWatcher(accountWatcher);
        passwordEdit.addTextWatcher(passwordWatcher);
        forgetView.setOnClickListener(forgetClickListener);
        submitButton.setOnClickListener(submitClickListener);
    }

    private void updateSubmitState() {
        submitButton.setEnabled(isAccountValid() && isPasswordValid());
    }

    public void setForgetListener(ForgetPasswordListener forgetListener) {
        this.forgetListener = forgetListener;
    }

    public void setLoginListener(PasswordLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * A non-empty account is filled with the caret at its end, and the password is cleared and
     * focused. An empty or null account clears both fields and focuses the account field.
     */
    public void fillAccount(String account) {
        if (!StringUtil.isEmpty(account)) {
            accountEdit.setInputText(account);
            accountEdit.setInputSelection(account.length());
            passwordEdit.setInputText("");
            passwordEdit.requestFocus();
        } else {
            accountEdit.setInputText("");
            accountEdit.requestFocus();
            passwordEdit.setInputText("");
        }
    }
    

    /**
     * Constructor used for XML inflation; it shares initView with the code constructor.
     */
    public LoginViewPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
}

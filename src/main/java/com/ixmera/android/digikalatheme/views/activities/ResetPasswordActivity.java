/*
 * Takes an email address, checks its format as the user types, and sends it to the forgot-password
 * API. The text watcher turns the input layout's error on or off. onSubmitClick then reads that
 * error state as the validity flag instead of checking the address again. While a request is in
 * flight, the submit button shows a progress bar and ignores taps, and the callback restores the
 * button and shows the server's message.
 */
package com.ixmera.android.digikalatheme.views.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.network.networkModels.ForgotPassData;
import com.ixmera.android.digikalatheme.network.networkModels.ModifyPassResponse;
import com.ixmera.android.digikalatheme.views.base.BaseActivity;
import com.google.android.material.textfield.TextInputLayout;

import app.cart.ToastUtils;
import app.network.ApiRequests;
import app.network.api.callbacks.PasswordCallback;

public class ResetPasswordActivity extends BaseActivity {

    public TextInputLayout emailInputLayout;
    public EditText emailField;
    public ProgressBar progressBar;
    public TextView submitText;
    public LinearLayout submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        bindViews();

        setupEmailValidation();
    }

    public final void bindViews() {
        emailInputLayout = findViewById(R.id.emailInputLyt);
        emailField = findViewById(R.id.email_et);
        progressBar = findViewById(R.id.submitPb);
        submitText = findViewById(R.id.submitTxt);
        submitButton = findViewById(R.id.submitBtn);

    }

    public final void setupEmailValidation() {
        emailField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Empty input clears the error rather than flagging it, so onSubmitClick checks
                // for empty text separately before relying on the error flag.
                if (charSequence.length() > 0) {
                    // For example, typing "abc" fails Patterns.EMAIL_ADDRESS, so the error is
                    // shown and stays on until the text matches.
                    if (!Patterns.EMAIL_ADDRESS.matcher(charSequence).matches()) {
                        emailInputLayout.setError(getResources().getString(R.string.not_valid));
                        emailInputLayout.setErrorEnabled(true);
                    } else {
                        emailInputLayout.setErrorEnabled(false);
                    }
                } else {
                    emailInputLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Swaps the label for the spinner and makes the button ignore taps while a request runs.
     */
    public final void showLoading() {
        submitText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        submitButton.setClickable(false);
    }

    public final void showSubmitButton() {
        submitText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        submitButton.setClickable(true);
    }

    /**
     * Handles three cases: empty text shows the empty-email toast, text with the error flag on
     * shows the invalid-email toast, and anything else is submitted. The empty check must come
     * first because an empty field has its error flag off.
     */
    public void onSubmitClick(View v) {
        if (!emailField.getText().toString().isEmpty()) {
            if (!emailInputLayout.isErrorEnabled()) {
                submitEmail(emailField.getText().toString());
            } else {
                ToastUtils.showToast(this, getResources().getString(R.string.email_is_not_valid));
            }
        } else {
            ToastUtils.showToast(this, getString(R.string.email_cant_be_empty));

        }
    }

    public final void submitEmail(String email) {
        // The loading state is set before the request starts, and onSuccess, onError and onFailure
        // each call showSubmitButton to undo it.
        showLoading();
        ForgotPassData data = new ForgotPassData(email);
        ApiRequests.forgotPassword(this, data, new PasswordCallback() {

            @Override
            public void onSuccess(ModifyPassResponse resp) {
                showSubmitButton();
                // Success and error responses both carry a msg from the server, which is shown as
                // is.
                ToastUtils.showToast(ResetPasswordActivity.this, resp.msg);
            }

            @Override
            public void onError(ModifyPassResponse resp) {
                showSubmitButton();
                ToastUtils.showToast(ResetPasswordActivity.this, resp.msg);
            }

            @Override
            public void onForbidden() {

            }

            @Override
            public void onFailure() {
                // On failure no message is shown; the button is only restored.
                showSubmitButton();
            }
        });
    }

    public void onBackClick(View v) {
        finish();
    }
}

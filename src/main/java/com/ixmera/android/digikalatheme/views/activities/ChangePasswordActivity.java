/*
 * Collects the current password, a new password and its repeat, checks them on the device, then
 * sends the current and new passwords through ApiRequests.changePassword. While the request runs,
 * a progress bar replaces the submit label and the button stops taking taps; every callback swaps
 * them back. On success, and also when the reset-password screen it can open returns result code
 * 10, it finishes with result code 10, so the caller sees the same outcome either way.
 */
package com.ixmera.android.digikalatheme.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.network.networkModels.ChangePassData;
import com.ixmera.android.digikalatheme.network.networkModels.ModifyPassResponse;
import com.ixmera.android.digikalatheme.views.base.BaseActivity;

import app.cart.ToastUtils;
import app.network.ApiRequests;
import app.network.api.callbacks.PasswordCallback;

public class ChangePasswordActivity extends BaseActivity {

    public EditText currentPassEdit;
    public EditText newPassEdit;
    public EditText repeatPassEdit;
    public ProgressBar submitProgressBar;
    public RelativeLayout submitButton;
    public TextView submitText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        bindViews();
    }

    public final void bindViews() {
        currentPassEdit = findViewById(R.id.current_pass_et);
        newPassEdit = findViewById(R.id.newpass_et);
        repeatPassEdit = findViewById(R.id.repeat_newpass_et);
        submitProgressBar = findViewById(R.id.submitPb);
        submitText = findViewById(R.id.submitTxt);
        submitButton = findViewById(R.id.submitBtn);
    }

    public final void showLoading() {
        submitText.setVisibility(View.GONE);
        submitProgressBar.setVisibility(View.VISIBLE);
        // Stops the button from taking taps while the request runs, so the form is not sent twice.
        submitButton.setClickable(false);
    }

    public final void showSubmitButton() {
        submitText.setVisibility(View.VISIBLE);
        submitProgressBar.setVisibility(View.GONE);
        submitButton.setClickable(true);
    }


    /**
     * Runs the checks in a fixed order and stops at the first failure, showing one toast for it.
     * The order is: current filled, new filled, repeat filled, new equals repeat, new differs from
     * current. For example, with all three fields filled and the new and repeat values different,
     * it stops at the match check. Only emptiness is tested, so values made of spaces pass.
     */
    public final boolean validateInputs() {
        if (!currentPassEdit.getText().toString().isEmpty()) {
            if (!newPassEdit.getText().toString().isEmpty()) {
                if (!repeatPassEdit.getText().toString().isEmpty()) {
                    if (newPassEdit.getText().toString().equals(repeatPassEdit.getText().toString())) {
                        if (!newPassEdit.getText().toString().equals(currentPassEdit.getText().toString())) {
                            return true;
                        } else {
                            ToastUtils.showToast(this, getString(R.string.currentPassAndNewPassAreSame));
                            return false;
                        }
                    } else {
                        ToastUtils.showToast(this, getString(R.string.newPassAndRepeatNotMatch));
                        return false;
                    }
                } else {
                    ToastUtils.showToast(this, getString(R.string.fillRepeatPass));
                    return false;
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.fillNewPass));
                return false;
            }
        } else {
            ToastUtils.showToast(this, getString(R.string.fillCurrentPass));
            return false;
        }
    }


    public void onSubmitClick(View view) {
        // Nothing is sent and no loading state appears unless every check in validateInputs
        // passes.
        if (validateInputs()) {
            showLoading();

            String currentPass = currentPassEdit.getText().toString();
            String newPass = newPassEdit.getText().toString();

            // The repeat field is not sent; it only serves the local match check.
            ChangePassData changePassData = new ChangePassData(currentPass, newPass);
            ApiRequests.changePassword(this, changePassData, new PasswordCallback() {
                @Override
                public void onError(ModifyPassResponse input) {
                    showSubmitButton();
                    // Shows the msg text that the server returned as the error message.
                    ToastUtils.showToast(ChangePasswordActivity.this, input.msg);

                }

                @Override
                public void onForbidden() {
                    showSubmitButton();
                    ToastUtils.showSignInAgainToast(ChangePasswordActivity.this);
                }

                @Override
                public void onFailure() {
                    // A failed request only restores the button and shows no message.
                    showSubmitButton();
                }

                @Override
                public void onSuccess(ModifyPassResponse input) {
                    showSubmitButton();
                    // Result code 10 tells the starting activity that the password changed;
                    // onActivityResult uses the same code after a reset.
                    setResult(10);
                    finish();
                }
            });
        }
    }


    public void onBackClick(View view) {
        finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1002 matches the one used in onResetPasswordClick. A result of 10 from the
        // reset screen is passed up, so the caller handles a reset the same way as a change.
        if (requestCode == 1002 && resultCode == 10) {
            setResult(10);
            finish();
        }
    }


    public void onResetPasswordClick(View view) {
        Intent resetPassActivity = new Intent(this, ResetPasswordActivity.class);
        startActivityForResult(resetPassActivity, 1002);
    }
}

/*
 * Confirms a phone number with an SMS code, either to finish a registration (mode 1) or to log in
 * (mode 0), and hands the resulting token back to the caller. onCreate reads the mode and the
 * matching request data from the intent, then setupConfirmation starts the resend countdown and
 * watches the code box. Confirming is enabled only for a six-character code; it sends verifyPhone
 * or advanceLogin and on success finishes with result code 11 and a "token" extra. When the
 * countdown ends the resend button appears, and a resend repeats the register or login request and
 * restarts the countdown.
 */
package com.ixmera.android.digikalatheme.views.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.network.networkModels.AdvanceLoginData;
import com.ixmera.android.digikalatheme.network.networkModels.AdvanceLoginResponse;
import com.ixmera.android.digikalatheme.network.networkModels.RegisterAndLoginResponse;
import com.ixmera.android.digikalatheme.network.networkModels.RegisterData;
import com.ixmera.android.digikalatheme.network.networkModels.VerifyPhoneData;
import com.ixmera.android.digikalatheme.views.base.BaseActivity;

import app.cart.ToastUtils;
import app.network.ApiRequests;
import app.network.api.callbacks.AdvanceLoginCallback;

import ir.samanjafari.easycountdowntimer.CountDownInterface;
import ir.samanjafari.easycountdowntimer.EasyCountDownTextview;

public class SmsConfirmationActivity extends BaseActivity {
    /**
     * Tracks whether the typed code has the required length; onConfirmBtnClick checks it before
     * sending anything.
     */
    public boolean confirmEnabled = false;
    public int mode = 0; // 1-> register, 0-> login

    // initialize views
    public TextView basicInfoText;
    public TextView confirmText;
    public RelativeLayout confirmButton;
    public EditText codeEditText;
    public ProgressBar loadingProgress;
    public EasyCountDownTextview resendTimer;
    public Button resendCodeButton;
    public ProgressBar resendProgress;


    public RegisterData registerData;
    public AdvanceLoginData loginData;

    /**
     * Both extras must be present: mode is read as a serializable Integer and unboxed, and data is
     * cast to RegisterData for mode 1 and to AdvanceLoginData for any other value.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_confirmation);

        // get login or register mode
        mode = (int) getIntent().getExtras().getSerializable("mode");

        // get data from intent
        if (mode == 1)
            registerData = (RegisterData) getIntent().getExtras().getSerializable("data");
        else
            loginData = (AdvanceLoginData) getIntent().getExtras().getSerializable("data");

        bindViews();
        setupConfirmation();
    }

    public final void bindViews() {
        basicInfoText = findViewById(R.id.basic_info_tv);
        confirmText = findViewById(R.id.confirm_tv);
        confirmButton = findViewById(R.id.confirm_btn);
        codeEditText = findViewById(R.id.code_et);
        loadingProgress = findViewById(R.id.loadingPb);
        resendTimer = findViewById(R.id.resend_code_timer);
        resendCodeButton = findViewById(R.id.resend_code_btn);

        Typeface typeface = ResourcesCompat.getFont(this, R.font.iran_yekan_reqular_mobile_fa_num);
        resendTimer.setTypeFace(typeface);
        resendProgress = findViewById(R.id.resend_code_pb);

    }

    public final void setupConfirmation() {
        // The countdown starts as soon as the screen opens, so the resend button is first offered
        // only when it runs out.
        resendTimer.startTimer();

        // Only registration shows the info line, formatted with the phone from registerData; login
        // hides it.
        if (mode == 1)
            basicInfoText.setText(getResources().getString(R.string.this_number_has_not_existing_account, registerData.phone));
        else
            basicInfoText.setVisibility(View.GONE);

        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Exactly six characters enables confirming; any other length, including after a
                // deletion, disables it again.
                if (charSequence.length() == 6)
                    enableConfirmButton();
                else
                    disableConfirmButton();

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        resendTimer.setOnTick(new CountDownInterface() {
            @Override
            public void onTick(long time) {
            }

            // When the countdown runs out it is swapped for the resend button.
            @Override
            public void onFinish() {
                resendTimer.setVisibility(View.GONE);
                resendCodeButton.setVisibility(View.VISIBLE);
            }
        });

    }

    public final void enableConfirmButton() {
        confirmText.setBackground(getResources().getDrawable(R.drawable.add_comment_btn_enabled_bg));
        confirmText.setTextColor(getResources().getColor(R.color.base_color));
        confirmEnabled = true;
        confirmButton.setClickable(true);
    }

    public final void disableConfirmButton() {
        confirmText.setBackground(getResources().getDrawable(R.drawable.add_comment_btn_disabled_bg));
        confirmText.setTextColor(getResources().getColor(R.color.grey_500));
        confirmEnabled = false;
        confirmButton.setClickable(false);
    }

    /**
     * Empties the label so the progress bar shows in its place and blocks taps while a request
     * runs; hideLoading makes the button clickable again whatever the code length, so
     * confirmEnabled still guards the click.
     */
    public final void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        confirmText.setText("");
        confirmButton.setClickable(false);
    }

    public final void hideLoading() {
        loadingProgress.setVisibility(View.GONE);
        confirmText.setText(getString(R.string.confirm));
        confirmButton.setClickable(true);
    }

    public void onBackClick(View view) {
        finish();
    }

    public void onConfirmBtnClick(View view) {
        if (confirmEnabled) {
            // Registration sends the typed code with the phone from registerData; login writes the
            // code into the shared loginData, which the resend path later empties.
            if (mode == 1) {
                // from register
                VerifyPhoneData verifyPhoneData = new VerifyPhoneData();
                verifyPhoneData.code = codeEditText.getText().toString();
                verifyPhoneData.phone = registerData.phone;

                showLoading();
                ApiRequests.verifyPhone(this, verifyPhoneData, registerAndLoginResponse -> {
                    onRegisterVerified(registerAndLoginResponse);
                });
            } else {
                loginData.code = codeEditText.getText().toString();

                showLoading();
                ApiRequests.advanceLogin(this, loginData, new AdvanceLoginCallback() {
                    @Override
                    public void onSuccess(AdvanceLoginResponse response) {
                        hideLoading();
                        // The server message is shown, then the token goes back with result code
                        // 11, the same code the registration path uses.
                        ToastUtils.showToast(SmsConfirmationActivity.this, response.message);

                        Intent intent = new Intent();
                        intent.putExtra("token", response.token);
                        setResult(11, intent);
                        finish();
                    }

                    @Override
                    public void onError(AdvanceLoginResponse response) {
                        // On error the screen stays open so the user can edit the code and try
                        // again.
                        hideLoading();
                        ToastUtils.showToast(SmsConfirmationActivity.this, response.message);
                    }
                });
            }
        }
    }


    /**
     * A null response only clears the loading state; a response with status false shows its
     * message and keeps the screen open.
     */
    private void onRegisterVerified(RegisterAndLoginResponse response) {
        hideLoading();
        if (response != null) {
            ToastUtils.showToast(this, response.message);
            if (response.status) {
                // return token as intent result
                Intent intent = new Intent();
                intent.putExtra("token", response.token);
                setResult(11, intent);
                finish();
            }
        }
    }

    public void onResendCodeClick(View view) {
        // Hides both the countdown and the button while the request runs, so a second resend
        // cannot be tapped.
        resendProgress.setVisibility(View.VISIBLE);
        resendCodeButton.setVisibility(View.GONE);
        resendTimer.setVisibility(View.GONE);

        // Registration resends by repeating the register call; login repeats advanceLogin with the
        // code emptied.
        if (mode == 1) {
            ApiRequests.register(this, registerData, registerAndLoginResponse -> {
                onResendResponse(registerAndLoginResponse);
            });
        } else if (mode == 0) {
            loginData.code = "";
            ApiRequests.advanceLogin(this, loginData, new AdvanceLoginCallback() {
                @Override
                public void onSuccess(AdvanceLoginResponse response) {
                    ToastUtils.showToast(SmsConfirmationActivity.this, response.message);

                    resendTimer.setVisibility(View.VISIBLE);
                    resendCodeButton.setVisibility(View.GONE);
                    resendProgress.setVisibility(View.GONE);
                    resendTimer.startTimer();
                }

                // Errors restart the countdown just as success does, so the button comes back only
                // after another full wait.
                @Override
                public void onError(AdvanceLoginResponse response) {
                    ToastUtils.showToast(SmsConfirmationActivity.this, response.message);
                    resendTimer.setVisibility(View.VISIBLE);
                    resendCodeButton.setVisibility(View.GONE);
                    resendProgress.setVisibility(View.GONE);
                    resendTimer.startTimer();
                }
            });
        }
    }

    private void onResendResponse(RegisterAndLoginResponse response) {
        // On a null response no code was sent, so the resend button comes back for another try.
        if (response != null) {
            ToastUtils.showToast(this, response.message);

            resendTimer.setVisibility(View.VISIBLE);
            resendCodeButton.setVisibility(View.GONE);
            resendProgress.setVisibility(View.GONE);
            resendTimer.startTimer();
        } else {
            resendProgress.setVisibility(View.GONE);
            resendCodeButton.setVisibility(View.VISIBLE);
        }
    }

}

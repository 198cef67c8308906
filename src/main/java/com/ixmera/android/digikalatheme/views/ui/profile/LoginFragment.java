/*
 * Handles sign-in and sign-up, either by email and password or, when the app options enable
 * advance login, by phone number with SMS confirmation. attemptLogin validates the form according
 * to isLoginMode and those options, then calls one of three request methods. Each of these swaps
 * the button text for a progress bar until its callback runs. Successful flows end in onLoggedIn,
 * which stores any token through SessionManager and navigates to the profile screen. Flows that
 * need an SMS code go through SmsConfirmationActivity with request code 1003 and return through
 * onActivityResult.
 */
package com.ixmera.android.digikalatheme.views.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.application.App;
import com.ixmera.android.digikalatheme.network.networkModels.AdvanceLoginData;
import com.ixmera.android.digikalatheme.network.networkModels.AdvanceLoginResponse;
import com.ixmera.android.digikalatheme.network.networkModels.AppOptions;
import com.ixmera.android.digikalatheme.network.networkModels.LoginData;
import com.ixmera.android.digikalatheme.network.networkModels.RegisterAndLoginResponse;
import com.ixmera.android.digikalatheme.network.networkModels.RegisterData;
import com.ixmera.android.digikalatheme.views.activities.ResetPasswordActivity;
import com.ixmera.android.digikalatheme.views.activities.SettingsActivity;
import com.ixmera.android.digikalatheme.views.activities.SmsConfirmationActivity;
import com.google.android.material.textfield.TextInputLayout;

import app.network.ApiRequests;
import app.network.api.callbacks.AdvanceLoginCallback;
import app.network.api.callbacks.LoginCallback;
import app.ui.SessionManager;
import app.ui.ShopUtils;
import app.cart.ToastUtils;

public class LoginFragment extends Fragment {

  /**
   * true shows the sign-in form, and toggleLoginMode flips it to sign-up and back.
   */
  public boolean isLoginMode = true;

  /**
   * Set in onAttach, which the framework calls before onCreate, so onCreate can build
   * SessionManager with it.
   */
  public Context context;

  // views
  public RelativeLayout     loginButtonLayout;
  public TextInputLayout    emailLayout, passLayout, phoneLayout;
  public LinearLayout       repeatPassLayout;
  public EditText           emailEditText, passEditText, repeatPassEditText, phoneEditText;
  public Button             switchButton;
  public ProgressBar        buttonProgress;
  public TextView           loginButtonText;
  public Button             forgotPassButton, termsButton;
  public SessionManager     sessionManager;
  /**
   * Read once in onCreate. advanceLogin and smsOpt decide which fields are shown and which checks
   * attemptLogin runs.
   */
  public AppOptions         appOptions;
  public View rootView;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    sessionManager = new SessionManager(context);
    appOptions = ((App) requireActivity().getApplication()).getAppOptions();

    // A user who is already logged in is sent straight on; passing null leaves the stored token as
    // it is.
    if (sessionManager.isLoggedIn()) {
      onLoggedIn(null);
    }

  }

  // Result of the SMS confirmation screen
  @Override
  public void onActivityResult(int requestCode , int resultCode , Intent data) {
    super.onActivityResult(requestCode , resultCode , data);
    // Only request code 1003, used by both SMS confirmation launches, together with result code 11
    // is handled; the token from the "token" extra logs the user in.
    if (requestCode == 1003 && resultCode == 11) {
      Bundle extras = data.getExtras();
      String token = extras.getString("token");
      onLoggedIn(token);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_login , container , false);
    findViews();
    setupViews();
    return rootView;
  }

  public final void findViews() {
    loginButtonLayout = rootView.findViewById(R.id.login_btn);
    emailLayout = rootView.findViewById(R.id.emailInputLyt);
    passLayout = rootView.findViewById(R.id.passInputLyt);
    repeatPassLayout = rootView.findViewById(R.id.repeatPassLyt);
    emailEditText = rootView.findViewById(R.id.email_et);
    passEditText = rootView.findViewById(R.id.pass_et);
    repeatPassEditText = rootView.findViewById(R.id.repeatPass_et);
    switchButton = rootView.findViewById(R.id.switch_btn);
    loginButtonText = rootView.findViewById(R.id.loginBtnTxt);
    buttonProgress = rootView.findViewById(R.id.button_progress);
    phoneLayout = rootView.findViewById(R.id.phoneInputLyt);
    phoneEditText = rootView.findViewById(R.id.phone_et);
    forgotPassButton = rootView.findViewById(R.id.forgot_pass_btn);
    termsButton = rootView.findViewById(R.id.terms_btn);
    // Underlines the terms text by adding the flag to the paint flags already set.
    termsButton.setPaintFlags(termsButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
  }

  public final void setupViews() {
    // With advance login, the phone field is the only input shown.
    if (appOptions.advanceLogin) {
      passLayout.setVisibility(View.GONE);
      emailLayout.setVisibility(View.GONE);
      phoneLayout.setVisibility(View.VISIBLE);
    }
    setClickListeners();
    // As in ResetPasswordActivity, the error state that attemptLogin reads follows the typed email
    emailEditText.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s , int start , int count , int after) { }
      @Override public void onTextChanged(CharSequence s , int start , int before , int count) {
        // Empty text clears the error, so an empty email is caught by attemptLogin's empty check
        // rather than reported as invalid.
        if (s.length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(s).matches()) emailLayout.setError(getString(R.string.not_valid));
        else emailLayout.setErrorEnabled(false);
      }
      @Override public void afterTextChanged(Editable s) { }
    });
  }

  private void onLoginClicked(View view) {
    attemptLogin();
  }

  public final void setClickListeners() {
    loginButtonLayout.setOnClickListener(this::onLoginClicked);
    switchButton.setOnClickListener(this::onSwitchClicked);
    forgotPassButton.setOnClickListener(this::onForgotPassClicked);
    termsButton.setOnClickListener(this::onTermsClicked);
  }

  private void onSwitchClicked(View view) {
    toggleLoginMode();
  }

  private void onForgotPassClicked(View view) {
    openResetPassword();
  }

  private void onTermsClicked(View view) {
    Intent intent = new Intent(requireContext() , SettingsActivity.class);
    startActivity(intent);
  }

  public final void attemptLogin() {
    String email = emailEditText.getText().toString();
    String pass = passEditText.getText().toString();
    // Email mode checks in this order: email not empty, email field not flagged with an error, password
    // not empty, and then, for sign-up, that the repeated password matches and that a phone number
    // is present when SMS confirmation is on. The first failed check shows its toast and stops.
    if (!appOptions.advanceLogin) {
      if (!email.isEmpty()) {
        // isErrorEnabled() is called on the email TextInputLayout, and a true result is reported as
        // an invalid email.
        if (!emailLayout.isErrorEnabled()) {
          if (!pass.isEmpty()) {
            if (isLoginMode) {
              loginWithEmail(email , pass);
            }
            else {
              if (pass.equals(repeatPassEditText.getText().toString())) {
                if (appOptions.smsOpt) {
                  // Sign-up with SMS confirmation requires a phone number, because registerUser
                  // copies this field into RegisterData.
                  if (!phoneEditText.getText().toString().equals("")) {
                    registerUser(email , pass);
                  }
                  else {
                    ToastUtils.showToast(context , context.getResources().getString(R.string.phone_cant_be_empty));
                  }
                }
                else {
                  registerUser(email , pass);
                }

              }
              else {
                ToastUtils.showToast(context , context.getResources().getString(R.string.pass_and_repeat_not_match));
              }
            }
          }
          else {
            ToastUtils.showToast(context , context.getResources().getString(R.string.pass_cant_be_empty));
          }
        }
        else {
          ToastUtils.showToast(context , context.getResources().getString(R.string.email_is_not_valid));
        }
      }
      else {
        ToastUtils.showToast(context , context.getResources().getString(R.string.email_cant_be_empty));
      }
    }
    else {
      // Advance login checks only that the phone field is not empty, and the number is sent
      // exactly as typed.
      if (!phoneEditText.getText().toString().equals("")) {
        loginWithPhone(phoneEditText.getText().toString());
      }
      else {
        ToastUtils.showToast(context , context.getResources().getString(R.string.phone_cant_be_empty));
      }
    }
  }

  /**
   * Sends the credentials together with the device id, OS release and device model. A success with
   * a null token only clears the loading state and shows no message.
   */
  public final void loginWithEmail(String email , String pass) {
    showLoading();
    LoginData loginData = new LoginData();
    loginData.user = email;
    loginData.password = pass;
    loginData.deviceId = ShopUtils.getDeviceId(context);
    loginData.system_version = Build.VERSION.RELEASE;
    loginData.deviceModel = ShopUtils.getDeviceName();
    ApiRequests.login(context , loginData , new LoginCallback() {
      @Override
      public void onSuccess(String token) {
        hideLoading();
        if (token != null) {
          ToastUtils.showToast(context , context.getString(R.string.login_done));
          onLoggedIn(token);
        }
      }

      @Override
      public void onError() {
        hideLoading();
      }
    });
  }

  /**
   * On success, the same AdvanceLoginData goes to SmsConfirmationActivity in mode 0, and that
   * screen's result comes back through onActivityResult; both callbacks show the server's message.
   */
  public final void loginWithPhone(String phoneNumber) {
    showLoading();
    AdvanceLoginData advanceLoginData = new AdvanceLoginData();
    advanceLoginData.deviceId = ShopUtils.getDeviceId(requireContext());
    advanceLoginData.deviceModel = ShopUtils.getDeviceName();
    advanceLoginData.system_version = Build.VERSION.RELEASE;
    advanceLoginData.phone = phoneNumber;
    ApiRequests.advanceLogin(requireContext() , advanceLoginData , new AdvanceLoginCallback() {
      @Override
      public void onSuccess(AdvanceLoginResponse response) {
        hideLoading();
        // Checked after hideLoading, so the button resets even when the fragment has left, but
        // then no toast is shown and no activity starts.
        if (!isAdded()) return;
        ToastUtils.showToast(LoginFragment.this.requireContext() , response.message);
        Intent intent = new Intent(context , SmsConfirmationActivity.class);
        intent.putExtra("mode" , 0);
        intent.putExtra("data" , advanceLoginData);
        startActivityForResult(intent , 1003);
      }

      @Override
      public void onError(AdvanceLoginResponse response) {
        hideLoading();
        if (!isAdded()) return;
        ToastUtils.showToast(LoginFragment.this.requireContext() , response.message);
      }
    });
  }

  /**
   * The phone field is sent even when SMS confirmation is off, in which case it may be empty.
   */
  public final void registerUser(String email , String pass) {
    showLoading();
    RegisterData regData = new RegisterData();
    regData.email = email;
    regData.phone = phoneEditText.getText().toString();
    regData.password = pass;
    regData.deviceId = ShopUtils.getDeviceId(context);
    regData.system_version = Build.VERSION.RELEASE;
    regData.deviceModel = ShopUtils.getDeviceName();
    ApiRequests.register(context , regData , response -> onRegisterResponse(regData , response));
  }

  /**
   * A null response only clears the loading state. If status is false, the message is shown and
   * the form stays. If status is true, SMS confirmation opens in mode 1 with the registration
   * data, or else the returned token logs the user in.
   */
  private void onRegisterResponse(RegisterData regData , RegisterAndLoginResponse registerResponse) {
    hideLoading();
    if (registerResponse != null) {
      ToastUtils.showToast(context , registerResponse.message);
      if (registerResponse.status) {
        if (appOptions.smsOpt) {
          if (!isAdded()) return;
          Intent intent = new Intent(context , SmsConfirmationActivity.class);
          intent.putExtra("data" , regData);
          intent.putExtra("mode" , 1);
          startActivityForResult(intent , 1003);
        }
        else {
          onLoggedIn(registerResponse.token);
        }
      }
    }
  }

  public final void showLoading() {
    buttonProgress.setVisibility(View.VISIBLE);
    loginButtonText.setVisibility(View.GONE);
  }

  public final void hideLoading() {
    buttonProgress.setVisibility(View.GONE);
    loginButtonText.setVisibility(View.VISIBLE);
  }

  /**
   * Switching to sign-up shows the phone field when smsOpt is on and the repeat-password row
   * unless advance login is on. Switching back hides the repeat row, and hides the phone field
   * unless advance login needs it to sign in.
   */
  public final void toggleLoginMode() {
    if (isLoginMode) {
      isLoginMode = false;
      loginButtonText.setText(context.getResources().getString(R.string.sign_up_to_app));
      switchButton.setText(context.getResources().getString(R.string.wants_to_login));
      emailLayout.setHint(getString(R.string.email));
      if (appOptions != null && appOptions.smsOpt) {
        phoneLayout.setVisibility(View.VISIBLE);
      }
      if (!appOptions.advanceLogin) {
        repeatPassLayout.setVisibility(View.VISIBLE);
      }


    }
    else {
      repeatPassLayout.setVisibility(View.GONE);
      emailLayout.setHint(getString(R.string.login_page_email_title));
      if (!appOptions.advanceLogin) {
        phoneLayout.setVisibility(View.GONE);
      }
      isLoginMode = true;
      loginButtonText.setText(context.getResources().getString(R.string.login_to_app));
      switchButton.setText(context.getResources().getString(R.string.wants_to_register));
    }
  }

  public final void openResetPassword() {
    Intent intent = new Intent(requireContext() , ResetPasswordActivity.class);
    startActivity(intent);
  }

  /**
   * The token is saved and the logged-in flag set before the attachment check, so the session is
   * stored even when navigation is skipped. A null token navigates without changing the session.
   */
  public final void onLoggedIn(String token) {
    if (token != null) {
      sessionManager.saveToken(token);
      sessionManager.setLoggedIn(true);
    }
    if (!isAdded()) return;
    NavHostFragment.findNavController(this).navigate(R.id.action_loginFragment_to_profileFragment2);
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // Stored so that onCreate and the request callbacks can use it; nothing in this class clears
    // it later.
    this.context = context;
  }
}

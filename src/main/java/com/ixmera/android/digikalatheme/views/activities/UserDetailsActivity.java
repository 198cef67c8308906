/*
 * Lets the user edit their first name, last name, phone and email. The profile passed in the
 * launching intent fills four text fields, and a submit sends the edited values to the server
 * through ApiRequests. While the request runs, the submit button shows a progress bar and cannot
 * be clicked, and each callback restores it. On success the caller gets RESULT_OK. A forbidden
 * answer, or a sign-out reported by the change-password screen, logs the user out and returns
 * result code 10 to the caller.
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
import com.ixmera.android.digikalatheme.models.UserDetails;
import com.ixmera.android.digikalatheme.network.networkModels.UpdateUserDetailsData;
import com.ixmera.android.digikalatheme.views.base.BaseActivity;

import app.cart.ToastUtils;
import app.network.ApiRequests;
import app.network.api.callbacks.UpdateUserCallback;
import app.ui.ShopUtils;

/**
 * Shows user details.
 */

public class UserDetailsActivity extends BaseActivity {

    /**
     * Profile read from the launching intent's "userDetails" extra in onCreate; populateFields
     * reads its names, billing phone and email from it.
     */
    public UserDetails userDetails;
    public EditText nameEditText, lastNameEditText, phoneEditText, emailEditText;
    public TextView submitText;
    public ProgressBar progressBar;
    public RelativeLayout submitButton, passwordButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);

        // The intent must carry a Serializable UserDetails under "userDetails", and it must be set
        // here before setupListeners fills the fields from it.
        userDetails = (UserDetails) getIntent().getExtras().getSerializable("userDetails");

        // initViews must come first, because setupListeners attaches a listener to passwordButton
        // and populateFields writes into the EditTexts that initViews looks up.
        initViews();
        setupListeners();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1002: change password request, 10: the user has been signed out
        if (requestCode == 1002
                && resultCode == 10) {
            // Passes the sign-out on to this screen's own caller with the same result code 10.
            logoutAndFinish();
        }
    }

    public final void initViews() {
        passwordButton = findViewById(R.id.btn_password);
        nameEditText = findViewById(R.id.name_et);
        lastNameEditText = findViewById(R.id.lastname_et);
        phoneEditText = findViewById(R.id.phone_et);
        emailEditText = findViewById(R.id.email_et);
        progressBar = findViewById(R.id.submitPb);
        submitButton = findViewById(R.id.submitBtn);
        submitText = findViewById(R.id.submitTxt);
    }

    public final void setupListeners() {
        passwordButton.setOnClickListener(this::openChangePassword);
        // Fields are filled only here, once per onCreate, so text the user types is not
        // overwritten later.
        populateFields();

    }

    private void openChangePassword(View view) {
        Intent changePassActivity = new Intent(this, ChangePasswordActivity.class);
        // Request code 1002 is the one onActivityResult checks when this screen returns.
        startActivityForResult(changePassActivity, 1002);
    }

    public final void populateFields(){
        nameEditText.setText(userDetails.firstName);
        lastNameEditText.setText(userDetails.lastName);
        phoneEditText.setText(userDetails.billing.phone);
        emailEditText.setText(userDetails.email);

    }

    /**
     * Hides the label and blocks clicks on the submit button while a request runs, so repeated
     * taps do not send the same edit twice.
     */
    public final void showProgress(){
        submitText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        submitButton.setClickable(false);
    }

    public final void showSubmitButton(){
        submitText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        submitButton.setClickable(true);
    }

    /**
     * Copies the four fields as typed, with no trimming or checks, into an UpdateUserDetailsData
     * and sends it. Each callback first restores the button. On success the screen closes with
     * RESULT_OK. On error it stays open and keeps the edits. On forbidden the user is logged out.
     */
    public void onSubmitClick(View view) {
        showProgress();
        UpdateUserDetailsData updateUserDetailsData = new UpdateUserDetailsData();
        updateUserDetailsData.firstName = nameEditText.getText().toString();
        updateUserDetailsData.lastName = lastNameEditText.getText().toString();
        updateUserDetailsData.phone = phoneEditText.getText().toString();
        updateUserDetailsData.email = emailEditText.getText().toString();

        ApiRequests.updateUserDetails(this, updateUserDetailsData, new UpdateUserCallback() {
            @Override
            public void onSuccess() {
                showSubmitButton();
                ToastUtils.showToast(UserDetailsActivity.this, getString(R.string.user_data_successfully_updated));
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError() {
                showSubmitButton();
                ToastUtils.showErrorToast(UserDetailsActivity.this);
            }

            @Override
            public void onForbidden() {
                showSubmitButton();
                logoutAndFinish();
            }
        });

    }

    /**
     * Result code 10 is the same code this activity watches for from ChangePasswordActivity, so
     * the caller can handle a sign-out from here in the same way.
     */
    public final void logoutAndFinish() {
        ToastUtils.showSignInAgainToast(this);
        ShopUtils.logout(this);
        setResult(10);
        finish();
    }

    /**
     * RESULT_CANCELED tells the caller that nothing was saved.
     */
    public void onBackClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }
}

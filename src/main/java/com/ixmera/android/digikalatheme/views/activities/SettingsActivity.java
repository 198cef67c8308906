/*
 * Shows the settings screen: the app version, a logout entry for logged-in users, and links to
 * external pages whose addresses come from the server. onCreate creates the session before
 * bindViews because bindViews reads the login state from it, then loadData starts the page fetch,
 * fills in the version and wires up logout. Each external-page button is set visible and given a
 * click handler only when the fetch returns a non-empty address for it, and a click opens that
 * address through ShopUtils.openUrl.
 */
package com.ixmera.android.digikalatheme.views.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.ExternalPages;
import com.ixmera.android.digikalatheme.views.base.BaseActivity;

import app.cart.ToastUtils;
import app.network.ApiRequests;
import app.network.api.callbacks.ExternalPagesCallback;
import app.ui.SessionManager;
import app.ui.ShopUtils;

public class SettingsActivity extends BaseActivity {
    // session manager class
    public SessionManager session;

    // initialize views
    public TextView versionText;
    public RelativeLayout logoutButton;
    public RelativeLayout faqButton;
    public RelativeLayout contactButton;
    public RelativeLayout aboutUsButton;
    public ProgressBar externalPagesProgress;

    public RelativeLayout privacyButton, termsButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        //create the session manager
        session = new SessionManager(this);

        // bind all views from .xml file
        bindViews();

        // load data
        loadData();

    }

    public final void bindViews() {
        versionText = findViewById(R.id.version_tv);
        logoutButton = findViewById(R.id.btn_logout);
        faqButton = findViewById(R.id.btn_usual_questions);
        contactButton = findViewById(R.id.btn_contact_us);
        aboutUsButton = findViewById(R.id.btn_about_us);
        externalPagesProgress = findViewById(R.id.external_pages_pb);
        privacyButton = findViewById(R.id.btn_privacy);
        termsButton = findViewById(R.id.btn_terms);

        // Guests get the button hidden, though setupLogout still attaches its listener.
        if (!session.isLoggedIn()) {
            logoutButton.setVisibility(View.GONE);
        }

    }

    public final void loadData() {
        fetchExternalPages();
        showVersion();
        setupLogout();
    }

    public final void fetchExternalPages() {
        ApiRequests.fetchExternalPages(this, new ExternalPagesCallback() {
            @Override
            public void onSuccess(ExternalPages externalPages) {
                // The progress bar is hidden only on success; on error it stays up and only a
                // toast appears.
                externalPagesProgress.setVisibility(View.GONE);
                bindExternalPages(externalPages);
            }

            @Override
            public void onError() {
                ToastUtils.showErrorToast(SettingsActivity.this);
            }
        });
    }

    public final void bindExternalPages(final ExternalPages externalPages) {
        // about_us, contact_us and faq are only checked for emptiness, so these three must be
        // non-null; privacy and terms are also checked for null below.
        if (!externalPages.about_us.isEmpty()) {
            aboutUsButton.setVisibility(View.VISIBLE);
            aboutUsButton.setOnClickListener(view -> openAboutUs(externalPages, view));
        }

        if (!externalPages.contact_us.isEmpty()) {
            contactButton.setVisibility(View.VISIBLE);
            contactButton.setOnClickListener(view -> openContactUs(externalPages, view));
        }

        if (!externalPages.faq.isEmpty()) {
            faqButton.setVisibility(View.VISIBLE);
            faqButton.setOnClickListener(view -> openFaq(externalPages, view));
        }

        if (externalPages.privacy != null) {
            if (!externalPages.privacy.isEmpty()) {
                privacyButton.setVisibility(View.VISIBLE);
                privacyButton.setOnClickListener(view -> openPrivacy(externalPages, view));
            }
        }

        if (externalPages.terms != null)
            if (!externalPages.terms.isEmpty()) {
                termsButton.setVisibility(View.VISIBLE);
                termsButton.setOnClickListener(view -> openTerms(externalPages, view));
            }
    }

    private void openAboutUs(ExternalPages externalPages, View view) {
        ShopUtils.openUrl(this, externalPages.about_us);
    }

    private void openContactUs(ExternalPages externalPages, View view) {
        ShopUtils.openUrl(this, externalPages.contact_us);
    }

    private void openFaq(ExternalPages externalPages, View view) {
        ShopUtils.openUrl(this, externalPages.faq);
    }

    private void openPrivacy(ExternalPages externalPages, View view) {
        ShopUtils.openUrl(this, externalPages.privacy);
    }

    private void openTerms(ExternalPages externalPages, View view) {
        ShopUtils.openUrl(this, externalPages.terms);
    }

    public final void setupLogout() {
        // log out from user session
        logoutButton.setOnClickListener(view -> onLogoutClick(view));
    }

    private void onLogoutClick(View view) {
        showLogoutDialog();
    }

    /**
     * Logging out needs confirmation; "no" just dismisses the dialog and leaves the session as it
     * is.
     */
    public final void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.logout_title));
        builder.setMessage(getString(R.string.logout_msg));
        builder.setPositiveButton(getString(R.string.yes), (dialogInterface, i) -> logout(dialogInterface, i));
        builder.setNegativeButton(getString(R.string.no), (dialogInterface, i) -> dialogInterface.dismiss());

        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Clears the session through ShopUtils.logout, returns result code 10 to the calling screen,
     * then closes the dialog and this screen.
     */
    private void logout(DialogInterface dialogInterface, int i) {
        ShopUtils.logout(this);

        // set return code 10
        setResult(10);
        dialogInterface.dismiss();
        finish();
    }


    public final void showVersion() {
        // visible version text
        try {
            // Reads this app's own package info with no flags to get its version name.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            versionText.setText(getResources().getString(R.string.app_version_text_format, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void onBackClick(View view) {
        finish();
    }
}

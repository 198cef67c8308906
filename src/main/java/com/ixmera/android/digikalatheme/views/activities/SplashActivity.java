/*
 * Shows the splash screen while the app options load, then moves on to MainActivity, possibly
 * after an update prompt. setupSplash sets the logo from the session, marks the app as opened by
 * deep link when the launching URI matches the configured scheme and host, and calls
 * loadAppOptions. That shows any cached background first, then fetches the options, stores them on
 * the App object and in the session, and either starts MainActivity or runs checkAppUpdate. If a
 * fetch fails, only an error toast appears and the splash stays up.
 */
package com.ixmera.android.digikalatheme.views.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.application.App;
import com.ixmera.android.digikalatheme.network.networkModels.AppOptions;
import com.ixmera.android.digikalatheme.network.networkModels.UpdateData;
import com.ixmera.android.digikalatheme.views.base.BaseActivity;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import app.cart.ToastUtils;
import app.network.ApiRequests;
import app.network.api.callbacks.AppOptionsCallback;
import app.network.api.callbacks.UpdateCallback;
import app.ui.SessionManager;
import app.ui.ShopUtils;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;

/**
 * Splash screen: loads the app options, then opens MainActivity
 */
public class SplashActivity extends BaseActivity {

    public ImageView logoImage;
    public DilatingDotsProgressBar loadingDots;
    public ImageView backgroundImage;

    // session manager class
    public SessionManager session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //create the session manager
        session = new SessionManager(this);

        bindViews();
        setupSplash();
    }

    public final void bindViews() {
        logoImage = findViewById(R.id.logo);
        backgroundImage = findViewById(R.id.splash_bg);
        loadingDots = findViewById(R.id.doted_loading);
    }

    public final void setupSplash() {

        loadingDots.showNow();

        // The logo flag is read before the options fetch returns, so the value saved in
        // loadAppOptions does not change this screen.
        if (session.isSplashLogoEnabled())
            logoImage.setVisibility(View.VISIBLE);
        else
            logoImage.setVisibility(View.GONE);

        Uri data = getIntent().getData();
        if (data != null) {
            String scheme = data.getScheme();
            String host = data.getHost();
            // Both scheme and host must equal their string resources for the deep-link flag to be
            // set on the App object.
            if (scheme.equals(getString(R.string.deep_link_scheme)) && host.equals(getString(R.string.deep_link_host))) {
                ((App) getApplication()).setDeepLinkOpened(true);
            }
        }

        loadAppOptions();
    }

    public final void checkAppUpdate() {
        ApiRequests.fetchUpdateInfo(this, new UpdateCallback() {
            @Override
            public void onSuccess(UpdateData updateData) {

                final UpdateData.ApplicationData application = updateData.application;

                // getVersionCode returns 0 when the lookup fails, so any positive
                // last_version_code then shows the dialog. Example: installed 12 with server 14
                // prompts; 14 with 14 goes straight to MainActivity.
                if (getVersionCode() < application.last_version_code) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                    builder.setMessage(getString(R.string.application_update_message));
                    // Not cancelable, so the dialog closes only through its buttons; a forced
                    // update gets no cancel button, which leaves download as the only choice.
                    builder.setCancelable(false);
                    if (application.force_update) {
                        builder.setTitle(getString(R.string.application_force_update_title));
                    } else {
                        builder.setTitle(getString(R.string.application_optional_update_title));
                        builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> onCancelUpdate(dialogInterface, i));
                    }

                    builder.setNeutralButton(getString(R.string.download_update), (dialogInterface, i) -> onDownloadUpdate(application, dialogInterface, i));

                    Dialog dialog = builder.create();
                    dialog.show();
                } else {
                    startMainActivity();
                }

            }

            private void onCancelUpdate(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                startMainActivity();
            }

            // Opens the update link unless it is empty, then closes the splash either way without
            // starting MainActivity.
            private void onDownloadUpdate(UpdateData.ApplicationData application, DialogInterface dialogInterface, int i) {
                if (!application.update_link.equals(""))
                    ShopUtils.openUrl(SplashActivity.this, application.update_link);
                finish();
            }

            @Override
            public void onError() {
                ToastUtils.showErrorToast(SplashActivity.this);
            }
        });
    }

    /**
     * Uses the integer versionCode of the installed package for the comparison, or 0 if the
     * package info cannot be read.
     */
    public final int getVersionCode() {
        int versionCode = 0;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * The cached background shows before the network reply arrives; a URL from the server then
     * replaces it and is saved to the session.
     */
    public final void loadAppOptions() {

        // first load background from cached
        if (!session.getCachedBackgroundUrl().equals(""))
            loadBackground(session.getCachedBackgroundUrl());

        ApiRequests.fetchAppOptions(this, new AppOptionsCallback() {
            @Override
            public void onSuccess(AppOptions appOptions) {
                if (appOptions.splash != null) {
                    // load from server
                    loadBackground(appOptions.splash.url);

                    // save server background url to session
                    session.saveSplashUrl(appOptions.splash.url);
                }
                // cache app options on app object
                ((App) getApplication()).setAppOptions(appOptions);

                // The options are already stored on App before MainActivity can start; the update
                // check runs only when the server asks for it.
                session.saveShowSplashLogo(appOptions.showSplashLogo);

                if (!appOptions.showUpdateDialog)
                    startMainActivity();
                else
                    checkAppUpdate();
            }

            @Override
            public void onError() {
                // No retry is made; the splash stays on screen with its loading dots.
                ToastUtils.showErrorToast(SplashActivity.this);
            }
        });


    }

    public final void loadBackground(String backgroundUrl) {
        Glide.with(this).load(backgroundUrl).centerCrop().into(backgroundImage);
    }

    /**
     * finish removes the splash from the back stack, so Back from MainActivity does not return to
     * it.
     */
    public final void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}

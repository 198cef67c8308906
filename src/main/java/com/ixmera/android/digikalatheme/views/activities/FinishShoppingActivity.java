/*
 * Shows a checkout form for billing details and an optional separate shipping address, prefilled
 * from the user's account, then submits it and opens the payment URL the server returns. onCreate
 * binds the views, then loadUserDetails hides the form behind a dotted loading bar, fills the
 * billing fields on success and only then calls loadProvinces, which fills both province spinners
 * from one shared list. The receiver checkbox decides whether the shipping section is shown and
 * whether shipping data is sent. onFinalizeShopBtnClick checks that the fields are filled, builds
 * a CheckoutData request and shows a progress bar in place of the button text until the request
 * answers.
 */
package com.ixmera.android.digikalatheme.views.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import app.ui.adapters.ProvinceSpinnerAdapter;
import app.network.ApiRequests;
import app.network.api.callbacks.CheckoutCallback;
import app.network.api.callbacks.ProvincesCallback;
import app.network.api.callbacks.UserDetailsCallback;
import app.cart.ToastUtils;
import app.ui.ShopUtils;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Province;
import com.ixmera.android.digikalatheme.models.UserDetails;
import com.ixmera.android.digikalatheme.network.networkModels.CheckoutData;
import com.ixmera.android.digikalatheme.network.networkModels.GetCheckoutUrlResponse;
import com.ixmera.android.digikalatheme.views.base.BaseActivity;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.util.ArrayList;
import java.util.List;

public class FinishShoppingActivity extends BaseActivity {
    public UserDetails userDetails;
    /**
     * Both spinner adapters wrap this same list object. It is filled once, in the province
     * callback, and validateBillingInputs needs it to be non-empty before checkout can go ahead.
     */
    public List<Province> provinces = new ArrayList<>();
    public Spinner provinceSpinner, receiverProvinceSpinner;
    public ProgressBar provinceProgressBar, receiverProvinceProgressBar, buttonProgressBar;
    public EditText nameInput, lastNameInput, phoneInput, emailInput, cityInput, postAddressInput, postalCodeInput, receiverNameInput, receiverLastNameInput, receiverEmailInput, receiverCityInput, receiverPostAddressInput, receiverPostalCodeInput;
    public TextView buttonText;
    public ProvinceSpinnerAdapter billingProvinceAdapter, shippingProvinceAdapter;
    public CheckBox receiverCheckBox;
    public LinearLayout shippingInputsLayout;
    public NestedScrollView contentScrollView;
    public DilatingDotsProgressBar dottedLoadingBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_shopping);
        initViews();
        // Must come after initViews, because the checkbox listener and the loading calls use the
        // fields that initViews assigns.
        initialize();

    }

    /**
     * Must run after setContentView, since findViewById searches the inflated layout and every
     * field here would stay null without it.
     */
    public final void initViews() {
        receiverCheckBox = findViewById(R.id.receiver_cb);
        shippingInputsLayout = findViewById(R.id.shipping_inputs_lyt);
        contentScrollView = findViewById(R.id.content_lyt);
        dottedLoadingBar = findViewById(R.id.doted_loading);
        LinearLayout contentLayout = findViewById(R.id.input_contents_lyt);
        nameInput = findViewById(R.id.name_et);
        lastNameInput = findViewById(R.id.lastname_et);
        phoneInput = findViewById(R.id.phone_et);
        emailInput = findViewById(R.id.email_et);
        cityInput = findViewById(R.id.city_et);
        postAddressInput = findViewById(R.id.post_address_et);
        postalCodeInput = findViewById(R.id.postal_code_et);
        provinceSpinner = findViewById(R.id.province_spinner);
        provinceProgressBar = findViewById(R.id.province_pb);
        receiverProvinceSpinner = findViewById(R.id.receiver_province_spinner);
        receiverProvinceProgressBar = findViewById(R.id.receiver_province_pb);
        receiverNameInput = findViewById(R.id.receiver_name_et);
        receiverLastNameInput = findViewById(R.id.receiver_lastname_et);
        receiverEmailInput = findViewById(R.id.receiver_email_et);
        receiverCityInput = findViewById(R.id.receiver_city_et);
        receiverPostAddressInput = findViewById(R.id.receiver_post_address_et);
        receiverPostalCodeInput = findViewById(R.id.receiver_postal_code_et);
        buttonProgressBar = findViewById(R.id.button_progress);
        buttonText = findViewById(R.id.button_txt);
    }

    public final void initialize() {
        setupReceiverCheckBox();
        loadUserDetails();
    }

    public final void setupReceiverCheckBox() {
        receiverCheckBox.setOnCheckedChangeListener(this::onReceiverCheckedChanged);
    }

    /**
     * Checked means the order ships to the billing address, so the shipping inputs are hidden and,
     * through validateShippingInputs, ignored.
     */
    private void onReceiverCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            shippingInputsLayout.setVisibility(View.GONE);
        } else {
            shippingInputsLayout.setVisibility(View.VISIBLE);
            // The scroll is posted rather than done at once, so it runs after the layout pass that
            // follows the switch from GONE to VISIBLE, when getTop holds the section's real
            // position.
            contentScrollView.post(this::scrollToShippingInputs);
        }
    }

    private void scrollToShippingInputs() {
        contentScrollView.smoothScrollTo(0, shippingInputsLayout.getTop());
    }


    public final void loadUserDetails() {
        showLoading();
        ApiRequests.fetchUserDetails(this, new UserDetailsCallback() {
            @Override
            public void onSuccess(UserDetails userDetails) {
                hideLoading();
                // The details are stored before loadProvinces is called, because its callback
                // reads userDetails.billing.province to preselect the spinners.
                FinishShoppingActivity.this.userDetails = userDetails;
                nameInput.setText(userDetails.billing.firstName);
                lastNameInput.setText(userDetails.billing.lastName);
                phoneInput.setText(userDetails.billing.phone);
                emailInput.setText(userDetails.email);
                cityInput.setText(userDetails.billing.city);
                postAddressInput.setText(userDetails.billing.address);
                postalCodeInput.setText(userDetails.billing.postCode);
                // Provinces are fetched only after the user details arrive, so the saved province
                // slug is available for the preselection.
                loadProvinces();
            }

            @Override
            public void onError() {
                ToastUtils.showErrorToast(FinishShoppingActivity.this);
                // The form cannot be filled without the details, so the screen closes and the
                // cart's button can open it again.
                finish();
            }

            @Override
            public void onForbidden() {
                ToastUtils.showSignInAgainToast(FinishShoppingActivity.this);
                ShopUtils.logout(FinishShoppingActivity.this);
            }
        });
    }

    public final void loadProvinces() {
        // Because both adapters share the provinces list, a single addAll in the callback feeds
        // both spinners, and each adapter only needs notifyDataSetChanged.
        billingProvinceAdapter = new ProvinceSpinnerAdapter(this, provinces);
        shippingProvinceAdapter = new ProvinceSpinnerAdapter(this, provinces);
        provinceSpinner.setAdapter(billingProvinceAdapter);
        receiverProvinceSpinner.setAdapter(shippingProvinceAdapter);
        // Each spinner stays hidden behind its own progress bar until the list arrives.
        provinceProgressBar.setVisibility(View.VISIBLE);
        provinceSpinner.setVisibility(View.GONE);
        receiverProvinceProgressBar.setVisibility(View.VISIBLE);
        receiverProvinceSpinner.setVisibility(View.GONE);
        ApiRequests.fetchProvinces(this, new ProvincesCallback() {
            @Override
            public void onSuccess(List<Province> provincesList) {
                provinces.addAll(provincesList);
                provinceProgressBar.setVisibility(View.GONE);
                receiverProvinceProgressBar.setVisibility(View.GONE);
                provinceSpinner.setVisibility(View.VISIBLE);
                receiverProvinceSpinner.setVisibility(View.VISIBLE);
                billingProvinceAdapter.notifyDataSetChanged();
                shippingProvinceAdapter.notifyDataSetChanged();
                // Both spinners start on the user's saved billing province. For example, if the
                // matching slug sits at index 3, both select position 3. The loop does not break,
                // so if several entries share the slug, the last one wins. With no saved province,
                // both keep their default position.
                if (userDetails.billing.province != null) {
                    for (int i = 0; i < provincesList.size(); i++) {
                        Province province = provincesList.get(i);
                        if (province.slug.equals(userDetails.billing.province.slug)) {
                            provinceSpinner.setSelection(i);
                            receiverProvinceSpinner.setSelection(i);
                        }
                    }

                }

            }

            @Override
            public void onError() {
                // On failure the spinners stay hidden and provinces stays empty, so
                // validateBillingInputs returns false and checkout cannot be sent from this
                // screen.
                ToastUtils.showErrorToast(FinishShoppingActivity.this);
            }
        });

    }


    /**
     * Returns true only if the provinces have loaded, all seven billing fields are non-empty and
     * the shipping check passes. Only emptiness is tested, so a field holding just spaces counts
     * as filled. The boxed Boolean is unboxed where it is used in a condition.
     */
    public final Boolean validateBillingInputs() {
        return provinces.size() > 0 && !cityInput.getText().toString().isEmpty() &&
                !postAddressInput.getText().toString().isEmpty() && !postalCodeInput.getText().toString().isEmpty() &&
                !nameInput.getText().toString().isEmpty() && !lastNameInput.getText().toString().isEmpty() &&
                !phoneInput.getText().toString().isEmpty() && validateShippingInputs() && !emailInput.getText().toString().isEmpty();
    }

    public final Boolean validateShippingInputs() {
        // The checkbox short-circuits the check, so empty but hidden shipping inputs do not block
        // checkout. The shipping section has no phone field to check.
        return receiverCheckBox.isChecked() || (!receiverCityInput.getText().toString().isEmpty() &&
                !receiverPostAddressInput.getText().toString().isEmpty() && !receiverPostalCodeInput.getText().toString().isEmpty() &&
                !receiverNameInput.getText().toString().isEmpty() && !receiverLastNameInput.getText().toString().isEmpty() &&
                !receiverEmailInput.getText().toString().isEmpty());
    }


    /**
     * Hides the whole scrollable form, not just part of it, so no field can be edited while the
     * user details load.
     */
    public final void showLoading() {
        dottedLoadingBar.showNow();
        contentScrollView.setVisibility(View.GONE);
    }

    public final void hideLoading() {
        dottedLoadingBar.hideNow();
        contentScrollView.setVisibility(View.VISIBLE);
    }


    public void onFinalizeShopBtnClick(View view) {
        if (validateBillingInputs()) {
            CheckoutData.Data billingData = new CheckoutData.Data();
            billingData.address = postAddressInput.getText().toString();
            billingData.city = cityInput.getText().toString();
            billingData.firstName = nameInput.getText().toString();
            billingData.lastName = lastNameInput.getText().toString();
            billingData.phone = phoneInput.getText().toString();
            billingData.postCode = postalCodeInput.getText().toString();
            // The slug is read from the adapter at the spinner's selected position. Validation has
            // already ensured the list is non-empty, so that position points at a real entry.
            billingData.province = billingProvinceAdapter.getItem(provinceSpinner.getSelectedItemPosition()).slug;
            billingData.email = emailInput.getText().toString();

            // The shipping object is always created, but it is filled and attached to the request
            // only when a separate receiver is chosen. It carries no phone number.
            CheckoutData.Data shippingData = new CheckoutData.Data();
            if(!receiverCheckBox.isChecked()) {
                shippingData.address = receiverPostAddressInput.getText().toString();
                shippingData.city = receiverCityInput.getText().toString();
                shippingData.firstName = receiverNameInput.getText().toString();
                shippingData.lastName = receiverLastNameInput.getText().toString();
                shippingData.postCode = receiverPostalCodeInput.getText().toString();
                shippingData.province = shippingProvinceAdapter.getItem(receiverProvinceSpinner.getSelectedItemPosition()).slug;
                shippingData.email = receiverEmailInput.getText().toString();
            }
            // The button text gives way to a progress bar while the request runs. Each of the
            // three callbacks restores it.
            buttonProgressBar.setVisibility(View.VISIBLE);
            buttonText.setVisibility(View.GONE);
             CheckoutData checkoutData = new CheckoutData();
            checkoutData.billing = billingData;
            if(!receiverCheckBox.isChecked()) {
                checkoutData.shipping = shippingData;
            }
            // ship_to is true only when a separate shipping address is sent. For example, with the
            // checkbox checked, ship_to is false and checkoutData.shipping is never assigned.
            checkoutData.ship_to = !receiverCheckBox.isChecked();
            ApiRequests.requestCheckout(this, checkoutData, new CheckoutCallback() {
                @Override
                public void onSuccess(GetCheckoutUrlResponse getCheckoutUrlResponse) {
                    buttonProgressBar.setVisibility(View.GONE);
                    buttonText.setVisibility(View.VISIBLE);
                    ShopUtils.openUrl(FinishShoppingActivity.this, getCheckoutUrlResponse.url);
                    // The activity finishes after opening the payment URL, so going back from the
                    // payment page does not return to this form.
                    finish();
                }

                @Override
                public void onError() {
                    ToastUtils.showErrorToast(FinishShoppingActivity.this);
                    buttonProgressBar.setVisibility(View.GONE);
                    buttonText.setVisibility(View.VISIBLE);

                }

                @Override
                public void onForbidden() {
                    ToastUtils.showSignInAgainToast(FinishShoppingActivity.this);
                    // The sign-in toast and logout run before the button is restored. The activity
                    // itself is not finished here.
                    ShopUtils.logout(FinishShoppingActivity.this);
                    buttonProgressBar.setVisibility(View.GONE);
                    buttonText.setVisibility(View.VISIBLE);
                }
            });

        } else {
            // A failed check only shows a general toast. No field is marked, and no request is
            // sent.
            ToastUtils.showToast(this, getString(R.string.fill_all_fields));
        }
    }

    public void onBackClick(View view) {
        // Closes the screen without sending anything, so any edits to the form are lost.
        finish();
    }
}

/*
 * Edits the user's billing address. The UserDetails passed under "userDetails" prefills city,
 * address and postal code, and a province spinner is filled by a network fetch and preselected to
 * the stored province's slug. Submitting checks that provinces loaded and that the three text
 * fields are non-empty, then sends them with the chosen province's slug. The result code tells the
 * caller the outcome: RESULT_OK after a save, 10 after a forbidden reply and logout, and
 * RESULT_CANCELED on back.
 */
package com.ixmera.android.digikalatheme.views.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Province;
import com.ixmera.android.digikalatheme.models.UserDetails;
import com.ixmera.android.digikalatheme.network.networkModels.UpdateUserDetailsData;
import com.ixmera.android.digikalatheme.views.base.BaseActivity;

import app.ui.adapters.ProvinceSpinnerAdapter;
import app.cart.ToastUtils;
import app.network.ApiRequests;
import app.network.api.callbacks.ProvincesCallback;
import app.network.api.callbacks.UpdateUserCallback;
import app.ui.ShopUtils;

import java.util.ArrayList;
import java.util.List;

public class MyAddressActivity extends BaseActivity {

    public TextView submitTxt;
    public RelativeLayout submitBtn;
    public ProgressBar submitProgress;
    public ProgressBar provinceProgress;
    public Spinner provinceSpinner;
    public EditText cityEt;
    public EditText postAddressEt;
    public EditText postalCodeEt;

    public ProvinceSpinnerAdapter provinceAdapter;
    /**
     * Shared with the spinner adapter and filled only by the fetch; isFormValid treats an empty
     * list as provinces not loaded.
     */
    public List<Province> provinces = new ArrayList<>();
    public UserDetails userDetails;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);
        Bundle bundle = getIntent().getExtras();
        userDetails = (UserDetails) bundle.getSerializable("userDetails");
        bindViews();
        fillFields();
    }

    public final void bindViews() {
        provinceSpinner = findViewById(R.id.province_spinner);
        provinceProgress = findViewById(R.id.province_pb);
        submitProgress = findViewById(R.id.submitPb);
        submitTxt = findViewById(R.id.submitTxt);
        submitBtn = findViewById(R.id.submitBtn);
        cityEt = findViewById(R.id.city_et);
        postAddressEt = findViewById(R.id.post_address_et);
        postalCodeEt = findViewById(R.id.postal_code_et);
    }

    public final void fillFields() {
        // The fetch is asynchronous, so the text fields are filled immediately while the spinner
        // is still loading.
        loadProvinces();
        cityEt.setText(userDetails.billing.city);
        postAddressEt.setText(userDetails.billing.address);
        postalCodeEt.setText(userDetails.billing.postCode);
    }

    public final void loadProvinces() {
        provinceAdapter = new ProvinceSpinnerAdapter(MyAddressActivity.this, provinces);
        provinceSpinner.setAdapter(provinceAdapter);
        provinceProgress.setVisibility(View.VISIBLE);
        provinceSpinner.setVisibility(View.GONE);
        ApiRequests.fetchProvinces(this, new ProvincesCallback() {
            @Override
            public void onSuccess(List<Province> provincesList) {
                provinces.addAll(provincesList);
                provinceProgress.setVisibility(View.GONE);
                provinceSpinner.setVisibility(View.VISIBLE);
                provinceAdapter.notifyDataSetChanged();
                // A null stored province leaves the spinner on its first item. Because provinces
                // was empty before addAll, indices in provincesList match the adapter's. For
                // example, a stored slug found at index 4 selects item 4.
                if (userDetails.billing.province != null) {
                    for (int i = 0; i < provincesList.size(); i++) {
                        Province province = provincesList.get(i);
                        if (province.slug.equals(userDetails.billing.province.slug)) {
                            provinceSpinner.setSelection(i);
                        }
                    }
                }
            }

            @Override
            public void onError() {
                ToastUtils.showErrorToast(MyAddressActivity.this);
            }
        });
    }

    /**
     * Returns true only when provinces have loaded and city, address and postal code are all
     * non-empty; text of only spaces still counts as filled.
     */
    public final Boolean isFormValid() {
        if (provinces.size() > 0) {
            if (!cityEt.getText().toString().isEmpty()) {
                if (!postAddressEt.getText().toString().isEmpty()) {
                    if (!postalCodeEt.getText().toString().isEmpty()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final void showSubmitLoading() {
        submitTxt.setVisibility(View.GONE);
        submitProgress.setVisibility(View.VISIBLE);
        // Disabling clicks while the request runs stops repeat submissions until a callback
        // restores the button.
        submitBtn.setClickable(false);
    }

    public final void showSubmitButton() {
        submitTxt.setVisibility(View.VISIBLE);
        submitProgress.setVisibility(View.GONE);
        submitBtn.setClickable(true);
    }


    public void onSubmitClick(View view) {
        if (isFormValid()) {
            showSubmitLoading();
            UpdateUserDetailsData data = new UpdateUserDetailsData();
            data.address = postAddressEt.getText().toString();
            data.city = cityEt.getText().toString();
            data.postcode = postalCodeEt.getText().toString();
            // Safe to index because isFormValid ensured the list is non-empty, so the spinner has
            // a selected item.
            data.province = provinceAdapter.getItem(provinceSpinner.getSelectedItemPosition()).slug;
            ApiRequests.updateUserDetails(this, data, new UpdateUserCallback() {
                @Override
                public void onSuccess() {
                    showSubmitButton();
                    ToastUtils.showToast(MyAddressActivity.this, getString(R.string.user_data_successfully_updated));
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError() {
                    showSubmitButton();
                    ToastUtils.showErrorToast(MyAddressActivity.this);
                }

                @Override
                public void onForbidden() {
                    showSubmitButton();
                    ToastUtils.showSignInAgainToast(MyAddressActivity.this);
                    ShopUtils.logout(MyAddressActivity.this);
                    // The caller sees result code 10 only when the session was rejected and the
                    // user was logged out.
                    setResult(10);
                    finish();
                }
            });
        } else {
            ToastUtils.showToast(this, getString(R.string.fill_all_fields));
        }
    }

    public void onBackClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }
}

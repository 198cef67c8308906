package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.ixmera.android.digikalatheme.models.BaseBanner;
import com.ixmera.android.digikalatheme.models.Category;
import com.ixmera.android.digikalatheme.models.UserDetails;

import app.cart.ToastUtils;
import app.network.ApiRequests;
import app.network.api.callbacks.CategoriesCallback;
import app.network.api.callbacks.HomeBannersCallback;
import app.network.api.callbacks.SliderBannersCallback;
import app.network.api.callbacks.UserDetailsCallback;

import java.util.List;

/**
 * Data the main screen's tabs share: the home banners, the category tree and the user's details.
 * It lives as long as the main activity, so each list is fetched once for all of its fragments.
 */
public class MainViewModel extends AndroidViewModel {

    /**
     * Each list stays unset until its first successful load.
     */
    public final MutableLiveData<List<BaseBanner>> sliderItems = new MutableLiveData<>();
    public final MutableLiveData<List<BaseBanner>> specialListItems = new MutableLiveData<>();
    public final MutableLiveData<List<Category>> categories = new MutableLiveData<>();
    /**
     * Only fetchUserDetails writes this, and only on success.
     */
    public final MutableLiveData<UserDetails> userDetailsData = new MutableLiveData<>();

    public MainViewModel(@NonNull Application application) {
        super(application);
        // The category screen only observes the list, so it is requested as soon as the model exists.
        loadCategories();
    }

    /**
     * Unlike loadCategories, this is not started by the constructor. Failures give no signal, so
     * sliderItems keeps its last value.
     */
    public void loadSliders() {
        ApiRequests.fetchSliderBanners(getApplication(), new SliderBannersCallback() {
            @Override
            public void onSuccess(List<BaseBanner> banners) {
                // setValue throws off the main thread, so the request must deliver its callbacks
                // there.
                sliderItems.setValue(banners);
            }
        });
    }

    public void loadSpecialList() {
        ApiRequests.fetchHomeBanners(getApplication(), new HomeBannersCallback() {
            @Override
            public void onSuccess(List<BaseBanner> banners) {
                specialListItems.setValue(banners);
            }
        });
    }

    /**
     * Each call sends a new request. On failure a toast shows and categories keeps its old value.
     */
    public void loadCategories() {
        ApiRequests.fetchCategories(getApplication(), new CategoriesCallback() {
            @Override
            public void onSuccess(List<Category> list) {
                categories.setValue(list);
            }

            @Override
            public void onError() {
                ToastUtils.showErrorToast(getApplication());
            }
        });
    }

    /**
     * Fresh details go to userDetailsData first and then to the caller's callback.
     */
    public void fetchUserDetails(UserDetailsCallback callback) {
        ApiRequests.fetchUserDetails(getApplication(), new UserDetailsCallback() {
            @Override
            public void onSuccess(UserDetails userDetails) {
                userDetailsData.setValue(userDetails);
                callback.onSuccess(userDetails);
            }

            // Forbidden and error outcomes leave userDetailsData unchanged.
            @Override
            public void onForbidden() {
                callback.onForbidden();
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }
}

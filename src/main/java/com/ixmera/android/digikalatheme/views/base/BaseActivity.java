package com.ixmera.android.digikalatheme.views.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common parent of the app's screens. The screens use only the AppCompat activity API (support
 * fragment manager, lifecycle, AppCompat dialogs and widgets), so nothing is added here.
 */
public class BaseActivity extends AppCompatActivity {
}

/*
 * Shows the activity_my_comments layout, whose only wired control is a back button; bindViews must
 * run before setupBackButton, which registers a listener that calls onBackPressed.
 */
package com.ixmera.android.digikalatheme.views.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.views.base.BaseActivity;

public class MyCommentsActivity extends BaseActivity {

    public ImageButton backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comments);
        bindViews();
        setupBackButton();
    }

    public final void bindViews() {
        backButton = findViewById(R.id.back_btn);
    }

    public final void setupBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}

package com.zenvivel.note.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Every screen: the layout first, then the screen's own set-up, then its data.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setupToolbar();
        initData();
    }

    protected abstract int getLayoutId();

    protected void setupToolbar() {
    }

    protected abstract void initData();
}

package com.zenvivel.note.activity;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

/**
 * A screen with a toolbar as its action bar: the toolbar's up arrow calls onNavigateBack, the
 * other menu items onMenuItemSelected; views are found in initViews before initData runs.
 */
public abstract class BaseToolbarActivity extends BaseActivity {

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(getToolbarId());
        setSupportActionBar(toolbar);
        initViews();
    }

    protected abstract int getToolbarId();

    protected abstract void initViews();

    protected int getMenuResId() {
        return -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getMenuResId() > 0) {
            getMenuInflater().inflate(getMenuResId(), menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onNavigateBack();
        } else {
            onMenuItemSelected(item.getItemId());
        }
        return true;
    }

    protected void onMenuItemSelected(int itemId) {
    }

    protected void onNavigateBack() {
        onModuleNavigateBack();
        finish();
    }

    protected void onModuleNavigateBack() {
    }
}

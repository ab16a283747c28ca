package com.seldetec.common.page;

import android.app.Activity;

/**
 * Base of the pages that take a background picture; onResult and onProgress are the hooks a page
 * overrides for results and progress of its work.
 */
public class BaseActivity extends Activity {

    public void setPageBackground(int resId) {
        getWindow().setBackgroundDrawableResource(resId);
    }

    /**
     * Empty hooks; a page overrides only the ones it needs.
     */
    public void onResult(int code, Object result) {
    }

    public void onProgress(int progress, int max) {
    }
}

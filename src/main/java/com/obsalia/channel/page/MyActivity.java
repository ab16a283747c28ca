/*
 * Shows the user-centre layout and reports page start and page end to analytics on resume and
 * pause. Both calls use the same page label, so the two events pair up.
 */
package com.obsalia.channel.page;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.seldetec.app.R;
import com.seldetec.up.stat.AnalyticsManager;

@Route(path="/user/center")
public class MyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.getInstance().onPageStart(this,"我的页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.getInstance().onPageEnd(this,"我的页");
    }
}

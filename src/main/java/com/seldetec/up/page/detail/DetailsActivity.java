package com.seldetec.up.page.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seldetec.up.R;

/**
 * The lesson details page: hosts VideoDetailsFragment, hands the results of the pages it starts
 * (the player, the purchase) on to it, and lets it clean up on Back.
 */
public class DetailsActivity extends Activity {
    private VideoDetailsFragment fragment;

    public static void start(Activity activity, String lessonId, String cover, String name, String openFrom) {
        Intent intent = new Intent(activity, DetailsActivity.class);
        intent.putExtra("lesson_id", lessonId);
        intent.putExtra("open_from", openFrom);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // The fragment comes from the layout, so it can be found only after setContentView.
        fragment = (VideoDetailsFragment) getFragmentManager().findFragmentById(R.id.details_fragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of the pages started from here reach the fragment only through this forwarding.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The fragment cleans up before the page closes.
        fragment.onBack();
        super.onBackPressed();
    }
}

package com.seldetec.up.page.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.seldetec.up.R;

/**
 * Only named by the tree (route table, payment follow-up); nothing says what it shows beyond its
 * title.
 */
public class GameGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the shared titled-page layout. The title string is all this page sets.
        setContentView(R.layout.activity_titled_page);
        ((TextView) findViewById(R.id.page_title)).setText(R.string.game_guide_title);
    }
}

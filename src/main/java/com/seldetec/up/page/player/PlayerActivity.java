package com.seldetec.up.page.player;

import android.app.Activity;
import android.os.Bundle;

import com.seldetec.up.R;

/**
 * Hosts the course player, which reads the course plan (EXTRA_PLAYER_MODEL), the lesson ("model")
 * and the course mode ("mode") from this page's intent.
 */
public class PlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The course player comes with this layout. The page adds nothing beyond it.
        setContentView(R.layout.activity_player);
    }
}

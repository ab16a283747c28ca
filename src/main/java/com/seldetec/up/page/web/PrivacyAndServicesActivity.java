/*
 * Picks one of two title and body string pairs from the string extra privacy_services_key.
 */
package com.seldetec.up.page.web;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.seldetec.up.R;

/**
 * Shows the service terms ("key_type_pricacy") or the privacy policy ("kye_type_pricacy"), as the
 * extra privacy_services_key asks.
 */
public class PrivacyAndServicesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_services);
        // Only the exact value "key_type_pricacy" selects the service terms. Any other value,
        // "kye_type_pricacy" included, or a missing extra gives the privacy policy. Calling equals
        // on the literal keeps a null extra from throwing.
        boolean services = "key_type_pricacy".equals(getIntent().getStringExtra("privacy_services_key"));
        ((TextView) findViewById(R.id.privacy_services_title)).setText(services ? R.string.services_title : R.string.privacy_title);
        ((TextView) findViewById(R.id.privacy_services_text)).setText(services ? R.string.services_text : R.string.privacy_text);
    }
}

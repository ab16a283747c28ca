/*
 * buildUrl must encode query values so that ampersands, equals signs, hashes, spaces and non-ASCII
 * letters read back unchanged through OkHttp's parser.
 */
package com.seldetec.common.api;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @Test
    public void reportValuesKeepTheirAmpersandsEqualsAndHashes() {
        String url = HttpClient.buildUrl("https://service.example/error/lesson",
                Collections.singletonMap("msg", "read failed: a=1&b=2 #3 é"));
        assertEquals("read failed: a=1&b=2 #3 é", HttpUrl.parse(url).queryParameter("msg"));
    }
}

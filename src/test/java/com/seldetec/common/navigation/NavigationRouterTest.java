package com.seldetec.common.navigation;

import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationRouterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anActionNoProviderHoldsFails() {
        assertFalse(NavigationRouter.canOpenUpdate(context));
        assertFalse(NavigationRouter.canOpenZpGame(context));
    }
}

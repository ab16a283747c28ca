package com.seldetec.common.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.seldetec.up.host.Wait;
import com.seldetec.up.page.main.MainActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationRouterTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void anActionReachesItsPageThroughTheProvidersTheAppRegisters() throws Exception {
        assertTrue(NavigationRouter.canOpenMain(context));
        Wait.until(() -> shadowOf(context).peekNextStartedActivity() != null);
        assertEquals(MainActivityNew.class.getName(),
                shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anActionNoProviderHoldsFails() {
        assertFalse(NavigationRouter.canOpenUpdate(context));
    }
}

/*
 * Sends a ServerRequest to an endpoint the backend does not serve. It checks that the callback
 * receives "SOMETHING_WENT_WRONG" with isError true and that the generic error toast is shown.
 */
package com.fennotro.data;

import android.app.Activity;

import com.fennotro.AppHarness;
import com.fennotro.BuildConfig;
import com.fennotro.R;
import com.fennotro.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void aResponseCodeIsShownAndReportedAsAnError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The backend is started with the activity as its context, after the activity is set up,
        // because the request needs that activity.
        AppHarness.start(activity);
        // reply[1] stays null until the callback runs, so polling it shows when the request has
        // completed. String.valueOf turns the boolean into a string that can be compared.
        String[] reply = new String[2];
        new ServerRequest(activity, activity, BuildConfig.BASE_URL + "no_such_endpoint", new HashMap<>(),
                (response, isError) -> { reply[0] = response; reply[1] = String.valueOf(isError); }, false).execute();
        assertTrue(AppHarness.await(() -> reply[1] != null));
        assertEquals("SOMETHING_WENT_WRONG", reply[0]);
        assertEquals("true", reply[1]);
        assertEquals(activity.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }
}

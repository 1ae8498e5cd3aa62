/*
 * Builds a NotifAdapter over four notifications, two of which carry image URLs served by the local
 * backend. It lays out a ListView large enough for every row to be created, then checks each row.
 * Titles and dates must show as given, HTML bodies as plain text, and the image section only where
 * there is an image. Picasso must eventually set both images.
 */
package com.fennotro.data;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.fennotro.BuildConfig;
import com.fennotro.R;
import com.fennotro.backend.BackendServer;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotifAdapterTest {

    @Before
    public void startBackend() throws Exception {
        BackendServer.start();
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void rowsOfALaidOutListShowTheirTextsAndTheImagesOfThoseThatHaveOne() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        try {
            // Picasso allows its singleton to be set only once per process, so when an earlier
            // test has already set it the existing one is kept.
            Picasso.setSingletonInstance(new Picasso.Builder(context).build());
        } catch (IllegalStateException alreadySetByAnEarlierTest) {
        }
        ArrayList<Notif> list = new ArrayList<>();
        // The body is HTML, and the assertions expect the tags to be rendered away.
        list.add(new Notif("14/12/2026", "Offer", "<b>Cashback</b> on recharge", BuildConfig.IMAGE_PATH + "alert.png"));
        list.add(new Notif("13/12/2026", "Notice", "Bills paid <i>instantly</i>", ""));
        list.add(new Notif("12/12/2026", "Ad", "New offers", BuildConfig.IMAGE_PATH + "ad_footer.png"));
        list.add(new Notif("11/12/2026", "Notice", "Gas bills", ""));
        ListView parent = new ListView(context);
        parent.setAdapter(new NotifAdapter(context, R.layout.notification_item, list));
        // The list creates child views only for rows that fit, so the exact 480 by 4000 size makes
        // room for all four.
        parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 480, 4000);
        assertEquals(4, parent.getChildCount());

        View withImage = parent.getChildAt(0);
        View withoutImage = parent.getChildAt(1);
        assertEquals("14/12/2026", ((TextView) withImage.findViewById(R.id.tvNotificationDate)).getText().toString());
        assertEquals("Offer", ((TextView) withImage.findViewById(R.id.tvNotificationTitle)).getText().toString());
        assertEquals("Cashback on recharge", ((TextView) withImage.findViewById(R.id.tvNotificationBody)).getText().toString());
        assertEquals("Bills paid instantly", ((TextView) withoutImage.findViewById(R.id.tvNotificationBody)).getText().toString());
        assertEquals(View.VISIBLE, withImage.findViewById(R.id.image_layout).getVisibility());
        assertEquals(View.GONE, withoutImage.findViewById(R.id.image_layout).getVisibility());

        ImageView first = withImage.findViewById(R.id.ivNotificationImage);
        // The third row is the second one with an image, so both image rows are checked.
        ImageView third = parent.getChildAt(2).findViewById(R.id.ivNotificationImage);
        // Polls for at most 400 rounds, each moving 50 ms of looper time and sleeping 25 ms, until
        // both rows have a drawable.
        for (int i = 0; i < 400 && (first.getDrawable() == null || third.getDrawable() == null); i++) {
            // Picasso batches its results on a 200 ms timer, so the clock moves on as well; the
            // collector runs as it may on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            System.gc();
            Thread.sleep(25);
        }
        assertNotNull(first.getDrawable());
        assertNotNull(third.getDrawable());
    }
}

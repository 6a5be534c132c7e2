/*
 * Checks that CustomAdapter turns each country result into a row showing its dialing code and its
 * flag image. Rows are built with getView against a throwaway FrameLayout parent. The code text is
 * read at once. The flag is checked only after the image loader has delivered a bitmap, which
 * happens asynchronously on the main looper.
 */
package com.wm.taxidriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.wm.taxidriver.adapters.CustomAdapter;
import com.wm.taxidriver.response.CountryResponse;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

public class CustomAdapterTest extends AppTest {

    /**
     * Builds a result with only the two fields the rows display; every other field keeps its
     * default value.
     */
    private static CountryResponse.Result country(String code, String flag) {
        CountryResponse.Result c = new CountryResponse.Result();
        c.countryCode = code;
        c.flagImage = flag;
        return c;
    }

    /** Waits for Picasso to put the server's flag, scaled to 50x50, into the row. */
    private static void awaitFlag(View row) {
        ImageView icon = row.findViewById(R.id.country_flag);
        await(() -> {
            // Idling the main looper for 200 ms on each poll lets the loader's queued callbacks
            // run; without it the ImageView would never receive the bitmap under Robolectric.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Bitmap shown = icon.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) icon.getDrawable()).getBitmap() : null;
            // A placeholder or an unscaled drawable fails the 50x50 check, so the wait ends only
            // on the resized server image.
            return shown != null && shown.getWidth() == 50 && shown.getHeight() == 50;
        });
    }

    @Test
    public void showsCodeAndFlagOfEachCountry() {
        CustomAdapter adapter = new CustomAdapter(app, Arrays.asList(country("+351", "flags/pt.png"), country("+34", "flags/es.png")));
        assertEquals(2, adapter.getCount());
        FrameLayout parent = new FrameLayout(app);
        // Passing null as convertView makes each call inflate a fresh row, so the two rows are
        // separate views.
        View pt = adapter.getView(0, null, parent), es = adapter.getView(1, null, parent);
        assertEquals("+351", ((TextView) pt.findViewById(R.id.country_code)).getText().toString());
        assertEquals("+34", ((TextView) es.findViewById(R.id.country_code)).getText().toString());
        awaitFlag(pt);
        awaitFlag(es);
    }
}

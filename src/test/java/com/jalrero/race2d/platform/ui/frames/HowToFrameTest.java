/*
 * Opens the how-to screen and checks that its web view loaded a page from the app's assets whose
 * text mentions the finish line, and that the return button finishes the screen.
 */
package com.jalrero.race2d.platform.ui.frames;

import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.jalrero.race2d.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HowToFrameTest {

    @Test
    public void guideIsLoadedFromTheAssetsAndReturnCloses() throws Exception {
        HowToFrame frame = Robolectric.setupActivity(HowToFrame.class);

        WebView webView = frame.findViewById(R.id.how_to_html_content);
        String url = Shadows.shadowOf(webView).getLastLoadedUrl();
        String prefix = "file:///android_asset/";
        // If the URL does not point into the assets, it is used as the failure message.
        assertTrue(url, url.startsWith(prefix));
        // Removing the asset prefix leaves the path relative to the assets folder, which is the
        // form AssetManager.open takes.
        try (InputStream guide = frame.getAssets().open(url.substring(prefix.length()))) {
            String html = new String(guide.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("finish line"));
        }

        frame.findViewById(R.id.how_to_return_button).performClick();
        // isFinishing is true only if the click called finish on the screen.
        assertTrue(frame.isFinishing());
    }
}

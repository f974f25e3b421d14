/*
 * Checks three things about the camera mode. The mode stored in the main settings is what the
 * settings screen shows. Picking another entry updates GameConfig and the description on the next
 * looper pass. Closing the main screen writes the choice back to preferences. GameConfig is static
 * and outlives the test, so tearDown puts the camera mode back to its default.
 */
package com.jalrero.race2d.platform.ui.frames;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrero.race2d.MainFrame;
import com.jalrero.race2d.R;
import com.jalrero.race2d.platform.config.ConfigParam;
import com.jalrero.race2d.platform.config.GameConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsFrameTest {

    @After
    public void tearDown() {
        // Without this reset, the mode chosen here would stay in GameConfig for later tests in the
        // same process.
        GameConfig.put(ConfigParam.CAMERA_MODE, ConfigParam.CAMERA_MODE.defaultValue());
    }

    @Test
    public void cameraModeIsRestoredChosenAndSaved() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(MainFrame.RACE_2D_MAIN_SETTINGS, Context.MODE_PRIVATE);
        // Stored before the main screen starts, so the mode is in place when the settings are
        // read.
        prefs.edit().putString(MainFrame.RACE_2D_CAMERA_MODE, "Following vehicle").commit();
        ActivityController<MainFrame> main = Robolectric.buildActivity(MainFrame.class).setup();
        main.get().findViewById(R.id.main_frame_settings_button).performClick();
        // The settings screen is built from the intent that the settings button started.
        SettingsFrame frame = Robolectric.buildActivity(SettingsFrame.class,
                Shadows.shadowOf(main.get()).getNextStartedActivity()).setup().get();

        Spinner spinner = frame.findViewById(R.id.settings_camera_mode_selector);
        TextView description = frame.findViewById(R.id.settings_camera_mode_description);
        // Two camera modes are offered, and the stored one is preselected.
        assertEquals(2, spinner.getCount());
        assertEquals("Following vehicle", spinner.getSelectedItem());
        assertEquals("Camera is just following the vehicle", description.getText().toString());

        spinner.setSelection(0);
        // The spinner's selection callback is posted, so the looper is idled before the changes
        // are checked.
        ShadowLooper.idleMainLooper();
        assertEquals("Tied to vehicle", GameConfig.get(ConfigParam.CAMERA_MODE));
        assertEquals("Camera is moving and rotating together with the vehicle", description.getText().toString());

        // The stored value is checked after closing the main screen; the settings screen is never
        // closed here.
        main.pause().stop().destroy();
        assertEquals("Tied to vehicle", prefs.getString(MainFrame.RACE_2D_CAMERA_MODE, null));
    }
}

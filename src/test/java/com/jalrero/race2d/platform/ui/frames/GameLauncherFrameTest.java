/*
 * One Robolectric walk through race setup. It picks the first mode, then from the launcher the
 * first level and the first car, checking their previews and the toasts shown while a choice is
 * missing, and finally the intent that starts GameRenderingFrame. Child screens are built by hand
 * from the intents their callers send, and their results are handed back with receiveResult,
 * because Robolectric does not run that round trip by itself.
 */
package com.jalrero.race2d.platform.ui.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrero.race2d.MainFrame;
import com.jalrero.race2d.R;
import com.jalrero.race2d.platform.ui.rendering.GameRenderingFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameLauncherFrameTest {

    @Test
    public void choosesModeLevelAndCarThenStartsTheRace() throws Exception {
        Robolectric.setupActivity(MainFrame.class);
        ModeSelectFrame modes = Robolectric.setupActivity(ModeSelectFrame.class);
        View mode = ((ViewGroup) modes.findViewById(R.id.mode_selection_content_block)).getChildAt(0);
        assertEquals("Single", text(mode, R.id.game_mode_preview_title_label));
        GameLauncherFrame launcher = (GameLauncherFrame) open(modes, mode);
        View root = launcher.getWindow().getDecorView();
        assertEquals("Single", text(root, R.id.game_launcher_mode_indicator));

        View start = launcher.findViewById(R.id.game_launcher_frame_start_game_button);
        // Starting with no level chosen only shows a toast. The start button is pressed again
        // after each choice, and the level is asked for before the vehicle.
        start.performClick();
        assertEquals("Select game level...", ShadowToast.getTextOfLatestToast());

        LevelSelectFrame levels = (LevelSelectFrame) open(launcher, launcher.findViewById(R.id.game_launcher_frame_select_level_button));
        View level = ((ViewGroup) levels.findViewById(R.id.level_select_content_block)).getChildAt(0);
        assertEquals("Straight", text(level, R.id.game_level_preview_title_label));
        assertEquals("A short straight run to the finish line.", text(level, R.id.game_level_preview_description_label));
        assertThumbnailShown(level, R.id.game_level_preview_image, R.id.game_level_preview_image_status_label);
        level.performClick();
        // The level screen is never finished here. Its result code and intent are read from its
        // shadow and delivered to the launcher, which then shows the level title on its button.
        shadowOf(launcher).receiveResult(levels.getIntent(), shadowOf(levels).getResultCode(), shadowOf(levels).getResultIntent());
        assertEquals("Straight", text(root, R.id.game_launcher_frame_select_level_button));

        start.performClick();
        assertEquals("Select your vehicle", ShadowToast.getTextOfLatestToast());

        VehicleSelectFrame vehicles = (VehicleSelectFrame) open(launcher, launcher.findViewById(R.id.game_launcher_frame_select_vehicle_button));
        View car = ((ViewGroup) vehicles.findViewById(R.id.vehicle_select_content_block)).getChildAt(0);
        // ids and specs are parallel arrays: specs[i] is the text expected in the view ids[i] of
        // the first car's preview.
        int[] ids = {R.id.vehicle_brand_label, R.id.vehicle_preview_value_year, R.id.vehicle_preview_value_engine,
                R.id.vehicle_preview_value_power, R.id.vehicle_preview_value_torque, R.id.vehicle_preview_value_top_speed,
                R.id.vehicle_preview_value_acceleration, R.id.vehicle_preview_value_mass, R.id.vehicle_preview_value_gearbox};
        String[] specs = {"BMW Sport Coupe", "1988", "2.3L I4 petrol", "195 bhp at 6750 rpm", "240 Nm at 4750 rpm",
                "235 km/h", "6.7 s", "1200 kg", "5 speed manual"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(specs[i], text(car, ids[i]));
        }
        assertThumbnailShown(car, R.id.vehicle_preview_image, R.id.vehicle_preview_image_status_label);
        car.performClick();
        shadowOf(launcher).receiveResult(vehicles.getIntent(), shadowOf(vehicles).getResultCode(), shadowOf(vehicles).getResultIntent());

        start.performClick();
        // Only once both choices are made does start launch the race, passing mode, level, brand
        // and model as string extras. The level goes as its id, straight, not as its title.
        Intent race = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GameRenderingFrame.class.getName(), race.getComponent().getClassName());
        assertEquals("Single", race.getStringExtra("set_value_game_mode"));
        assertEquals("straight", race.getStringExtra("set_value_game_level"));
        assertEquals("BMW", race.getStringExtra("set_value_vehicle_brand"));
        assertEquals("Sport Coupe", race.getStringExtra("set_value_vehicle_model"));

        // Whatever the launcher returns, mode selection closes too.
        shadowOf(modes).receiveResult(launcher.getIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(modes.isFinishing());
    }

    /** Clicks the view and starts the screen it asks a result from, from the intent it sent. */
    private static Activity open(Activity caller, View view) throws ClassNotFoundException {
        view.performClick();
        // The click has to start its screen for a result, since the intent is taken from the
        // for-result queue.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        // The screen class is looked up by the name in the intent, so open works for whichever
        // screen the click targets.
        Class<?> screen = Class.forName(request.getComponent().getClassName());
        return Robolectric.buildActivity(screen.asSubclass(Activity.class), request).setup().get();
    }

    /** The thumbnail from the assets shows, and the "No preview" label stays hidden. */
    private static void assertThumbnailShown(View item, int image, int status) {
        assertNotNull(((ImageView) item.findViewById(image)).getDrawable());
        assertEquals(View.GONE, item.findViewById(status).getVisibility());
    }

    private static String text(View root, int id) {
        // Reads the text of any TextView under root by id; the cast fails if the id names another
        // kind of view.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

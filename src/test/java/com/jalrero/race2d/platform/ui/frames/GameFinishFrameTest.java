/*
 * Starts GameFinishFrame with a current and a best Record wrapped in the intent and checks its
 * three message fields. A faster time counts as a new best, a slower one does not, and each shows
 * its difference from the best.
 */
package com.jalrero.race2d.platform.ui.frames;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jalrero.race2d.MainFrame;
import com.jalrero.race2d.R;
import com.jalrero.race2d.core.game.logic.GameMode;
import com.jalrero.race2d.core.player.Record;
import com.jalrero.race2d.core.session.Session;
import com.jalrero.race2d.core.vehicles.Brand;
import com.jalrero.race2d.platform.ui.components.RecordWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameFinishFrameTest {

    @Test
    public void comparesBetterAndWorseTimesWithTheBest() {
        Robolectric.setupActivity(MainFrame.class);
        Record best = record(45.5f, 2);
        // 43.25 against 45.5 is 2.25 s faster, and times are shown with three decimals.
        assertShows(record(43.25f, 3), best,
                "New best time!", "43.250 seconds", "2.250 seconds faster than your best");
        // 125.5 s shows as 2 minutes and 5.500 seconds, and 125.5 - 45.5 = 80 s shows as 1 minutes
        // and 20.000 seconds.
        assertShows(record(125.5f, 1), best,
                "No new best time", "2 minutes and 5.500 seconds", "1 minutes and 20.000 seconds slower than your best");
    }

    private static Record record(float time, int score) {
        // Records are built as local ones with an empty login, from the level's empty instance
        // looked up by its id.
        return new Record(Record.LOCAL, Session.contentManager().getLevelEmptyInstanceFromId("straight"), time,
                GameMode.SINGLE, Brand.BMW, "Sport Coupe").withScore(score).withLogin("");
    }

    private static void assertShows(Record current, Record best, String... texts) {
        Intent intent = new Intent().putExtra(RecordWrapper.CURRENT_RESULT, new RecordWrapper(current))
                .putExtra(RecordWrapper.BEST_RESULT, new RecordWrapper(best));
        Activity finish = Robolectric.buildActivity(GameFinishFrame.class, intent).setup().get();
        int[] fields = {R.id.finish_frame_main_message_field, R.id.finish_frame_time_result_field,
                R.id.finish_frame_secondary_message_field};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(texts[i], ((TextView) finish.findViewById(fields[i])).getText().toString());
        }
    }
}

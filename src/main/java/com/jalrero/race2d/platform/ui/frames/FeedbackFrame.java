/*
 * Shows a screen asking the player to rate the app, with a background picked by screen
 * orientation. Both buttons close the screen after writing a new schedule for the feedback banner
 * into the "race_2d_main_settings" preferences. Leaving, or failing to open the store, postpones
 * it by 5 launches and 7 days. Opening the store successfully pushes it 1000000 launches and 240
 * months away, which the code marks as never.
 */
package com.jalrero.race2d.platform.ui.frames;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalrero.race2d.MainFrame;
import com.jalrero.race2d.R;

public class FeedbackFrame extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_frame);
        this.setBackGroundResource();
        this.initializeWindowComponents();
    }
    
    private void setBackGroundResource() {

        LinearLayout parentLayout = this.findViewById(R.id.feedback_frame_background);
        final Configuration configuration = this.getResources().getConfiguration();
        
        // Every orientation other than landscape, including undefined, gets the portrait
        // background.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) { 
          // Landscape mode of the device
          parentLayout.setBackgroundResource(R.drawable.main_h_01);
        } else {                   
          // Portrait mode of the device
          parentLayout.setBackgroundResource(R.drawable.main_v_01);
        }        
    }

    private void initializeWindowComponents() {
                
        // Exit button        
        Button exitButton = findViewById(R.id.feedback_frame_exit);
        exitButton.setOnClickListener(v -> {

            scheduleFeedbackBanner(5, 0, 7);
            finish();
        });
        
        // Rate button
        Button rateButton = findViewById(R.id.feedback_frame_rate_button);
        rateButton.setOnClickListener(v -> {
        
            // The market scheme opens the store page for this app's own package; if no installed
            // app handles it, startActivity throws ActivityNotFoundException.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);                
            
            try {                                    
                startActivity(goToMarket);                                    

            } catch (ActivityNotFoundException e) {

                CharSequence errorMessage = "Appropriate activity not found!";
                int duration = Toast.LENGTH_LONG;

                Toast toastMessage = Toast.makeText(getApplicationContext(), errorMessage, duration);
                toastMessage.show();

                // A failed store launch counts like leaving, so the short delay is used and the
                // banner can come back.
                scheduleFeedbackBanner(5, 0, 7);
                finish();    // Allow Exit anyway...
                // Returning here keeps the long "never" schedule below from overwriting the short
                // one just written.
                return;
            }

            scheduleFeedbackBanner(1000000, 240, 0);    // Display this banner never
            finish(); 
        });
    }
    
    /**
     * Both limits are stored together. The launch counter restarts at zero and the next allowed
     * time is counted from now, so every call replaces the previous schedule completely.
     */
    void scheduleFeedbackBanner(int launchesRequired, int months, int days) {    
        
        SharedPreferences mainSettings = this.getSharedPreferences(MainFrame.RACE_2D_MAIN_SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor mainSettingsEditor = mainSettings.edit();
        
        mainSettingsEditor.putInt(MainFrame.RACE_2D_NUM_LAUNCHES_LAST, 0);
        mainSettingsEditor.putInt(MainFrame.RACE_2D_NUM_LAUNCHES_REQUIRED, launchesRequired);        
        
        // Months are taken as 30 days, and the 24L makes the millisecond product long. For
        // example, (5, 0, 7) gives 7 days = 604,800,000 ms, and (1000000, 240, 0) gives 7200 days
        // = 622,080,000,000 ms.
        final long nextLaunchTime = System.currentTimeMillis() + ((months*30)+(days))*24L*3600*1000;    // To nearest day
        mainSettingsEditor.putLong(MainFrame.RACE_2D_NEXT_FEEDBACK_LAUNCH_TIME, nextLaunchTime);
        
        // apply commits asynchronously, so the finish() right after the call does not wait for the
        // write.
        mainSettingsEditor.apply();    	
    }    
}

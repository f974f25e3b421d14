/*
 * Lets the player choose the camera mode from a spinner. initWindowComponents reads the stored
 * mode from GameConfig, falls back to FOLLOWING_VEHICLE when the value does not parse, preselects
 * that mode and shows its description. onItemSelected then writes each picked mode back to
 * GameConfig and updates the description.
 */
package com.jalrero.race2d.platform.ui.frames;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrero.race2d.R;
import com.jalrero.race2d.platform.config.ConfigParam;
import com.jalrero.race2d.platform.config.GameConfig;
import com.jalrero.race2d.platform.ui.rendering.CameraMode;

/**
 * Window frame which designed to Adjust the game settings.
 *
 */
public class SettingsFrame extends Activity implements AdapterView.OnItemSelectedListener {

  private TextView cameraModeDescription;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.settings_frame);
    initWindowComponents();
  }

  @Override
  public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
    // Dispatching by view id lets other selectors share this listener; ids not listed are ignored.
    switch (parent.getId()) {
      case R.id.settings_camera_mode_selector:
        String modeName = parent.getItemAtPosition(position).toString();
        CameraMode mode;
        // A name that CameraMode cannot parse leaves both the config and the description
        // unchanged.
        try {
          mode = CameraMode.fromValue(modeName);
        } catch (IllegalArgumentException e) {
          return;
        }
        GameConfig.put(ConfigParam.CAMERA_MODE, mode.getName());
        cameraModeDescription.setText(mode.getDescription());
        break;
      default:
        break;
    }
  }

  @Override
  public void onNothingSelected(final AdapterView<?> parent) {
  }

  private void initWindowComponents() {
    final ImageButton returnButton = findViewById(R.id.settings_frame_return_button);
    returnButton.setOnClickListener(v -> finish());
    cameraModeDescription = findViewById(R.id.settings_camera_mode_description);

    String cameraModeValue = GameConfig.get(ConfigParam.CAMERA_MODE);

    CameraMode cameraMode;
    try {
      cameraMode = CameraMode.fromValue(cameraModeValue);
    } catch (IllegalArgumentException e) {
      cameraMode = CameraMode.FOLLOWING_VEHICLE;
    }

    // Preselection uses the enum ordinal as the spinner position, so getModeNames must list the
    // names in declaration order for the right entry to be shown.
    String[] cameraModeNames = CameraMode.getModeNames();
    ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.basic_spinner_item01, cameraModeNames);
    adapter.setDropDownViewResource(R.layout.basic_spinner_dropdown_item01);

    Spinner spinner = findViewById(R.id.settings_camera_mode_selector);
    spinner.setAdapter(adapter);
    spinner.setPrompt("Camera Mode");
    spinner.setSelection(cameraMode.ordinal());
    spinner.setOnItemSelectedListener(this);

    cameraModeDescription.setText(cameraMode.getDescription());
  }

}

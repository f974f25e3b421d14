/*
 * Setup screen before a race. The game mode arrives as the "set_value_game_mode" extra, while
 * level and vehicle are chosen in LevelSelectFrame and VehicleSelectFrame, started for a result
 * with request codes 2 and 3. onActivityResult stores the returned choices in fields and shows
 * them on the buttons. startGame refuses to launch until both choices exist, then passes all four
 * values as extras to GameRenderingFrame.
 */
package com.jalrero.race2d.platform.ui.frames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrero.race2d.MainFrame;
import com.jalrero.race2d.R;
import com.jalrero.race2d.core.game.logic.GameMode;
import com.jalrero.race2d.core.session.Session;
import com.jalrero.race2d.core.vehicles.Brand;
import com.jalrero.race2d.platform.ui.rendering.GameRenderingFrame;

public class GameLauncherFrame extends Activity {

	/**
	 * The level, brand and model fields stay null until their selection activity returns
	 * RESULT_OK; startGame relies on that null check.
	 */
	private GameMode gameMode;
	private String levelFileName;
	private Brand brand;
	private String modelName;
	private Button levelSelectButton;
	private Button vehicleSelectButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_launcher_frame);
		this.init();
		this.initWindowComponents();
	}

	private void init() {

		this.gameMode = GameMode.fromName(getIntent().getStringExtra(
				MainFrame.SET_VALUE_GAME_MODE));
	}

	// Knows about possible result codes - assume strict code dependencies -
	// not good in theory, but ok.
	// See implementation in called activities.
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// These request codes must match the ones passed to startActivityForResult in
		// initWindowComponents.
		switch (requestCode) {

		// Level-select request
		case MainFrame.LEVEL_SELECT_FRAME:

			// A cancelled result or one without data keeps the previous selection untouched.
			if (resultCode == RESULT_OK && data != null) {

				this.levelFileName = data.getStringExtra(MainFrame.SET_VALUE_GAME_LEVEL);
				// The button shows the level title looked up from the returned file name, not the
				// file name itself.
				this.levelSelectButton.setText(Session.contentManager()
					.getLevelTitleFromId(this.levelFileName));
			}
			break;

		// Vehicle-select request
		case MainFrame.VEHICLE_SELECT_FRAME:

			if (resultCode == RESULT_OK && data != null) {

				this.brand = Brand.fromName(data
						.getStringExtra(MainFrame.SET_VALUE_VEHICLE_BRAND));
				this.modelName = data.getStringExtra(MainFrame.SET_VALUE_VEHICLE_MODEL);

				// Only the model name is shown; the brand is kept for the launch extras.
				this.vehicleSelectButton.setText(this.modelName);
			}
			break;
		}
	}

	private void initWindowComponents() {

		// Return-button
		ImageButton returnButton = findViewById(R.id.game_launcher_return_button);
		// Finishes without setting a result.
		returnButton.setOnClickListener(v -> finish());

		// Mode text-view
		TextView modeLabel = findViewById(R.id.game_launcher_mode_indicator);
		modeLabel.setText(this.gameMode.getName());

		// Select level-button
		levelSelectButton = findViewById(R.id.game_launcher_frame_select_level_button);
		levelSelectButton.setOnClickListener(v -> {

			// Level-select request
			startActivityForResult(new Intent(this,
					LevelSelectFrame.class),
					MainFrame.LEVEL_SELECT_FRAME);
		});

		// Select vehicle-button
		vehicleSelectButton = findViewById(R.id.game_launcher_frame_select_vehicle_button);
		vehicleSelectButton
				.setOnClickListener(v -> {
					// Vehicle-select request
					startActivityForResult(new Intent(this,
							VehicleSelectFrame.class),
							MainFrame.VEHICLE_SELECT_FRAME);
				});

		// Start game button
		Button startGameButton = findViewById(R.id.game_launcher_frame_start_game_button);
		startGameButton.setOnClickListener(v -> {

			startGame();
		});
	}

	private void startGame() {

		// Check data consistency
		if (this.levelFileName == null) {

			// Each failed check shows a toast and returns before any Intent is built, so nothing
			// launches half-configured.
			this.toastMessage("Select game level...");
			return;
		}

		if (this.brand == null || this.modelName == null) {

			this.toastMessage("Select your vehicle");
			return;
		}

		// Set intent parameters and start activity
		Intent startRender = new Intent(this, GameRenderingFrame.class);

		// The extra keys are the same names this screen receives and the selection screens return.
		startRender.putExtra(MainFrame.SET_VALUE_GAME_MODE, this.gameMode.getName());
		startRender.putExtra(MainFrame.SET_VALUE_GAME_LEVEL, this.levelFileName);
		startRender.putExtra(MainFrame.SET_VALUE_VEHICLE_BRAND, this.brand.getName());
		startRender.putExtra(MainFrame.SET_VALUE_VEHICLE_MODEL, this.modelName);

		// Started without a result request, so the race never comes back through onActivityResult
		// here.
		startActivity(startRender);
	}

	// //////////////////// Helper methods //////////////////////////////////////

	public void toastMessage(String message) {

		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

}

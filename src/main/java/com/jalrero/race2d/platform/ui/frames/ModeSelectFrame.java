/*
 * Shows one tappable block per GameMode. A tap starts GameLauncherFrame with the mode's name under
 * "set_value_game_mode". Because the launcher is started for result with request code 1, any
 * return from it also closes this screen.
 */
package com.jalrero.race2d.platform.ui.frames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrero.race2d.MainFrame;
import com.jalrero.race2d.R;
import com.jalrero.race2d.core.game.logic.GameMode;

/*
 * Makes selection of a game mode.
 */
public class ModeSelectFrame extends Activity
{
	private LinearLayout contentBlock;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mode_select_frame);
		initWindowComponents();
	}

	private void initWindowComponents()
	{
		findViewById(R.id.main_frame_return_button).setOnClickListener(
				v -> finish()
		);

		contentBlock = findViewById(R.id.mode_selection_content_block);

		// Runs after contentBlock is found, because the list is built into it.
		updateGameModeList();
	}

	private void updateGameModeList()
	{
		// Margins are scaled so 6 stays visually constant; at density 2.0 each margin is 12 px.
		float density = getResources().getDisplayMetrics().scaledDensity; // pixels depend on density of screen

		// clear old content
		contentBlock.removeAllViews();

		// add new content
		for (GameMode mode : GameMode.getValues())
		{
			View v = new GameModeItemBlock(this, mode);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = (int) (6 * density);
			params.rightMargin = (int) (6 * density);
			params.topMargin = (int) (6 * density);

			contentBlock.addView(v, params);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// Any result code from the launcher closes this screen, so the user does not come back
			// to mode selection.
			case MainFrame.MODE_SELECT_FRAME: // request code for GameLauncherFrame
				finish();
		}
	}

	/*
	 * LOCAL CLASSES
	 */

	private class GameModeItemBlock extends LinearLayout
	{
		public GameModeItemBlock(Context context, GameMode mode)
		{
			super(context);
			init(mode);
		}

		// initialization
		private void init(GameMode mode)
		{
			// create view inside root view of itself
			View mainView = getLayoutInflater().inflate(R.layout.mode_preview_block, this, false);
			addView(mainView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			// preparing views in accordance with template
			TextView previewTitle = mainView.findViewById(R.id.game_mode_preview_title_label);
			previewTitle.setText(mode.getName());

			TextView previewDescription = mainView.findViewById(R.id.game_mode_preview_description_label);
			previewDescription.setText(mode.getDescription());

			// adding listener
			this.setOnClickListener(
					v ->
					{
						Intent i = new Intent(ModeSelectFrame.this, GameLauncherFrame.class);
						// The mode is passed by its name, as returned by getName(), and not by the
						// GameMode object.
						i.putExtra(MainFrame.SET_VALUE_GAME_MODE, mode.getName());
						// Request code 1 must match the case in onActivityResult, or this screen
						// stays open after the launcher returns.
						ModeSelectFrame.this.startActivityForResult(i, MainFrame.MODE_SELECT_FRAME);
					}
			);
		}
	}
}

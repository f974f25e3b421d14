/*
 * Lists every level in the session's level library as a tappable block with its title, description
 * and optional thumbnail. It returns the chosen level's key to the caller as the result. Tapping a
 * block sets RESULT_OK with the level's file name under "set_value_game_level". The return button
 * sets RESULT_CANCELED.
 */
package com.jalrero.race2d.platform.ui.frames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrero.race2d.MainFrame;
import com.jalrero.race2d.R;
import com.jalrero.race2d.core.level.Level;
import com.jalrero.race2d.core.session.Session;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class LevelSelectFrame extends Activity
{
	private LinearLayout contentBlock;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level_select_frame);
		initWindowComponents();
		// Needs contentBlock, so it runs after initWindowComponents.
		updateGameLevelList();
	}

	private void initWindowComponents()
	{
		findViewById(R.id.level_select_return_button).setOnClickListener(
				view ->
				{
					setResult(RESULT_CANCELED);
					finish();
				}
		);
		contentBlock = findViewById(R.id.level_select_content_block);
	}

	private void updateGameLevelList()
	{
		// Margins are scaled so 6 stays visually constant; at density 1.5 each margin is (int) 9.0
		// = 9 px.
		float density = getResources().getDisplayMetrics().scaledDensity; // pixels depend on density of screen

		// clear old content
		contentBlock.removeAllViews();

		// add new content
		for (Map.Entry<String, Level> entry : Session.contentManager().getLevelLibrary().entrySet())
		{
			LevelItemBlock view = new LevelItemBlock(this, entry);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = (int) (6 * density);
			params.rightMargin = (int) (6 * density);
			params.topMargin = (int) (6 * density);

			contentBlock.addView(view, params);
		}
	}

	private class LevelItemBlock extends LinearLayout
	{
		/**
		 * The map key, used both for the thumbnail path and as the returned result.
		 */
		final String levelFileName;

		public LevelItemBlock(Context context, Map.Entry<String, Level> entry)
		{
			super(context);

			levelFileName = entry.getKey();
			Level level = entry.getValue();

			init(level.getTitle(), level.getDescription());
		}

		// initialization
		private void init(String title, String description)
		{
			// create view inside root view of itself
			View mainView = getLayoutInflater().inflate(R.layout.level_preview_block, this, false);
			addView(mainView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			// preparing views in accordance with template
			TextView previewTitle = mainView.findViewById(R.id.game_level_preview_title_label);
			previewTitle.setText(title);

			TextView previewDescription = mainView.findViewById(R.id.game_level_preview_description_label);
			previewDescription.setText(description);

			TextView previewStatus = mainView.findViewById(R.id.game_level_preview_image_status_label);
			ImageView previewImage = mainView.findViewById(R.id.game_level_preview_image);
			try
			{
				// For a key of "city" the asset opened is thumbnails/levels/city.png.
				InputStream stream = getAssets().open("thumbnails/levels/" + levelFileName + ".png");
				previewImage.setImageDrawable(Drawable.createFromStream(stream, null));
				stream.close();
			}
			catch (IOException e)
			{
				// A missing or unreadable thumbnail leaves the image empty and shows the status
				// label instead.
				previewStatus.setVisibility(View.VISIBLE);
			}

			// adding listener
			this.setOnClickListener(
					v ->
					{
						Intent i = new Intent();
						i.putExtra(MainFrame.SET_VALUE_GAME_LEVEL, levelFileName);
						// The caller reads the chosen level from "set_value_game_level" when the
						// result is RESULT_OK.
						LevelSelectFrame.this.setResult(RESULT_OK, i);
						LevelSelectFrame.this.finish();
					}
			);
		}
	}
}

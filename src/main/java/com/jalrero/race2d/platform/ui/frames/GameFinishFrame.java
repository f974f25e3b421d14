/*
 * Results screen shown after a race. It reads the current Record and an optional best Record from
 * Intent extras, shows the time, and in SINGLE mode compares it with the best. The Return and
 * Restart buttons report RESULT_CANCELED or RESULT_OK to the caller. Publishing is offered only
 * for a first or improved result: the click calls Player.instance().publishScore, and the
 * listener's callback posts messages to the static requestHandler, which updates the progress bar
 * and status text through a weakly held activity. onDestroy unsubscribes from service events while
 * a publish is still pending.
 */
package com.jalrero.race2d.platform.ui.frames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrero.race2d.R;
import com.jalrero.race2d.core.game.logic.GameMode;
import com.jalrero.race2d.core.player.OnServiceEventAdapter;
import com.jalrero.race2d.core.player.OnServiceEventListener;
import com.jalrero.race2d.core.player.Player;
import com.jalrero.race2d.core.player.PlayerNotAuthorizedException;
import com.jalrero.race2d.core.player.Record;
import com.jalrero.race2d.core.player.RecordPublishStatus;
import com.jalrero.race2d.platform.ui.components.RecordWrapper;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class GameFinishFrame extends Activity {

	/**
	 * Message codes understood by WebRequestHandler.handleMessage.
	 */
	private static final int HANDLER_PROGRESS_BAR_ACTIVATE = 1;
	private static final int HANDLER_PROGRESS_BAR_DEACTIVATE = 2;
	private static final int HANDLER_PUBLISH_STATUS_PRINT = 3;

	/**
	 * Static and replaced on every onCreate, so messages always go to the most recently created
	 * instance.
	 */
	static Handler requestHandler;

	private Record currentRecord;
	private Record bestRecord;
	private GameMode gameMode;
	private Button publishButton;
	private TextView statusMessage;
	private ProgressBar networkTaskIndicator;
	/**
	 * Non-null only while a publish request awaits its callback, which is what onDestroy checks
	 * before unsubscribing.
	 */
	OnServiceEventListener onServiceEventListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_finish_frame);
		this.init();
		this.initWindowComponents();

		// Handler for posting messages received from async service-call:
		requestHandler = new WebRequestHandler(this);
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		if( this.onServiceEventListener != null )
			Player.instance()
				.unSubscribeServiceEvents();
	}

	private void init() {

		final Intent intent = this.getIntent();
		// The current result extra is required, and without it the cast result is null and
		// getRecord throws. The best result may be absent, which means a first finish.
		this.currentRecord = ((RecordWrapper) intent
				.getParcelableExtra(RecordWrapper.CURRENT_RESULT)).getRecord();

		final RecordWrapper bestResult = intent
				.getParcelableExtra(RecordWrapper.BEST_RESULT);

		this.bestRecord = bestResult != null ? bestResult.getRecord() : null;

		this.gameMode = this.currentRecord.getGameMode();
	}

	private void activateProgressBar(boolean activate) {

		if (activate)
			this.networkTaskIndicator.setVisibility(View.VISIBLE);
		else
			this.networkTaskIndicator.setVisibility(View.GONE);
	}

	private void printPublishStatus(int textColor, String message) {

		// textColor is a color resource id, resolved here; through the handler it travels in
		// msg.arg1.
		this.statusMessage.setTextColor(getResources().getColor(textColor));
		this.statusMessage.setText(message);
		// Hiding the button once a status is shown limits this screen to one publish.
		this.publishButton.setVisibility(View.GONE);
	}

	private void initWindowComponents() {

		// Current player caption
		final TextView currentPlayerLabel = findViewById(R.id.finish_frame_current_player_label);
		
		// An empty login is shown in gray as "Unknown".
		final int labelColor = this.currentRecord.getLogin().isEmpty() 
			? R.color.color_gray: R.color.theme_fg2;
		
		currentPlayerLabel.setTextColor(getResources().getColor(labelColor));

		final String playerName = (this.currentRecord.getLogin().isEmpty()
			? "Unknown" : this.currentRecord.getLogin());

		currentPlayerLabel.setText(getApplicationContext().getString(
				R.string.finish_frame_current_player_caption, playerName));

		// Time result captions
		final TextView mainMessageField = findViewById(R.id.finish_frame_main_message_field);
		final TextView timeResultField = findViewById(R.id.finish_frame_time_result_field);
		final TextView secondaryMessageField = findViewById(R.id.finish_frame_secondary_message_field);

		// Only SINGLE has a case in either switch; other modes leave the message fields as the
		// layout defines them.
		if (this.bestRecord == null)
			switch (this.gameMode) {
			case SINGLE:
				mainMessageField.setText(R.string.finish_frame_first_time_finish_time);
				timeResultField.setTextColor(getResources().getColor( R.color.color_success ));
				secondaryMessageField.setVisibility(View.GONE);
				break;
			}
		else
			switch (this.gameMode) {
			case SINGLE:
				if (this.currentRecord.betterThan(this.bestRecord)) {

					mainMessageField.setText(R.string.finish_frame_got_better_time);
					timeResultField.setTextColor(getResources().getColor( R.color.color_success ));

					// Worked example: best 65.5 s and current 63.25 s give composeTime(2.25), so
					// the text reads "2.250 seconds".
					String compareTime = this.composeTime(this.bestRecord.getTime()
							- this.currentRecord.getTime());

					secondaryMessageField.setText(getApplicationContext()
							.getString(R.string.finish_frame_compare_better_time, compareTime) );

				} else {

					mainMessageField.setText(R.string.finish_frame_got_worse_time);
					timeResultField.setTextColor(getResources().getColor( R.color.color_failure ));

					String compareTime = this.composeTime(this.currentRecord.getTime()
							- this.bestRecord.getTime());

					secondaryMessageField.setText(getApplicationContext().getString(
							R.string.finish_frame_compare_worse_time, compareTime));
				}
				break;
			}

		// The current time is always shown, whatever the mode or comparison.
		timeResultField.setText(this.composeTime(this.currentRecord.getTime()));

		// Return button
		Button returnButton = findViewById(R.id.finish_frame_return_button);
		returnButton.setOnClickListener(v -> {

			// The two buttons differ only in result code, which the caller uses to tell return
			// from restart.
			setResult(RESULT_CANCELED, new Intent());
			finish();
		});

		// Restart button
		Button restartButton = findViewById(R.id.finish_frame_restart_button);
		restartButton.setOnClickListener(v -> {

			setResult(RESULT_OK, new Intent());
			finish();
		});

		// Publish button
		this.publishButton = findViewById(R.id.finish_frame_publish_button);
		this.statusMessage = findViewById(R.id.finish_frame_publish_status_field);

		this.networkTaskIndicator = findViewById(R.id.finish_frame_progress_indicator);
		// Hidden until a publish starts; the handler toggles it afterwards.
		this.networkTaskIndicator.setVisibility(View.GONE);

		// Enable online score service only for enhanced results!
		if (this.bestRecord == null
			|| this.currentRecord.betterThan(this.bestRecord)) {
			
			// Publishing is wired only for a first result or one that beats the stored best;
			// otherwise both the button and status are hidden below.
			this.publishButton.setOnClickListener(v -> {

				// Activate Progress-bar
				requestHandler.sendEmptyMessage(HANDLER_PROGRESS_BAR_ACTIVATE);

				// Call web-service:
				try{
					
					Player.instance().publishScore( currentRecord, 

						onServiceEventListener = new OnServiceEventAdapter(){

							@Override
							public void onRecordPublish(RecordPublishStatus status) {
								
								// UI work is never done here; the color id goes in arg1 and the
								// server message in obj of a handler message.
								final int textColor = status.getSuccess() ? R.color.color_success : R.color.color_failure;
								final Message printStatusMessage = requestHandler.obtainMessage(HANDLER_PUBLISH_STATUS_PRINT, 
									textColor, 0, status.getMessage());
								
								requestHandler.sendMessage( printStatusMessage );
								
								// Deactivate Progress-bar
								requestHandler.sendEmptyMessage(HANDLER_PROGRESS_BAR_DEACTIVATE);
								
								// Prevent possible memory leak -> unused listener
								onServiceEventListener = null;
							}
						});
						
				}catch( PlayerNotAuthorizedException e ){
					
					// The exception is thrown synchronously in the click, so views are updated
					// directly here without the handler.
					statusMessage.setTextColor(getResources()
						.getColor(R.color.color_failure));
					
					statusMessage.setText(R.string.finish_frame_publish_status_unauthorized);

					// Deactivate Progress-bar
					requestHandler.sendEmptyMessage(HANDLER_PROGRESS_BAR_DEACTIVATE);

					// Hide publish button
					publishButton.setVisibility(View.GONE);
					
					// Prevent possible memory leak -> unused listener
					onServiceEventListener = null;
				}
			});

		} else {
			this.publishButton.setVisibility(View.GONE);
			this.statusMessage.setVisibility(View.GONE);
		}
	}

	// /////////////////// Helper methods //////////////////////

	private String composeTime(float time) {

		// Minutes come from truncating division and the rest stays in seconds. For example, 125.5
		// gives 2 and 5.5, so the text reads "2 minutes and 5.500 seconds", while 59.9 gives
		// "59.900 seconds". Locale.US keeps the decimal point fixed.
		int minutes = (int) (time / 60f);
		float seconds = time - 60f * minutes;

		return (minutes == 0 ? String.format(Locale.US, "%.3f seconds", seconds) : 
			String.format(Locale.US, "%d minutes and %.3f seconds", minutes, seconds));
	}

	// /////////////////// ASYNC web-request handler //////////////////////

	private static class WebRequestHandler extends Handler {

		/**
		 * A weak reference keeps a queued message from holding a finished activity in memory.
		 */
		private WeakReference<Activity> frame;

		WebRequestHandler(Activity frame) {
			this.frame = new WeakReference<>(frame);
		}

		@Override
		public void handleMessage(Message msg) {

			// The cast holds because this handler is only constructed with a GameFinishFrame in
			// this class.
			final GameFinishFrame frame = (GameFinishFrame) this.frame.get();
			// Messages for a collected frame are dropped.
			if (frame == null) return;

			switch (msg.what) {

			case HANDLER_PROGRESS_BAR_ACTIVATE:
				frame.activateProgressBar(true);
				break;

			case HANDLER_PROGRESS_BAR_DEACTIVATE:
				frame.activateProgressBar(false);
				break;

			case HANDLER_PUBLISH_STATUS_PRINT:
				// arg1 carries the color resource id and obj the status text set in
				// onRecordPublish.
				frame.printPublishStatus(msg.arg1, msg.obj.toString());
				break;
			}
		}
	}
}

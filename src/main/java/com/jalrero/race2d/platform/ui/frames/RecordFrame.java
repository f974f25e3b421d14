/*
 * Lists the player's local records and lets the player publish them or refresh them from the web
 * service. init builds the handler and fills contentBlock with one RecordItemBlock per record,
 * ordered by a text description. The refresh button and each row's publish button start a request
 * through Player with a one-shot listener stored in onServiceEventListener. That listener posts
 * message codes to the static requestHandler, which calls back into the frame for view changes. An
 * unauthorized player is detected at once through PlayerNotAuthorizedException and reported
 * directly in the status label.
 */
package com.jalrero.race2d.platform.ui.frames;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrero.race2d.R;
import com.jalrero.race2d.core.player.OnServiceEventAdapter;
import com.jalrero.race2d.core.player.OnServiceEventListener;
import com.jalrero.race2d.core.player.Player;
import com.jalrero.race2d.core.player.PlayerNotAuthorizedException;
import com.jalrero.race2d.core.player.Record;
import com.jalrero.race2d.core.player.RecordPublishStatus;
import com.jalrero.race2d.core.player.ServiceErrorCodes;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Window frame that is designed to list the records of players and perform the publication of records on the web service.
 *
 */
public class RecordFrame extends Activity {

  private static final int HANDLER_PROGRESS_BAR_ACTIVATE = 1;
  private static final int HANDLER_PROGRESS_BAR_DEACTIVATE = 2;
  private static final int HANDLER_SYNCHRONIZE_RECORDS = 3;
  private static final int HANDLER_HIDE_PUBLISH_BUTTON = 4;
  private static final int HANDLER_PRINT_STATUS_MESSAGE = 5;

  /**
   * Static, reassigned in init and package-visible, so the refresh callbacks and every row's
   * publish callbacks post here and view updates run on the thread that built it.
   */
  static Handler requestHandler;

  private ProgressBar networkTaskIndicator;
  private TextView statusMessage;
  private LinearLayout contentBlock;

  /**
   * Holds the one request in flight; starting another request overwrites it and each callback
   * clears it, so onDestroy unsubscribes only while a reply is pending.
   */
  OnServiceEventListener onServiceEventListener;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.record_frame);
    initWindowComponents();
    init();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (onServiceEventListener != null) {
      Player.instance().unSubscribeServiceEvents();
    }
  }

  private void init() {
    requestHandler = new WebRequestHandler(this);
    updateRecordList();
  }

  /**
   * Shows the progress bar before calling the service; the reply arrives later through
   * onRecordsRetrieve, whose error code reaches the one-argument overload through the handler.
   */
  private void synchronizeRecords() {
    requestHandler.sendEmptyMessage(HANDLER_PROGRESS_BAR_ACTIVATE);
    try {
      onServiceEventListener = new OnServiceEventAdapter() {
        @Override
        public void onRecordsRetrieve(final ServiceErrorCodes errorCode) {
          requestHandler.sendMessage(requestHandler.obtainMessage(HANDLER_SYNCHRONIZE_RECORDS, 0, 0, errorCode));
          requestHandler.sendEmptyMessage(HANDLER_PROGRESS_BAR_DEACTIVATE);
          onServiceEventListener = null;
        }
      };
      Player.instance().requestRemoteRecords(onServiceEventListener);
    } catch (PlayerNotAuthorizedException e) {
      statusMessage.setVisibility(View.VISIBLE);
      statusMessage.setText(R.string.records_retrieve_status_unauthorized);
      requestHandler.sendEmptyMessage(HANDLER_PROGRESS_BAR_DEACTIVATE);
      onServiceEventListener = null;
    }
  }

  private void synchronizeRecords(final ServiceErrorCodes errorCode) {
    // EMPTY is treated as success: Player merges the remote records, and the list is rebuilt only
    // if that merge returns true. Any other code leaves the list unchanged and shows the code's
    // message.
    if (errorCode == ServiceErrorCodes.EMPTY) {
      if (Player.instance().synchronizeRecords()) {
        updateRecordList();
      }
      statusMessage.setVisibility(View.GONE);
    } else {
      statusMessage.setVisibility(View.VISIBLE);
      statusMessage.setText(errorCode.getMessage());
    }
  }

  private void updateRecordList() {
    // Margins are 6 times scaledDensity, truncated: a density of 1.5 gives 9 px and 2.0 gives 12
    // px on the left, right and top. Old rows are removed first so repeated calls do not stack
    // duplicates.
    final float scale = getResources().getDisplayMetrics().scaledDensity;
    contentBlock.removeAllViews();
    for (Map.Entry<String, Record> entry : getSortedRecords().entrySet()) {
      RecordItemBlock recordItemBlock = new RecordItemBlock(this, entry.getKey(), entry.getValue());
      final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      final int m = (int)(6 * scale);
      params.leftMargin = m;
      params.rightMargin = m;
      params.topMargin = m;
      contentBlock.addView(recordItemBlock, params);
    }
  }

  /**
   * A TreeMap keyed by "Level: Brand Model (Mode)" sorts the rows alphabetically by that text; of
   * two records with the same description, only the later one in the list is kept.
   */
  private Map<String, Record> getSortedRecords() {
    List<Record> records = Player.instance().getLocalScores();
    Map<String, Record> result = new TreeMap<>();
    for (Record record : records) {
      final String description = String.format("%s: %s %s (%s)", 
          record.getLevel().getTitle(),
          record.getBrand().getName(), 
          record.getModel(), 
          record.getGameMode().getName());
      result.put(description, record);
    }
    return result;
  }

  private void activateProgressBar(final boolean activate) {
    if (activate) {
      networkTaskIndicator.setVisibility(View.VISIBLE);
    } else {
      networkTaskIndicator.setVisibility(View.GONE);
    }
  }

  private void printStatusMessage(final String message) {
    statusMessage.setVisibility(View.VISIBLE);
    statusMessage.setText(message);
  }

  private void initWindowComponents() {
    final String player = Player.instance().getLogin();
    final TextView currentPlayer = findViewById(R.id.records_current_player_label);
    // With no login the caption reads "Unknown" in gray; otherwise the login is shown in the theme
    // color.
    final int textColorId = player.isEmpty() ? R.color.color_gray : R.color.theme_fg2;
    currentPlayer.setTextColor(getResources().getColor(textColorId));
    currentPlayer.setText(getApplicationContext().getString(
        R.string.finish_frame_current_player_caption, player.isEmpty() ? "Unknown" : player));

    final ImageButton returnButton = findViewById(R.id.records_return_button);
    returnButton.setOnClickListener(v -> finish());

    final ImageButton refreshButton = findViewById(R.id.records_refresh_button);
    refreshButton.setOnClickListener(v -> synchronizeRecords());

    statusMessage = findViewById(R.id.records_retrieve_status_label);
    statusMessage.setVisibility(View.GONE);
    networkTaskIndicator = findViewById(R.id.records_progress_indicator);
    networkTaskIndicator.setVisibility(View.GONE);

    contentBlock = findViewById(R.id.records_content_block);
  }

  private static class WebRequestHandler extends Handler {

    private WeakReference<Activity> frame;

    WebRequestHandler(final Activity frame) {
      this.frame = new WeakReference<>(frame);
    }
    
    @Override
    public void handleMessage(final Message message) {
      RecordFrame frame = (RecordFrame)this.frame.get();
      // Messages for a collected frame are dropped.
      if (frame == null) return;
      switch (message.what) {
        case HANDLER_PROGRESS_BAR_ACTIVATE:
          frame.activateProgressBar(true);
          break;
        case HANDLER_PROGRESS_BAR_DEACTIVATE:
          frame.activateProgressBar(false);
          break;
        case HANDLER_SYNCHRONIZE_RECORDS:
          frame.synchronizeRecords((ServiceErrorCodes)message.obj);
          break;
        case HANDLER_HIDE_PUBLISH_BUTTON:
          // obj is the publish button of the row whose record was accepted; hiding it and the
          // status label marks that record as published.
          Button button = (Button)message.obj;
          button.setVisibility(View.GONE);
          frame.statusMessage.setVisibility(View.GONE);
          break;
        case HANDLER_PRINT_STATUS_MESSAGE:
          frame.printStatusMessage((String)message.obj);
          break;
      }
    }
  }

  /**
   * Inner class so each row can reach the frame's layout inflater, status label, handler and
   * listener field.
   */
  class RecordItemBlock extends LinearLayout {

    private Record record;

    public RecordItemBlock(final Context context, final String description, final Record record) {
      super(context);
      this.record = record;
      init(description);
    }

    private void init(final String description) {
      // Inflated with attachToRoot false, then added with match-parent width so the row fills its
      // block.
      View container = getLayoutInflater().inflate(R.layout.record_preview_block, this, false);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      addView(container, params);

      TextView descriptionLabel = container.findViewById(R.id.record_description_label);
      descriptionLabel.setText(description);
      TextView timeLabel = container.findViewById(R.id.record_time_label);
      timeLabel.setText(composeTime(record.getTime()));

      Button button = container.findViewById(R.id.record_publish_button);
      // Only records whose origin equals Record.LOCAL get a working publish button; for all others
      // it is hidden.
      if (record.getOrigin().equals(Record.LOCAL)) {
        button.setOnClickListener(v -> {
          requestHandler.sendEmptyMessage(HANDLER_PROGRESS_BAR_ACTIVATE);
          try
          {
            onServiceEventListener = new OnServiceEventAdapter() {
              @Override
              public void onRecordPublish(final RecordPublishStatus status) {
                // A successful publish hides this row's button; a failure shows the service's
                // message in the status label. Either way the progress bar is turned off
                // afterwards.
                if (status.getSuccess()) {
                  requestHandler.sendMessage(requestHandler.obtainMessage(HANDLER_HIDE_PUBLISH_BUTTON, 0, 0, button));
                } else {
                  requestHandler.sendMessage(requestHandler.obtainMessage(HANDLER_PRINT_STATUS_MESSAGE, 0, 0, status.getMessage()));
                }
                requestHandler.sendEmptyMessage(HANDLER_PROGRESS_BAR_DEACTIVATE);
                onServiceEventListener = null;
              }
            };
            Player.instance().publishScore(record, onServiceEventListener);
          } catch (PlayerNotAuthorizedException e) {
            statusMessage.setVisibility(View.VISIBLE);
            statusMessage.setText(R.string.finish_frame_publish_status_unauthorized);
            requestHandler.sendEmptyMessage(HANDLER_PROGRESS_BAR_DEACTIVATE);
            onServiceEventListener = null;
          }
        });
      } else {
        button.setVisibility(View.GONE);
      }
    }

    /**
     * Splits the seconds into whole minutes and a remainder, printed with three decimals in the US
     * locale so the separator is always a dot. For example, 75.5 gives "1 m, 15.500 s" and 42.25
     * gives "42.250 s".
     */
    private String composeTime(float time) {
      final int minutes = (int) (time / 60f);
      final float seconds = time - minutes * 60f;
      return minutes == 0 ?
          String.format(Locale.US, "%.3f s", seconds) :
            String.format(Locale.US, "%d m, %.3f s", minutes, seconds);
    }

  }

}

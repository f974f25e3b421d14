/*
 * Lets the player sign in to and out of the web service account, and shows the current nickname
 * and city. onCreate binds the views and listeners before init builds the message handler, fills
 * the labels and shows the login block only when the player is not authorized. Logging in checks
 * the two fields, then hands a one-shot listener to Player.auth. The listener never touches views;
 * it posts message codes to the static handler, which runs the matching frame method on the thread
 * that created it. On destroy, a pending listener is unsubscribed and the authorization state is
 * written to shared preferences.
 */
package com.jalrero.race2d.platform.ui.frames;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrero.race2d.MainFrame;
import com.jalrero.race2d.R;
import com.jalrero.race2d.core.player.OnServiceEventAdapter;
import com.jalrero.race2d.core.player.OnServiceEventListener;
import com.jalrero.race2d.core.player.Player;
import com.jalrero.race2d.core.player.ServiceErrorCodes;

import java.lang.ref.WeakReference;

/**
 * Window frame that is designed to manage web service player account.
 *
 */
public class PlayerAccountFrame extends Activity {

  /**
   * Message codes read by the switch in WebRequestHandler; each must stay distinct, and
   * HANDLER_MSG_TOAST and HANDLER_MSG_PRINT expect their text in the message's obj.
   */
  private static final int HANDLER_PROGRESS_BAR_ACTIVATE = 1;
  private static final int HANDLER_PROGRESS_BAR_DEACTIVATE = 2;
  private static final int HANDLER_MSG_TOAST = 3;
  private static final int HANDLER_MSG_PRINT = 4;
  private static final int HANDLER_HIDE_AUTH_BLOCK = 5;
  private static final int HANDLER_UPDATE_PLAYER_WILDCARD = 6;

  /**
   * Static so the anonymous service listeners can post to it; init replaces it each time a frame
   * is created, and it is built on the creating thread, so its messages run there.
   */
  private static Handler requestHandler;

  private ProgressBar networkTaskIndicator;
  private TextView statusMessage;
  private LinearLayout authorizationBlock;
  private EditText loginEdit;
  private EditText passwordEdit;
  private TextView playerNickLabel;
  private TextView playerCityLabel;
  private LinearLayout authorizationInfoBlock;
  private Button authorizationInfoButton;
  private ImageButton doLogoutButton;

  /**
   * Listener of the request in flight; it nulls itself after either callback, so a non-null value
   * in onDestroy means a reply is still pending.
   */
  private OnServiceEventListener onServiceEventListener;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.player_account_frame);
    initWindowComponents();
    init();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unsubscribes only while a request is pending, since a finished listener has already cleared
    // the field.
    if (onServiceEventListener != null) {
      Player.instance().unSubscribeServiceEvents();
    }

    SharedPreferences preferences = getSharedPreferences(MainFrame.RACE_2D_NETWORK_SETTINGS, MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    // For an authorized player the login, password and city are stored; otherwise the flag is
    // false and all three keys are overwritten with empty strings so earlier values do not linger.
    // apply writes asynchronously.
    if (Player.instance().isAuthorized()) {
      editor.putBoolean(MainFrame.RACE_2D_NETWORK_IS_AUTHORIZED, true);
      editor.putString(MainFrame.RACE_2D_NETWORK_LOGIN, Player.instance().getCredentials().getLogin());
      editor.putString(MainFrame.RACE_2D_NETWORK_PASSWORD, Player.instance().getCredentials().getPassword());
      editor.putString(MainFrame.RACE_2D_NETWORK_ACCOUNT_CITY, Player.instance().getCity());
    } else {
      editor.putBoolean(MainFrame.RACE_2D_NETWORK_IS_AUTHORIZED, false);
      editor.putString(MainFrame.RACE_2D_NETWORK_LOGIN, "");
      editor.putString(MainFrame.RACE_2D_NETWORK_PASSWORD, "");
      editor.putString(MainFrame.RACE_2D_NETWORK_ACCOUNT_CITY, "");
    }
    editor.apply();
  }

  /**
   * The handler must exist before any click can reach authenticateUser, which posts to it first.
   */
  private void init() {
    requestHandler = new WebRequestHandler(this);
    updatePlayerWildCard();
    activateAuthBlock(!Player.instance().isAuthorized());
  }

  private void activateProgressBar(final boolean activate) {
    if (activate) {
      networkTaskIndicator.setVisibility(View.VISIBLE);
    } else {
      networkTaskIndicator.setVisibility(View.GONE);
    }
  }

  /**
   * Hiding the block also puts the prompt strings back into both fields, so the focus listeners
   * treat them as placeholders again at the next login.
   */
  private void activateAuthBlock(final boolean activate) {
    if (activate) {
      authorizationBlock.setEnabled(true);
      authorizationBlock.setVisibility(View.VISIBLE);
    } else {
      authorizationBlock.setEnabled(false);
      authorizationBlock.setVisibility(View.GONE);

      loginEdit.setText(R.string.player_account_login_edit_prompt);
      passwordEdit.setText(R.string.player_account_password_edit_prompt);
    }
  }

  /**
   * Both values are trimmed, so a field holding only spaces counts as empty and stops the request
   * with a toast before anything is sent.
   */
  private void authenticateUser() {
    String login = loginEdit.getText().toString().trim();
    if (login.isEmpty()) {
      toastMessage("Enter user login");
      return;
    }
    String password = passwordEdit.getText().toString().trim();
    if (password.isEmpty()) {
      toastMessage("Enter user password");
      return;
    }
    requestHandler.sendEmptyMessage(HANDLER_PROGRESS_BAR_ACTIVATE);

    // Each callback queues its work in order: the labels refresh first, then the progress bar
    // hides, then either the login block is hidden or the refusal text is shown in the status
    // label.
    onServiceEventListener = new OnServiceEventAdapter() {
      @Override
      public void onUserApproved() {
        requestHandler.sendEmptyMessage(HANDLER_UPDATE_PLAYER_WILDCARD);
        requestHandler.sendEmptyMessage(HANDLER_PROGRESS_BAR_DEACTIVATE);
        requestHandler.sendEmptyMessage(HANDLER_HIDE_AUTH_BLOCK);
        onServiceEventListener = null;
      }
      @Override
      public void onUserRefused(final ServiceErrorCodes errorCode) {
        requestHandler.sendEmptyMessage(HANDLER_UPDATE_PLAYER_WILDCARD);
        requestHandler.sendEmptyMessage(HANDLER_PROGRESS_BAR_DEACTIVATE);
        requestHandler.sendMessage(requestHandler.obtainMessage(HANDLER_MSG_PRINT, 0, 0, errorCode.getMessage()));
        onServiceEventListener = null;
      }
    };
    Player.instance().auth(login, password, onServiceEventListener);
  }

  private void updatePlayerWildCard() {
    Player player = Player.instance();
    // An empty login shows "unknown" and a null city shows "not defined"; for example, a player
    // with login "" and no city gets both fallbacks.
    String login = player.getLogin().isEmpty() ? "unknown" : player.getLogin();
    String city = player.getCity() == null ? "not defined" : player.getCity();

    playerNickLabel.setText(login);
    playerCityLabel.setText(city);

    // The status label is cleared only for an authorized player, so a refusal message stays
    // visible until a later successful login.
    if (player.isAuthorized()) {
      statusMessage.setText("");
      doLogoutButton.setVisibility(View.VISIBLE);
    } else {
      doLogoutButton.setVisibility(View.GONE);
    }
  }

  /**
   * Logout runs directly on the click thread, so no handler messages are needed here.
   */
  private void logoutUser() {
    Player.instance().logout();
    activateAuthBlock(true);
    updatePlayerWildCard();
    doLogoutButton.setVisibility(View.GONE);
  }

  private void toastMessage(final String toastMessage) {
    Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();
  }

  private void printErrorMessage(final String message) {
    statusMessage.setText(message);
  }

  private void initWindowComponents() {
    final ImageButton quitButton = findViewById(R.id.player_account_return_button);
    quitButton.setOnClickListener(v -> finish());

    doLogoutButton = findViewById(R.id.player_account_do_logout_button);
    doLogoutButton.setOnClickListener(v -> logoutUser());

    networkTaskIndicator = findViewById(R.id.player_account_progress_indicator);
    networkTaskIndicator.setVisibility(View.GONE);

    authorizationBlock = findViewById(R.id.player_account_auth_block);
    authorizationInfoBlock = findViewById(R.id.player_account_authorization_info_block);
    authorizationInfoButton = findViewById(R.id.player_account_authorization_info_button);
    // The info button and the info block swap visibility: showing the block hides and disables the
    // button, and the hide button below reverses both.
    authorizationInfoButton.setOnClickListener(v -> {
      authorizationInfoBlock.setEnabled(true);
      authorizationInfoBlock.setVisibility(View.VISIBLE);
      v.setEnabled(false);
      v.setVisibility(View.GONE);
    });

    final ImageButton authorizationInfoHideButton = findViewById(R.id.player_account_authorization_info_hide_button);
    authorizationInfoHideButton.setOnClickListener(v -> {
      authorizationInfoBlock.setEnabled(false);
      authorizationInfoBlock.setVisibility(View.GONE);
      authorizationInfoButton.setEnabled(true);
      authorizationInfoButton.setVisibility(View.VISIBLE);
    });

    final TextView signUpLink = findViewById(R.id.player_account_website_sign_up_link);
    signUpLink.setOnClickListener(v -> {
      // Opens the sign-up page through ACTION_VIEW; when no installed app can handle it,
      // startActivity throws ActivityNotFoundException and a toast is shown instead.
      Uri uri = Uri.parse("http://www.gamestudio.example/index.php?lang=en&page=control_panel/sign_up");
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      try {
        startActivity(intent);
      } catch (ActivityNotFoundException e) {
        toastMessage("Appropriate activity not found!");
      }
    });

    loginEdit = findViewById(R.id.player_account_login_edit);
    loginEdit.setText(R.string.player_account_login_edit_prompt);
    // The prompt text acts as a placeholder. Gaining focus while the trimmed text equals the
    // prompt (case ignored) empties the field, and losing focus with blank text puts the prompt
    // back. For example, focusing a field that shows the prompt clears it, and leaving it holding
    // "  " restores the prompt.
    loginEdit.setOnFocusChangeListener((v, hasFocus) -> {
      EditText edit = (EditText)v;
      final String value = edit.getText().toString();
      if (hasFocus && value.trim().equalsIgnoreCase(getApplicationContext().getString(R.string.player_account_login_edit_prompt))) {
        edit.setText("");
      } else if (!hasFocus && value.trim().isEmpty()) {
        edit.setText(R.string.player_account_login_edit_prompt);
      }
    });

    passwordEdit = findViewById(R.id.player_account_password_edit);
    passwordEdit.setText(R.string.player_account_password_edit_prompt);
    // Same placeholder handling as the login field, using the password prompt string.
    passwordEdit.setOnFocusChangeListener((v, hasFocus) -> {
      EditText edit = (EditText)v;
      String value = edit.getText().toString();
      if (hasFocus && value.trim().equalsIgnoreCase(getApplicationContext().getString(R.string.player_account_password_edit_prompt))) {
        edit.setText("");
      } else if (!hasFocus && value.trim().isEmpty()) {
        edit.setText(R.string.player_account_password_edit_prompt);
      }
    });

    final Button loginButton = findViewById(R.id.player_account_do_login_button);
    loginButton.setOnClickListener(v -> authenticateUser());

    statusMessage = findViewById(R.id.player_account_status_message_label);
    playerNickLabel = findViewById(R.id.player_account_nickname_value_label);
    playerCityLabel = findViewById(R.id.player_account_city_value_label);
  }

  private static class WebRequestHandler extends Handler {

    /**
     * Weak reference, so queued messages do not keep a finished frame alive.
     */
    private WeakReference<Activity> frame;

    WebRequestHandler(final Activity frame) {
      this.frame = new WeakReference<>(frame);
    }

    @Override
    public void handleMessage(final Message message) {
      // The cast holds because init only ever passes this frame to the constructor.
      PlayerAccountFrame frame = (PlayerAccountFrame)this.frame.get();
      // Messages for a collected frame are dropped.
      if (frame == null) return;
      switch (message.what) {
        case HANDLER_PROGRESS_BAR_ACTIVATE:
          frame.activateProgressBar(true);
          break;
        case HANDLER_PROGRESS_BAR_DEACTIVATE:
          frame.activateProgressBar(false);
          break;
        case HANDLER_MSG_TOAST:
          Toast.makeText(frame, message.obj.toString(), Toast.LENGTH_LONG).show();
          break;
        case HANDLER_MSG_PRINT:
          frame.printErrorMessage(message.obj.toString());
          break;
        case HANDLER_HIDE_AUTH_BLOCK:
          frame.activateAuthBlock(false);
          break;
        case HANDLER_UPDATE_PLAYER_WILDCARD:
          frame.updatePlayerWildCard();
          break;
      }
    }
  }

}

/*
 * Shows the purchasable upgrade items and lets the user buy them through BillingManager. onCreate
 * builds the window, creates the static message handler, acts on the launching intent (show the
 * list, or show it and start a purchase), and then registers a billing listener. Product lists are
 * rebuilt from BillingManager data into one BillingItemDataBlock per item. The connection state
 * read from BillingManager decides whether each item's purchase button is offered and how the
 * status label and progress bar look. Product updates from the listener reach the list only
 * through eventHandler, which holds the frame weakly.
 */
package com.jalrero.race2d.platform.ui.frames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrero.race2d.R;
import com.jalrero.race2d.platform.billing.BillingManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/*
 * Expanded version of the game.
 */
public class GameUpgradeFrame extends Activity
{
	/**
	 * Intent extra keys: BILLING_ACTION holds BILLING_ACTION_VIEW or BILLING_ACTION_PURCHASE, and
	 * BILLING_TARGET holds the product name passed to the purchase flow.
	 */
	public static final String BILLING_ACTION = "billing_action";
	public static final String BILLING_ACTION_PURCHASE = "billing_action_purchase";
	public static final String BILLING_ACTION_VIEW = "billing_action_view";
	public static final String BILLING_TARGET = "billing_target";

	/**
	 * Message.what value that marks obj as a product list for BillingServiceEventHandler.
	 */
	public static final int BILLING_EVENT_UPDATE_PRODUCT_LIST = 1;

	// static state
	private static Handler eventHandler;

	// instance state
	private LinearLayout contentBlock;
	/**
	 * Hidden while the connection is successful, and shown with a colour and text while it is in
	 * progress or failed.
	 */
	private TextView gpServiceStatusLabel;
	/**
	 * Shared by the refresh, purchase and connection paths, so any of them can show or hide it.
	 */
	private ProgressBar taskIndicator;

	/*
	 * ACTIVITY METHODS
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_upgrade_frame);
		initializeWindowComponents();

		// Must exist before linkToBillingManager, because the listener posts through it. The field
		// is static, so each newly created frame replaces it.
		eventHandler = new BillingServiceEventHandler(this); // for network processes
		// Runs after initializeWindowComponents because it needs contentBlock and taskIndicator.
		processRequest(); // process initial program request
		// Runs last, so the label and progress bar end in the state updateGui derives from the
		// current connection.
		linkToBillingManager();
	}

	@Override
	protected void onDestroy()
	{
		// Detaches the listener set in linkToBillingManager before the item status is saved to
		// preferences.
		unlinkBillingManager();
		BillingManager.saveItemStatusToPreferences(this);
		super.onDestroy();
	}

	/*
	 * REQUEST PROCESSING METHODS
	 */

	private void processRequest()
	{
		Intent intent = this.getIntent();
		String action = intent.getStringExtra(BILLING_ACTION);

		// With no action extra, the list stays empty until a product update arrives or refresh is
		// pressed.
		if (action == null) return; // guard clause

		switch (action)
		{
			// update product list and work with gui
			case BILLING_ACTION_VIEW:
				updateProductListContent();
				break;

			// update product list and start purchase process for a target
			case BILLING_ACTION_PURCHASE:
				// Builds the item blocks before the purchase starts.
				updateProductListContent(); // preparation

				String purchaseTarget = intent.getStringExtra(BILLING_TARGET);

				// A purchase action without a target only shows the list.
				if (purchaseTarget != null)
				{
					initProductPurchaseFlow(purchaseTarget); // start purchase process
				}
				break;
		}
	}

	/*
	 * BILLING MANAGER INTERFACE REQUEST METHODS
	 */

	private void initProductPurchaseFlow(String name)
	{
		// The bar is hidden later by onNetworkProcessFinish, updateGui or updateProductListGui.
		activateProgressBar(true);
		BillingManager.startManagedProductPurchaseFlow(this, name);
	}

	/*
	 * PRODUCT LIST UPDATE METHODS
	 */

	private void updateProductListContent()
	{
		// Rebuilds from the details BillingManager already holds. No request is made here.
		updateProductListContent(BillingManager.getBillingItemDetails());
	}

	private void updateProductListContent(List<Map<String, String>> networkData)
	{
		// Margins are scaled so 6 stays visually constant; at density 2.0 each margin is 12 px.
		float density = getResources().getDisplayMetrics().scaledDensity; // pixels depend on density of screen

		// clear old content
		contentBlock.removeAllViews();

		// add new content
		for (Map<String, String> map : networkData)
		{
			View v = new BillingItemDataBlock(this, map);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The cast truncates: at density 1.33, 6 * 1.33 = 7.98 gives 7 px.
			params.leftMargin = (int) (6 * density);
			params.rightMargin = (int) (6 * density);
			params.topMargin = (int) (6 * density);

			contentBlock.addView(v, params);
		}

		// Newly created blocks have no button state until the connection state is applied here.
		updateProductListGui();
	}

	private void updateProductListGui()
	{
		boolean enableItemPurchase;
		// Read once, so every item in this pass uses the same connection state.
		boolean isServiceConnectionInProgress = BillingManager.isConnectionInProgress();
		boolean isServiceConnectionSuccessful = BillingManager.isConnectionSuccessful();
		BillingItemDataBlock child;

		// update items depending on the state of the connection to Google Play
		boolean networkUpdateFinishedSuccessfully = true;
		// The instanceof check skips any child that is not an item block.
		for (int i = 0, childCount = contentBlock.getChildCount(); i < childCount; i++)
		{
			View v = contentBlock.getChildAt(i);
			if (v instanceof BillingItemDataBlock)
			{
				enableItemPurchase = true;
				child = (BillingItemDataBlock) v;

				// Purchases are offered only when the connection has finished and succeeded.
				if (isServiceConnectionInProgress || !isServiceConnectionSuccessful)
				{
					enableItemPurchase = false;
				}
				child.enableItemPurchase(enableItemPurchase);

				// setting flag
				networkUpdateFinishedSuccessfully &= !child.hasError;
			}
		}

		// hide progress indicator
		if (networkUpdateFinishedSuccessfully)
		{
			// The bar is hidden only if no item carried a validation error. An empty list leaves
			// the flag true and also hides it, while any error leaves the bar as it was.
			activateProgressBar(false);
		}
	}

	/*
	 * GUI INITIALIZATION METHODS
	 */

	private void initializeWindowComponents()
	{
		findViewById(R.id.upgrade_panel_purchase_refresh_button).
				setOnClickListener(
						v ->
						{
							// Refreshes the status label, shows the bar, rebuilds the list from
							// cached details, and then asks for fresh status. The async result
							// comes back through onProductDataUpdate.
							updateGui();
							activateProgressBar(true);
							updateProductListContent();
							BillingManager.updatePurchaseStatusAsync();
						}
				);

		gpServiceStatusLabel = findViewById(R.id.upgrade_panel_google_server_state_info);
		// Stays hidden until updateGui finds a state that needs it.
		gpServiceStatusLabel.setEnabled(false);
		gpServiceStatusLabel.setVisibility(View.GONE);

		contentBlock = findViewById(R.id.upgrade_panel_content_block);

		taskIndicator = findViewById(R.id.upgrade_panel_progress_indicator);
		taskIndicator.setVisibility(View.GONE);

		findViewById(R.id.upgrade_panel_return_button).
				setOnClickListener(
						v -> finish()
				);
	}

	/*
	 * GUI UPDATING METHODS
	 */

	private void activateProgressBar(boolean flag)
	{
		if (flag)
		{
			taskIndicator.setVisibility(View.VISIBLE);
		}
		else
		{
			taskIndicator.setVisibility(View.GONE);
		}
	}

	/*
	 * BILLING SERVICE METHODS
	 */

	private void linkToBillingManager()
	{
		updateGui();
		BillingManager.setOnBillingEventListener(
				new BillingManager.BillingEventListener()
				{
					@Override
					public void onServiceConnection(boolean isConnected)
					{
						updateGui();
					}

					// message call
					@Override
					public void onProductDataUpdate(List<Map<String, String>> networkData)
					{
						// The list travels as Message.obj and is rebuilt in handleMessage rather
						// than in this callback.
						Message response = eventHandler.obtainMessage(BILLING_EVENT_UPDATE_PRODUCT_LIST, 0, 0, networkData);
						eventHandler.sendMessage(response);
					}

					@Override
					public void onNetworkProcessFinish()
					{
						// Ends the progress shown by initProductPurchaseFlow or by refresh.
						activateProgressBar(false);
					}
				}
		);
	}

	private void updateGui()
	{
		// Three states: in progress shows a themed label with the bar, success hides both, and
		// anything else shows the failure label without the bar.
		if (BillingManager.isConnectionInProgress())
		{
			gpServiceStatusLabel.setEnabled(true);
			gpServiceStatusLabel.setVisibility(View.VISIBLE);
			gpServiceStatusLabel.setTextColor(getResources().getColor(R.color.theme_fg2));
			gpServiceStatusLabel.setText(R.string.upgrade_frame_connection_in_progress);
			activateProgressBar(true);
		}
		else if (BillingManager.isConnectionSuccessful())
		{
			gpServiceStatusLabel.setEnabled(false);
			gpServiceStatusLabel.setVisibility(View.GONE);
			activateProgressBar(false);
		}
		else
		{
			gpServiceStatusLabel.setEnabled(true);
			gpServiceStatusLabel.setVisibility(View.VISIBLE);
			gpServiceStatusLabel.setTextColor(getResources().getColor(R.color.color_failure));
			gpServiceStatusLabel.setText(R.string.upgrade_frame_gp_state_unavailable);
			activateProgressBar(false);
		}
	}

	private void unlinkBillingManager()
	{
		BillingManager.removeOnBillingEventListener();
	}

	/*
	 * LOCAL CLASSES
	 */

	private static class BillingServiceEventHandler extends Handler
	{
		// instance state
		private WeakReference<GameUpgradeFrame> frame;

		BillingServiceEventHandler(GameUpgradeFrame frame)
		{
			// Holding the frame weakly lets a destroyed frame be collected while messages are
			// still queued.
			this.frame = new WeakReference<>(frame); // do not leak memory
		}

		@Override
		public void handleMessage(Message msg)
		{
			GameUpgradeFrame frame = this.frame.get();
			// Messages for a collected frame are dropped.
			if (frame == null) return; // frame is already collected
			switch (msg.what)
			{
				case BILLING_EVENT_UPDATE_PRODUCT_LIST:
					// obj must be the List<Map<String, String>> that onProductDataUpdate attached.
					// The cast is unchecked.
					frame.updateProductListContent((List<Map<String, String>>) msg.obj);
					break;
			}
		}
	}

	/**
	 * Non-static, so it can use the frame's getLayoutInflater and initProductPurchaseFlow.
	 */
	private class BillingItemDataBlock extends LinearLayout
	{
		/**
		 * Set only when the data has an item_validation_error key. Such an item never shows its
		 * purchase label.
		 */
		private boolean hasError; // true if there is an error in data
		private String skuId;
		private String itemStatus;

		TextView itemAvailableLabel;
		TextView itemPurchaseLabel;

		public BillingItemDataBlock(Context context, Map<String, String> data)
		{
			super(context);
			init(data);
		}

		// initialization
		private void init(Map<String, String> data)
		{
			// Inflates without attaching, then adds the view with match-parent width so the
			// template fills the block.
			View view = getLayoutInflater().inflate(R.layout.billing_item_data_block, this, false);
			addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			// This value is what a click on the purchase label passes to initProductPurchaseFlow.
			skuId = data.get("item_sku_name");

			// preparing item data in accordance with template
			TextView itemTitle = view.findViewById(R.id.billing_item_title);
			itemTitle.setText(data.get("item_title"));

			TextView itemPrice = view.findViewById(R.id.billing_item_price);
			itemPrice.setText(data.get("item_price"));

			TextView itemDescription = view.findViewById(R.id.billing_item_description);
			itemDescription.setText(data.get("item_description"));

			// add extra information if there is an error with the item
			if (data.containsKey("item_validation_error"))
			{
				// The key's presence alone marks the error, whatever its value.
				hasError = true; // setting error flag, so this item should be always disabled;
				TextView itemValidationError = view.findViewById(R.id.billing_item_validation_error);
				itemValidationError.setText(data.get("item_validation_error"));
			}

			itemAvailableLabel = view.findViewById(R.id.billing_item_available_info);
			itemPurchaseLabel = view.findViewById(R.id.billing_item_start_purchase);
			itemPurchaseLabel.setOnClickListener(
					btn -> initProductPurchaseFlow(skuId)
			);

			// Read by updateItemStatusGui and disableItemPurchase. Only "item_purchased" counts as
			// owned.
			itemStatus = data.get("item_status");
		}

		private void updateItemStatusGui()
		{
			// Owned items show the available label in place of the purchase label.
			if (itemStatus.equals("item_purchased"))
			{
				itemAvailableLabel.setEnabled(true);
				itemAvailableLabel.setVisibility(View.VISIBLE);
				itemPurchaseLabel.setEnabled(false);
				itemPurchaseLabel.setVisibility(View.GONE);
			}
			else
			{
				itemAvailableLabel.setEnabled(false);
				itemAvailableLabel.setVisibility(View.GONE);
				if (!hasError)
				{
					itemPurchaseLabel.setEnabled(true);
					itemPurchaseLabel.setVisibility(View.VISIBLE);
				}
				else
				{
					itemPurchaseLabel.setEnabled(false);
					itemPurchaseLabel.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Called from updateProductListGui with the connection-derived flag.
		 */
		public void enableItemPurchase(boolean enablePurchase)
		{
			if (enablePurchase)
			{
				updateItemStatusGui();
			}
			else
			{
				disableItemPurchase();
			}
		}

		/**
		 * Like updateItemStatusGui, except the purchase label is always hidden, so owned items
		 * still show as available.
		 */
		private void disableItemPurchase()
		{
			if (itemStatus.equals("item_purchased"))
			{
				itemAvailableLabel.setEnabled(true);
				itemAvailableLabel.setVisibility(View.VISIBLE);
			}
			else
			{
				itemAvailableLabel.setEnabled(false);
				itemAvailableLabel.setVisibility(View.GONE);
			}
			itemPurchaseLabel.setEnabled(false);
			itemPurchaseLabel.setVisibility(View.GONE);
		}
	}
}

package com.jalrero.race2d.core.game;

import com.jalrero.race2d.core.player.Record;

/**
 * The listener interface for receiving finish events. The class that is
 * interested in processing the finish event implements this interface, and the
 * object created with that class is registered with the game's
 * {@link Game#start(OnFinishListener)} method. When the finish event occurs
 * some actions can be performed relative to it.
 * 
 *
 */
@FunctionalInterface
public interface OnFinishListener {

	/**
	 * Some action can be performed relative to the finish event.
	 * 
	 * @param record
	 *            the finished record
	 * @param bestRecord
	 *            the previous local best, or null
	 */
	void finish(Record record, Record bestRecord);
}

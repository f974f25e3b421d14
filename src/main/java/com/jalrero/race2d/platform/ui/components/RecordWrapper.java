/*
 * Wraps a Record so it can travel between activities as an Intent extra, by flattening it into a
 * Parcel and rebuilding it on the receiving side. writeToParcel and the private Parcel constructor
 * must write and read the fields in exactly the same order, since a Parcel has no field names. The
 * level is carried only as its file name and restored through Session.contentManager(), while game
 * mode and brand are carried by name and resolved back with fromName.
 */
package com.jalrero.race2d.platform.ui.components;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrero.race2d.core.game.logic.GameMode;
import com.jalrero.race2d.core.level.Level;
import com.jalrero.race2d.core.player.Record;
import com.jalrero.race2d.core.session.Session;
import com.jalrero.race2d.core.vehicles.Brand;

public class RecordWrapper implements Parcelable {
	/**
	 * Intent extra keys under which GameFinishFrame reads the current and the best result.
	 */
	public static final String BEST_RESULT = "race_2d_best_result";
	public static final String CURRENT_RESULT = "race_2d_current_result";

	private Record record;

	public RecordWrapper(Record record) {
		this.record = record;
	}

	public Record getRecord() {
		return record;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(record.getOrigin());
		out.writeString(record.getLogin());
		out.writeString(record.getLevel().getFileName());
		out.writeFloat(record.getTime());
		out.writeString(record.getGameMode().getName());
		out.writeString(record.getBrand().getName());
		out.writeString(record.getModel());
		out.writeInt(record.getScore());
	}

	private RecordWrapper(Parcel in) {

		final String origin = in.readString();
		final String login = in.readString();
		final String fileName = in.readString();
		// Only the file name crosses the parcel, so the receiver gets a level instance looked up
		// by that id rather than the sender's object.
		final Level level = Session.contentManager()
			.getLevelEmptyInstanceFromId( fileName );

		final float time = in.readFloat();
		final GameMode gameMode = GameMode.fromName(in.readString());
		final Brand brand = Brand.fromName(in.readString());
		final String model = in.readString();
		final int score = in.readInt();
		
		// Score and login are not constructor arguments, so they are applied afterwards through
		// withScore and withLogin.
		this.record = new Record(origin, level, time, gameMode, brand, model)
			.withScore(score)
			.withLogin(login);

	}

	public static final Parcelable.Creator<RecordWrapper> CREATOR = new Parcelable.Creator<RecordWrapper>() {
		@Override
		public RecordWrapper createFromParcel(Parcel in) {
			return new RecordWrapper(in);
		}

		@Override
		public RecordWrapper[] newArray(int size) {
			return new RecordWrapper[size];
		}
	};
}

/*
 * Holds the player's touch type and background music and sound effect switches, and saves or
 * restores them as keyed values through the DataSerializable read and write pair; the field
 * defaults apply until read replaces them.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.DataReader;
import jp.obverel.DataSerializable;
import jp.obverel.DataWriter;

public class GameSettings2 implements DataSerializable {
	private int version = 1002;
	private int touchType = 1;
	private boolean bgmOn = true;
	private boolean seOn = true;

	public void setTouchType(int type) {
		this.touchType = type;
	}

	@Override
	public void read(DataReader reader) {
		// Keys are read in the same order write emits them, and version is taken from the data, so
		// the default 1002 only survives in objects that were never read.
		this.version = reader.readIntKey("version");
		this.bgmOn = reader.readBoolean("isBgmOn");
		this.seOn = reader.readBoolean("isSeOn");
		this.touchType = reader.readIntKey("touchType");
	}

	@Override
	public void write(DataWriter writer) {
		writer.writeIntKey("version", this.version);
		writer.writeBoolKey("isBgmOn", this.bgmOn);
		writer.writeBoolKey("isSeOn", this.seOn);
		writer.writeIntKey("touchType", this.touchType);
	}

	public void setBgmOn(boolean bgmOn) {
		this.bgmOn = bgmOn;
	}

	public boolean isBgmOn() {
		return this.bgmOn;
	}

	public void setSeOn(boolean seOn) {
		this.seOn = seOn;
	}

	public boolean isSeOn() {
		return this.seOn;
	}

	public int getTouchType() {
		return this.touchType;
	}
}

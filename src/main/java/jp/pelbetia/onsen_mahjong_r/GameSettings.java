package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.DataReader;
import jp.obverel.DataSerializable;
import jp.obverel.DataWriter;

public class GameSettings extends GameRules implements DataSerializable
{
	public GameSettings()
	{
		this.reset();
	}



	/**
	 * Defaults are set through setters, while read() writes the fields directly.
	 */
	public void reset()
	{
        this.setGameLength(1);
        this.setPointPair(8);
        this.setRoundCount(0);
        this.setBattleType(0);
        this.setStepCount(1);
        this.setTurnCount(1);
        this.setAutoPlay(0);
        this.setSeatIndex(0);
        this.setBonusEnabled(0);
	}



	/**
	 * Field-to-key pairs must match write() exactly, e.g. pointPreset is stored under "level".
	 */
	@Override
	public void read(DataReader reader)
	{
		this.tonpu = reader.readIntKey("tonpu");
		this.kaisiTen = reader.readIntKey("kaisi_ten");
		this.kaesiTen = reader.readIntKey("kaesi_ten");
		this.uma = reader.readIntKey("uma");
		this.dokasen = reader.readIntKey("dokasen");
		this.wareme = reader.readIntKey("wareme");
		this.kuitan = reader.readIntKey("kuitan");
		this.aka = reader.readIntKey("aka");
		this.yakitori = reader.readIntKey("yakitori");
		this.yame = reader.readIntKey("yame");
		this.isTobi = reader.readBoolean("isTobi");
		this.is1kyoku = reader.readBoolean("is1kyoku");
		this.pointPreset = reader.readIntKey("level");
	}



	@Override
	public void write(DataWriter writer)
	{
		writer.writeIntKey("tonpu", this.tonpu);
		writer.writeIntKey("kaisi_ten", this.kaisiTen);
		writer.writeIntKey("kaesi_ten", this.kaesiTen);
		writer.writeIntKey("uma", this.uma);
		writer.writeIntKey("dokasen", this.dokasen);
		writer.writeIntKey("wareme", this.wareme);
		writer.writeIntKey("kuitan", this.kuitan);
		writer.writeIntKey("aka", this.aka);
		writer.writeIntKey("yakitori", this.yakitori);
		writer.writeIntKey("yame", this.yame);
		writer.writeBoolKey("isTobi", this.isTobi);
		writer.writeBoolKey("is1kyoku", this.is1kyoku);
		writer.writeIntKey("level", this.pointPreset);
	}
}

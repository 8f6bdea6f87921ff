/*
 * Game rules with default values and keyed persistence. The constructor calls reset, so a new
 * object already holds defaults before any read. reset goes through the GameRules setters, while
 * read and write move the inherited fields directly. read and write cover the same thirteen fields
 * under the same keys, eleven as ints and two as booleans.
 */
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



	public void reset()
	{
        // reset is public, so calling it on a loaded object also puts these nine rule settings
        // back to their defaults.
        this.setGameLength(1);
        this.setPointPair(8);
        this.setUmaLevel(0);
        this.setWaremeRule(0);
        this.setKuiTanyao(1);
        this.setAkaCount(1);
        this.setYakitori(0);
        this.setAgariYame(0);
        this.setBonusEnabled(0);
	}



	@Override
	public void read(DataReader reader)
	{
		// Every listed field is overwritten from its key; a new setting must be added here and in
		// write under the same key so it survives a save and load.
		this.kazeMode = reader.readIntKey("tonpu");
		this.startLevel = reader.readIntKey("kaisi_ten");
		this.endLevel = reader.readIntKey("kaesi_ten");
		this.umaLevel = reader.readIntKey("uma");
		this.dokaDouble = reader.readIntKey("dokasen");
		this.waremeMode = reader.readIntKey("wareme");
		this.kuiTanyao = reader.readIntKey("kuitan");
		this.akaCount = reader.readIntKey("aka");
		this.startRiichi = reader.readIntKey("yakitori");
		this.extraRoundRule = reader.readIntKey("yame");
		this.bonusEnabled = reader.readBoolean("isTobi");
		this.eastWindOnly = reader.readBoolean("is1kyoku");
		this.pointPreset = reader.readIntKey("level");
	}



	@Override
	public void write(DataWriter writer)
	{
		writer.writeIntKey("tonpu", this.kazeMode);
		writer.writeIntKey("kaisi_ten", this.startLevel);
		writer.writeIntKey("kaesi_ten", this.endLevel);
		writer.writeIntKey("uma", this.umaLevel);
		writer.writeIntKey("dokasen", this.dokaDouble);
		writer.writeIntKey("wareme", this.waremeMode);
		writer.writeIntKey("kuitan", this.kuiTanyao);
		writer.writeIntKey("aka", this.akaCount);
		writer.writeIntKey("yakitori", this.startRiichi);
		writer.writeIntKey("yame", this.extraRoundRule);
		writer.writeBoolKey("isTobi", this.bonusEnabled);
		writer.writeBoolKey("is1kyoku", this.eastWindOnly);
		writer.writeIntKey("level", this.pointPreset);
	}
}

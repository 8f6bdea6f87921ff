/*
 * Converts menu choice indexes into the rule fields inherited from Hand, and converts them back,
 * and supplies the menu text for each choice. Each setter turns an index into one or more
 * inherited fields. The matching getter rebuilds the index from those fields, so a value read from
 * a getter can be passed back to its setter. The bonus flag, the point preset and the two
 * character picks are held in this class's own fields instead.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.fendatia.core.Hand;

public class GameRules extends Hand
{
	/**
	 * Indexed as [group][choice], where the choice index is the same index the setters take. Group
	 * 0 has the three choices of setGameLength, group 1 has the ten point pairs in the order of
	 * setPointPair's cases 0 to 9, and group 3 has the four options of setWaremeRule.
	 */
	private static final String[][] choiceLabels = new String[][] {
		new String[] {
			"1局勝負",
			"東風戦",
			"半荘戦",},
		new String[] {
			"15000点 15000点返し",
			"15000点 20000点返し",
			"15000点 25000点返し",
			"15000点 30000点返し",
			"20000点 20000点返し",
			"20000点 25000点返し",
			"20000点 30000点返し",
			"25000点 25000点返し",
			"25000点 30000点返し",
			"30000点 30000点返し",},
		new String[] {
			"なし",
			"5-10",
			"10-20",
			"10-30",
			"20-30",},
		new String[] {
			"なし",
			"割れ目",
			"大割れ目",
			"導火線",},
		new String[] {
			"あり",
			"なし",},
		new String[] {
			"なし",
			"1枚",
			"2枚",
			"3枚",
			"4枚",},
		new String[] {
			"あり",
			"なし", },
		new String[] {
			"あり",
			"なし", },
		new String[] {
			"あり",
			"なし", }};
	
	public boolean bonusEnabled;
	public boolean eastWindOnly;
	public int pointPreset;
	private int playerChara;
	private int cpuChara;
	
	/**
	 * There is no bounds check, so an index outside the table throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getChoiceLabel(int groupIndex, int itemIndex)
	{
		return choiceLabels[groupIndex][itemIndex];
	}

	/**
	 * Game length is stored across two fields: 0 sets eastWindOnly with kazeMode 1, 1 clears
	 * eastWindOnly but keeps kazeMode 1, and 2 sets kazeMode 0. Any other value leaves both fields
	 * unchanged.
	 */
	public void setGameLength(int value)
	{
		switch (value)
		{
			case 0:
				eastWindOnly = true;
				kazeMode = 1;
				break;
			case 1:
				eastWindOnly  = false;
				kazeMode = 1;
				break;
			case 2:
				eastWindOnly  = false;
				kazeMode = 0;
				break;
		}
	}

	public int getGameLength()
	{
		int value;
		
		// Any pair of values not matched by the first two tests reads back as 2, including
		// eastWindOnly true with kazeMode 0.
		if (eastWindOnly&&kazeMode==1)
			value = 0;
		else if (!eastWindOnly&&kazeMode==1)
			value = 1;
		else
			value = 2;
		return value;
	}

	/**
	 * Each choice sets a start level and an end level, and endLevel is never above startLevel. For
	 * example, choice 5 gives startLevel 2 and endLevel 1. Values outside 0 to 9 change nothing.
	 */
	public void setPointPair(int value)
	{
		switch (value)
		{
		case 0:
				startLevel  = 3;
				endLevel = 3; break;
		case 1:
				startLevel  = 3;
				endLevel = 2; break;
		case 2:
				startLevel  = 3;
				endLevel = 1; break;
		case 3:
				startLevel  = 3;
				endLevel = 0; break;
		case 4:
				startLevel  = 2;
				endLevel = 2; break;
		case 5:
				startLevel  = 2;
				endLevel = 1; break;
		case 6:
				startLevel  = 2;
				endLevel = 0; break;
		case 7:
				startLevel  = 1;
				endLevel = 1; break;
		case 8:
				startLevel  = 1;
				endLevel = 0; break;
		case 9:
				startLevel  = 0;
				endLevel = 0; break;
		}
	}

	public int getPointPair()
	{
		int value;
		
		// Any level pair that setPointPair cannot produce falls through to 9.
		if (startLevel == 3&&endLevel == 3)
			value = 0;
		else if (startLevel == 3&&endLevel == 2)
			value = 1;
		else if (startLevel == 3&&endLevel == 1)
			value = 2;
		else if (startLevel == 3&&endLevel == 0)
			value = 3;
		else if (startLevel == 2&&endLevel == 2)
			value = 4;
		else if (startLevel == 2&&endLevel == 1)
			value = 5;
		else if (startLevel == 2&&endLevel == 0)
			value = 6;
		else if (startLevel == 1&&endLevel == 1)
			value = 7;
		else if (startLevel == 1&&endLevel == 0)
			value = 8;
		else
			value = 9;
		return value;
	}

	public void setUmaLevel(int value)
	{
		umaLevel = value;
	}

	public int getUmaLevel()
	{
		return umaLevel;
	}

	public void setKuiTanyao(int value)
	{
		kuiTanyao = value;
	}

	public int getKuiTanyao()
	{
		return kuiTanyao;
	}

	public void setAkaCount(int value)
	{
		akaCount = value;
	}

	public int getAkaCount()
	{
		return akaCount;
	}

	public void setWaremeRule(int value)
	{
		// Option 3 sets dokaDouble to 1 and waremeMode to 0. Options 0 to 2 clear dokaDouble and
		// copy the option number into waremeMode.
		switch (value)
		{
		case 0:
				dokaDouble = 0;
				waremeMode = 0; break;
		case 1:
				dokaDouble = 0;
				waremeMode = 1; break;
		case 2:
				dokaDouble = 0;
				waremeMode = 2; break;
		case 3:
				dokaDouble = 1;
				waremeMode = 0; break;
		}
	}

	public int getWaremeRule()
	{
		int value;
		
		// An unmatched pair, such as dokaDouble 1 with waremeMode 1, reads back as 2.
		if (dokaDouble == 0&&waremeMode == 0)
			value = 0;
		else if (dokaDouble == 0&&waremeMode == 1)
			value = 1;
		else if (dokaDouble == 1&&waremeMode == 0)
			value = 3;
		else
			value = 2;
		return value;
	}

	public void setYakitori(int value)
	{
		// Stored inverted: menu choice 0 ("あり") turns yakitori on, so startRiichi is 1.
		if (value == 0)
			startRiichi = 1;
		else
			startRiichi = 0;
	}

	public int getYakitori()
	{
		// This is the inverse of setYakitori: startRiichi 0 gives 1, and any other value gives 0.
		return (startRiichi == 0) ? 1 : 0;
	}
	// アガリ止めをセットする
	public void setAgariYame(int value)
	{
		extraRoundRule = value;
	}
	// アガリ止めを取得する
	public int getAgariYame()
	{
		return extraRoundRule;
	}

	public void setBonusEnabled(int value)
	{
		// Only 0 and 1 are handled; any other value leaves bonusEnabled as it was.
		switch (value) {
			case 0: bonusEnabled = true; break;
			case 1: bonusEnabled = false; break;
		}
	}

	public int getBonusEnabled()
	{
		// This uses the same inversion as the setter, so true reads back as 0.
		return (bonusEnabled) ?
			0 : 1;
	}

	public void setPointPreset(int value)
	{
		pointPreset = value;
	}

	public int getPointPreset()
	{
		return pointPreset;
	}

	public void setPlayerChara(int value)
	{
		playerChara = value;
	}

	public int getPlayerChara()
	{
		return playerChara;
	}

	public void setCpuChara(int value)
	{
		cpuChara = value;
	}

	public int getCpuChara()
	{
		return cpuChara;
	}

	/** 0 when a seat below zero ends the game. */
	public int getEndRule()
	{
		return endOnNegative;
	}

	/**
	 * These three assignments run after Hand's constructor, so they replace whatever values it
	 * gave these fields.
	 */
	public GameRules()
	{
		// 親を初期化する
		super();
		singleRon = 1;
		gameType = 2;
		chipAllowed = 1;
	}
}

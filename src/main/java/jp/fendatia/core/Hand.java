package jp.fendatia.core;

/**
 * The rule record of a game (GameRules extends it). The fields are in MahjongTable's save order;
 * all start at 0.
 */
public class Hand
{
	/**
	 * The order of these fields is MahjongTable's save order, so moving or inserting one here no
	 * longer matches a saved game.
	 */
	public int gameType;
	public int kazeMode;
	public int startLevel;
	public int endLevel;
	public int umaLevel;
	public int tenpaiMode;
	public int ruleG;
	public int waremeMode;
	public int startRiichi;
	public int ruleJ;
	public int ruleK;
	public int singleRon;
	public int tripleRonAbort;
	public int endOnNegative;
	public int kuiTanyao;
	public int akaCount;
	public int extraRoundRule;
	public int optionR;
	public int optionS;
	public int optionT;
	public int optionU;
	public int kuiBonusRule;
	public int noUradora;
	public int singleDora;
	public int optionY;
	public int optionZ;
	public int chipAllowed;
	public int optionB;
	public int optionC;
	public int kanDrawRule;
	public int specialRule;
	public int dokaDouble;
}

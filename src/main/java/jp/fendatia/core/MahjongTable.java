/*
 * Runs one four-seat mahjong table: the wall, the deal, draws, discards, calls, kans, win
 * detection, scoring, settlement, final standings, and saving and restoring state. initGame2
 * starts a game and initRound starts a hand. drawTile or drawRinshan feeds analyzeBoard, and
 * applyAction routes to discardAt, declareTsumo or handleKan. The checkCpk* methods collect call
 * options, setCpkTbl records the answers, and execCpk2 applies them and passes the turn. After
 * mode becomes 2, resolveTsumo, resolveRon, settleDraw or settleTenpai settle the hand, then
 * applyKaten and nextKyoku advance the game. Scoring goes tryAgari → evaluateHand → the
 * pairSplit/expandRemainder recursion → emitAgariForms → calcAgariResult/calcYaku, and it works
 * through shared buffers, so two evaluations must never interleave.
 */
package jp.fendatia.core;

import jp.obverel.DataReader;
import jp.obverel.DataSerializable;
import jp.obverel.DataWriter;
import jp.obverel.RandomUtil;
import jp.obverel.rank.ShogiTables;
import jp.obverel.random.Randomizer;

/**
 * Every method works on this instance's fields, so one MahjongTable holds one game at a time. read
 * and write, from DataSerializable, save and restore those fields block by block.
 */
public class MahjongTable implements DataSerializable {

	/**
	 * This array is static, so setYakuEnabled changes it for every MahjongTable at once. Each slot
	 * switches one optional check. [0] allows the three-identical-sequences test (ids 19/20),
	 * which is off by default. [1] gates isNumberSequence (id 25). [2] picks id 49 over 48. [3]
	 * picks id 52 over 51. [4] picks id 54 over 53. [5] gates id 55. [6] gates id 56. [7] gates
	 * checkThirteenPuto. [8] gates the 0x400 flag after seven renchan.
	 */
	private static int[] yakuEnabled = { 0, 1, 1, 1, 1, 1, 1, 1, 0 };

	/**
	 * These are the 34 tile kinds; initYama deals four copies of each. The high nibble selects a
	 * group: 0x0_, 0x1_ and 0x2_ are number groups, and 0x3_ holds the wind and dragon kinds. The
	 * low nibble is the rank. Codes 0x0A to 0x10 are unused, and the honor codes are odd only.
	 * Together these gaps mean t, t+1 and t+2 can all exist only inside one number group, which
	 * every run search relies on.
	 */
	private final static int[] tileKinds = new int[] { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x11, 0x12,
			0x13, 0x14, 0x15, 0x16, 0x17, 0x18, 0x19, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x27, 0x28, 0x29, 0x31, 0x33,
			0x35, 0x37, 0x39, 0x3b, 0x3d };
	// tile attributes: 0x01 terminal, 0x02 dragon, 0x04 wind, 0x10 green
	private final static int[] tileAttrs = new int[] { 0, 0x01, 0, 0, 0, 0, 0, 0, 0, 0x01,

			0, 0, 0, 0, 0, 0, 0, 0x01,

			0, 0, 0, 0, 0, 0, 0, 0x01,

			0, 0, 0, 0, 0, 0, 0, 0x01,

			0x10, 0x10, 0x10, 0, 0x10, 0, 0x10, 0x01, 0, 0, 0, 0, 0, 0, 0,

			0x04, 0, 0x04, 0, 0x04, 0, 0x04, 0, 0x02, 0, 0x02 + 0x10, 0, 0x02, 0, 0 };
	/**
	 * These are the 13 kinds whose tileAttrs carry bit 0x01, 0x02 or 0x04. checkFuriten,
	 * checkCpkLite and checkKyuushuKyuuhai count how many distinct ones a hand holds.
	 */
	private final static int[] terminalKinds = new int[] { 0x01, 0x09, 0x11, 0x19, 0x21, 0x29, 0x31, 0x33, 0x35, 0x37,
			0x39, 0x3b, 0x3d, };

	/**
	 * Counts dealer continuations. doCpk, declareTsumo, collectNagashiWinners and settleTenpai
	 * raise it when the dealer keeps the deal, and most of them reset it to 0 otherwise.
	 * evaluateHand adds agariFlags 0x400 once it reaches 7, if yakuEnabled[8] is set.
	 */
	private int renchan;
	/**
	 * Set to 1 when the dealer keeps the deal in the hand just finished. nextKyoku then adds a
	 * honba instead of moving to the next kyoku.
	 */
	private int renchanFlag;
	/**
	 * Holds the last discarded tile, or the tile handleKan declares, with its 0x40 and 0x400 bits
	 * kept. The call checks mask it with 0x3F before comparing kinds.
	 */
	private int sutehai;
	/**
	 * doCpk copies sutehai here when it accepts a ron. resolveRon puts it back as the winner's
	 * drawnTile so the winning tile can be scored.
	 */
	private int atariHai;
	/**
	 * The number of valid entries in ronPlayers. It counts ron winners, a tsumo winner, or the
	 * seats collectNagashiWinners collects.
	 */
	private int agariCount;
	/**
	 * Set to 1 when rule.tripleRonAbort is on and three seats ron the same tile; the dealer streak
	 * is dropped as well.
	 */
	private int trilon;
	/**
	 * The seat whose call doCpk or checkCpk selected, or -1 when nobody called. handlePostDiscard
	 * gives that seat the turn.
	 */
	private int nakiPn;
	/**
	 * The seat found from the dice when rule.waremeMode is nonzero, else -1. A payment to or from
	 * this seat is doubled, or quadrupled when ooware is 1.
	 */
	private int wareme;
	/**
	 * Set to 1 only under waremeMode 2 when both dice match. It makes the wareme multiplier 4
	 * instead of 2.
	 */
	private int ooware;
	/**
	 * A seat found from the dice. Under rule.dokaDouble, payments that involve it are doubled.
	 * takeYama moves it to the previous seat after every 34 draws.
	 */
	private int dokaPn;
	/**
	 * Counts draws toward the next dokaPn shift. It starts at twice the dice sum and wraps to 0
	 * after reaching 34.
	 */
	private int dokaCnt;
	private int actCount;
	private int traceFlag;
	private int endFlag;
	private int lastKaze;
	private int agariResultCount;
	private int tileCount;
	private int akaDoraCount;
	private int tallyCount;
	/**
	 * The starting values of dokaPn and dokaCnt for this hand. updateYamaInfo uses them to lay out
	 * the wall segments.
	 */
	private int dokaPn0;
	private int dokaCnt0;
	/**
	 * Bits for what the seat to move may do: 1 win on its own draw, 2 declare riichi, 4 declare a
	 * kan, 8 the first-turn nine-kinds case. analyzeBoard and execCpk2 reset it to 0.
	 */
	private int nodoFlag;
	private int richiKaCnt;
	/**
	 * Set through setRichiFlag when a discard action carries bit 0x10. updateRichiState turns it
	 * into board flags, doCpk charges the 1000-point stick and clears it, and drawTile,
	 * drawRinshan and checkRichiCandidates also reset it.
	 */
	private int richiFlag;
	/**
	 * The number of kinds listed in kanKa by markKanCandidates.
	 */
	private int kanKaCnt;
	/**
	 * The number of rows computeChiOptions wrote into cpkSelectTbl.
	 */
	private int chiCnt;
	/**
	 * The number of rows computePonOptions wrote into cpkSelectTbl.
	 */
	private int ponCnt;
	/**
	 * A bitmask with 1 << seat for each seat that still has a call option to answer. setCpkTbl
	 * clears a seat's bit when its answer arrives.
	 */
	private int cpkCnt2;
	/**
	 * True when the discarder declares riichi and the other three seats are already riichi.
	 * checkCpkMain then offers only ron, and discardAt does not call execCpk2 itself.
	 */
	private boolean fourRichi;
	/**
	 * Set by applyKaten when a seat-3 winner in the final hand is strictly on top. setAgariYame
	 * then ends the game in nextKyoku.
	 */
	private int yameKanou;
	private int agariYame;
	/**
	 * The starting score, 30000 minus 5000 per rule.startLevel. Every seat's tensu starts here.
	 */
	private int kaisiTen;
	/**
	 * The return score, 30000 minus 5000 per rule.endLevel. computeFinalScores measures each
	 * result against it.
	 */
	private int kaesiTen;
	/**
	 * The index of the current record frame in pif.frames. nextKyoku ends the game once it reaches
	 * 64, the number of frames.
	 */
	private int pifCount;
	/**
	 * Set to 2 by initGame2, 9 by computeFinalScores and 0 by resetState.
	 */
	private int phase;
	/**
	 * Set through setMode: 1 while a hand is played, 2 as soon as a hand ends by a win, a draw or
	 * an abort, 4 when nextKyoku ends the game, and 0 on reset. discardAt checks for 2 and skips
	 * calls.
	 */
	private int mode;
	/**
	 * The turn sub-state. 1 means a hand was just set up, 2 the next seat must draw, 3 the seat to
	 * move has drawn or called, 4 a discard awaits calls, 5 a concealed kan awaits a rob, 6 an
	 * added kan awaits a rob. execCpk2 branches on it.
	 */
	private int kyokuMode;
	/**
	 * How the hand ended: 0 tsumo, 1 ron, 2 exhaustion with collected winners, 3 an abort or
	 * exhaustion without winners. stateArg holds the abort reason (1 to 5).
	 */
	private int state;
	private int stateArg;
	/**
	 * The round wind index. Along with kyoku it picks yakuhaiHan slot kaze*2+49, and nextKyoku
	 * raises it when kyoku wraps past 3.
	 */
	private int kaze;
	/**
	 * The hand number within the wind round, 0 to 3. initKyoku2 derives oya as kyoku & 3, and the
	 * seat wind is (seat - kyoku) & 3.
	 */
	private int kyoku;
	/**
	 * The honba count. Each one adds 300 for the winner, paid as 300 by a discarder or 100 by each
	 * tsumo or settleNagashi payer.
	 */
	private int honba;
	/**
	 * Riichi sticks in the pot, worth 1000 each. The next winner takes them through bonusPoints
	 * and ribouDelta.
	 */
	private int ribou;
	/**
	 * Set by computeFinalScores to (kaesiTen - kaisiTen) * 4 and added to the first-ranked seat's
	 * finalTensu.
	 */
	private int top;
	/**
	 * The dealer seat, kyoku & 3. The dealer pays and receives double and gets board bit 0x80.
	 */
	private int oya;
	/**
	 * The seat whose turn it is. After a discard it still names the discarder until
	 * handlePostDiscard moves it on.
	 */
	private int teban;
	/**
	 * The number of tiles taken from the front of yama, including the 52 dealt tiles. Once it
	 * reaches getDrawsLeft() the wall is exhausted.
	 */
	private int yamaCnt;
	/**
	 * The number of kans this hand. Each one ends the front draws one tile sooner (getDrawsLeft),
	 * adds a dora indicator (getDoraCount) and moves the next replacement draw one slot back from
	 * yama[135].
	 */
	private int kanCnt;

	// next tile for each dora indicator
	private int[] doraNext = { 0, 2, 3, 4, 5, 6, 7, 8, 9, 1, 0, 0, 0, 0, 0, 0, 0, 18, 19, 20, 21, 22, 23, 24, 25, 17,
			0, 0, 0, 0, 0, 0, 0, 34, 35, 36, 37, 38, 39, 40, 41, 33, 0, 0, 0, 0, 0, 0, 0, 51, 0, 53, 0, 55, 0, 49, 0, 59,
			0, 61, 0, 57, 0, 0 };
	/**
	 * The per-rank counts calcDeviation compares a one-group 13-tile hand against: three each of
	 * ranks 1 and 9 and one of each rank 2 to 8.
	 */
	private int[] expectedCounts = { 0, 3, 1, 1, 1, 1, 1, 1, 1, 3 };
	/**
	 * Liable seats for special hands, -1 when none. Slot 1 is set on a third dragon meld, slot 2
	 * on a fourth wind meld and slot 3 on a fourth kan meld. resolveAgari charges them for ids 42,
	 * 44 and 50.
	 */
	private int[] pao = new int[4];
	/**
	 * Current scores per seat. applyKaten changes them from the per-hand deltas, and doCpk takes
	 * 1000 for each riichi stick.
	 */
	private int[] tensu = new int[4];
	private int[] startTensu = new int[4];
	/**
	 * The scores as they stood before computeFinalScores added the rank bonuses.
	 */
	private int[] prevTensu = new int[4];
	private int[] finalTensu = new int[4];
	/**
	 * rankOrder[r] is the seat at rank r, best first. rankOf[seat] is the inverse map.
	 */
	private int[] rankOrder = new int[4];
	private int[] rankOf = new int[4];
	private int[] uma = new int[4];
	/**
	 * Final results in thousands, rounded as computeFinalScores describes, so that the four
	 * entries sum to zero.
	 */
	private int[] settled = new int[4];
	/**
	 * Holds the 136-tile wall (0x88). Normal draws run from index 0 toward getDrawsLeft();
	 * replacement draws come from 135 downward; the indicators sit at 130, 128, … and the ura
	 * indicators at 131, 129, ….
	 */
	private int[] yama = new int[0x88];
	/**
	 * Holds the dora indicator tiles. initPif fills slots 0 to 4, and getDoraCount decides how
	 * many are in use.
	 */
	private int[] dora = new int[8];
	private int[] uradora = new int[8];
	/**
	 * Running totals of tensuDelta, added by settleAgari and settleDraw.
	 */
	private int[] tensuSum = new int[4];
	/**
	 * The payments of the hand being settled. applyKaten adds them to tensu together with
	 * honbaDelta and ribouDelta.
	 */
	private int[] tensuDelta = new int[4];
	private int[] bonusPoints = new int[4];
	private int[] ribouDelta = new int[4];
	private int[] honbaDelta = new int[4];
	/**
	 * Bonuses in units of 1000 points. applyKaten moves 10 units from a seat that drops below zero
	 * to the seat named by dest.
	 */
	private int[] rankBonus = new int[4];
	/**
	 * Riichi-declaration transfers in units of 1000, filled by computeFinalScores.
	 */
	private int[] rankBonus2 = new int[4];
	/**
	 * One flag per seat. initGame2 sets it when rule.startRiichi is on, and a win clears the
	 * winner's. computeFinalScores turns the remaining flags into rankBonus2 transfers.
	 */
	private int[] riichiDeclared = new int[4];
	/**
	 * Per seat and per kind, 1 once that seat has discarded the kind. checkFuriten treats such a
	 * kind as blocking a ron for the seat.
	 */
	private int[][] ownDiscards = new int[4][0x40];
	/**
	 * Per seat and per kind, 1 when another seat discarded that kind since this seat's last draw.
	 * drawTile clears it unless the seat is riichi, and so do the seat's own calls.
	 */
	private int[][] otherDiscards = new int[4][0x40];
	/**
	 * The seats that won this hand, in turn order from the discarder's next seat, or from the
	 * dealer for collectNagashiWinners.
	 */
	private int[] ronPlayers = new int[4];
	private int[] tenpai = new int[4];
	/**
	 * The two dice values, 1 to 6, or fixedDice when diceFixed is true.
	 */
	private int[] dice = new int[2];
	/**
	 * Per hand position, 1 when discarding that position leaves a scoring wait under riichi.
	 * Position handCount stands for the drawn tile.
	 */
	private int[] richiKa = new int[16];
	/**
	 * Up to four kinds the seat to move may declare as a kan. applyAction actions 257 to 259 pick
	 * index 0 to 2.
	 */
	private int[] kanKa = new int[4];
	/**
	 * Per hand position, 1 when computeSuteKanou allows discarding it. isSuteKanou reads it.
	 */
	private int[] suteKanou = new int[16];
	/**
	 * Call options per seat as bits: 1 ron, 2 pon, 4 kan, 8 chi.
	 */
	private int[] cpkFlag = new int[4];
	private int[] huritenStat = new int[4];
	/**
	 * The answer per seat: 1 ron, 2 or 3 pon with cpkSelectTbl row n-2, 4 kan, 5 and up chi with
	 * row n-5. Any other value takes no call.
	 */
	private int[] cpkTbl = new int[4];
	/**
	 * Rows of two hand tiles for a pon or chi, with exact red bits, filled by computePonOptions or
	 * computeChiOptions. Only columns 0 and 1 are used.
	 */
	private int[][] cpkSelectTbl = new int[8][4];
	/**
	 * The basePoints a seat's latest winning check found. It is stored before furiten is tested.
	 */
	private int[] agariTensu = new int[4];

	private Hand rule;
	/**
	 * The record session. Each hand gets a frame whose payload is the wall and whose scratch
	 * receives one byte per action.
	 */
	private Session pif;
	private Board[] boards;
	/**
	 * Five wall segments laid out by updateYamaInfo. first is the owning seat, second the taken
	 * position, third the end.
	 */
	private Triple[] yamaInfo;
	/**
	 * The 14 tiles of the hand being evaluated, win tile last, with tileCount set alongside.
	 * calcYaku and checkThirteenPuto read them in place of the decomposition.
	 */
	private int[] handTiles;
	/**
	 * Counts per kind of those 14 tiles, filled by evaluateHand for checkThirteenPuto.
	 */
	private int[] tileCounts;
	/**
	 * Han a triplet of each kind earns: 1 for each dragon, plus 1 for the round wind and 1 for the
	 * seat wind. It is rebuilt before every evaluation.
	 */
	private int[] yakuhaiHan;
	/**
	 * The dora han each kind is worth, including ura dora when they apply. It is rebuilt by
	 * tryAgari, checkTenpai and collectCandidates.
	 */
	private int[] tileDoraCounts;
	/**
	 * The part of tileDoraCounts that comes from ura indicators, kept apart so calcDoraBonus can
	 * report them separately.
	 */
	private int[] uraDoraCounts;
	/**
	 * The working decomposition the pairSplit and expandRemainder recursion writes into.
	 * evaluateHand replaces it with a copy of the best result.
	 */
	private GameState agariState;
	/**
	 * One scored GameState per form the current evaluation found. agariResultCount counts them,
	 * and evaluateHand resets that count per hand size.
	 */
	private GameState[] agariResults;
	/**
	 * The distinct tallies countTallies collected; tallyCount is how many are valid.
	 */
	private Tally[] tallies;
	private int[] spareCounts;
	private String[] labels;
	private int[] fixedYama;
	private int[] fixedDice;
	/**
	 * When true, initKyoku2 uses fixedDice and initYama copies fixedYama in place of shuffling.
	 */
	private boolean diceFixed;
	private int agariLimit;

	/**
	 * Only allocates storage. No hand can be played until initGame2 and then initRound have run.
	 * fixedDice starts at 1 and 1.
	 */
	public MahjongTable() {
		rule = new Hand();
		pif = new Session();
		boards = new Board[4];
		for (int i = 0; i < 4; i++)
			boards[i] = new Board();
		yamaInfo = new Triple[5];
		for (int i = 0; i < 5; i++)
			yamaInfo[i] = new Triple();
		handTiles = new int[16];
		tileCounts = new int[64];
		yakuhaiHan = new int[64];
		tileDoraCounts = new int[64];
		uraDoraCounts = new int[64];
		agariState = new GameState();
		agariResults = new GameState[16];
		for (int i = 0; i < 16; i++)
			agariResults[i] = new GameState();
		tallies = new Tally[100];
		for (int i = 0; i < 100; i++)
			tallies[i] = new Tally();
		spareCounts = new int[4];
		labels = new String[4];
		fixedYama = new int[0x88];
		fixedDice = new int[2];
		diceFixed = false;
		fixedDice[0] = 1;
		fixedDice[1] = 1;
		agariLimit = 0;
	}

	/**
	 * Pays seat npn a fixed amount from each other seat: 2000, or 4000 when either side is the
	 * dealer. The amount is doubled (or quadrupled under ooware) when either side is wareme, and
	 * doubled again for dokaPn under rule.dokaDouble. Example: a non-dealer winner receives 4000
	 * from the dealer and 2000 from each other seat, so tensuDelta[npn] is +8000. The winner also
	 * takes the ribou pot, which is then emptied.
	 */
	private void settleNagashi(int npn) {
		for (int i = 0; i < 4; i++) {
			if (i == npn)
				continue;
			int _tensu;
			if ((npn != oya) && (i != oya)) {
				_tensu = 2000;
			} else {
				_tensu = 4000;
			}
			if ((wareme == npn) || (wareme == i)) {
				if (ooware == 0)
					_tensu *= 2;
				else {
					_tensu *= 4;
				}
			}
			if ((rule.dokaDouble != 0) && ((dokaPn == npn) || (dokaPn == i))) {
				_tensu *= 2;
			}
			tensuDelta[i] = (-_tensu);
			// Each payer's honba share is assigned rather than added: 100 per honba, while npn
			// receives 300 per honba below.
			honbaDelta[i] = (honba * -100);
			tensuDelta[npn] += _tensu;
			log(String.format("mahjong_nagasi:pn=%d, i=%d, _tensu=%d", new Object[] { Integer.valueOf(npn),
					Integer.valueOf(i), Integer.valueOf(_tensu) }));
		}

		honbaDelta[npn] = (honba * 300);
		bonusPoints[npn] += ribou * 1000;
		ribouDelta[npn] = (ribou * 1000);
		riichiDeclared[npn] = 0;
		ribou = 0;
	}

	/**
	 * Turns the last discard into an open kan for seat _pn2. The discard leaves teban's discard
	 * row, and three matching tiles leave the claimant's hand. The meld type is ((claimant -
	 * discarder) & 3) + 3, so the next seat gets 4, the seat across 5 and the previous seat 6. The
	 * discard goes to slot 0, 1 or 3 to match. Example: a claimant two seats after teban gets type
	 * 5 with the discard in slot 1.
	 */
	private void claimKan(int _pn2) {
		Board ba2 = boards[_pn2];
		Board ba3 = boards[teban];
		for (int i = 0; i < 64; i++)
			otherDiscards[_pn2][i] = 0;
		int _sutehai2 = sutehai & 0x3F;
		ba3.discardCount -= 1;
		ba3.discards[ba3.discardCount] = 0;
		int i = 0;
		// The hand is sorted by kind, so the three matching tiles begin at the first match.
		// checkKanOpportunity has already confirmed there are three.
		while ((ba2.handTiles[i] & 0x3F) != _sutehai2) {
			i++;
		}
		int a = ba2.handTiles[(i + 0)];
		int b = ba2.handTiles[(i + 1)];
		int c = ba2.handTiles[(i + 2)];
		// 63 is above every real kind, so sortTiles moves the used tiles to the end, and lowering
		// handCount by 3 drops them.
		ba2.handTiles[(i + 0)] = 63;
		ba2.handTiles[(i + 1)] = 63;
		ba2.handTiles[(i + 2)] = 63;
		ba2.meldTypes[ba2.meldCount] = ((_pn2 - teban & 3) + 3);
		if (ba2.meldTypes[ba2.meldCount] == 4) {
			ba2.meldTiles[ba2.meldCount][0] = sutehai;
			ba2.meldTiles[ba2.meldCount][1] = a;
			ba2.meldTiles[ba2.meldCount][2] = b;
			ba2.meldTiles[ba2.meldCount][3] = c;
		} else if (ba2.meldTypes[ba2.meldCount] == 5) {
			ba2.meldTiles[ba2.meldCount][0] = a;
			ba2.meldTiles[ba2.meldCount][1] = sutehai;
			ba2.meldTiles[ba2.meldCount][2] = b;
			ba2.meldTiles[ba2.meldCount][3] = c;
		} else if (ba2.meldTypes[ba2.meldCount] == 6) {
			ba2.meldTiles[ba2.meldCount][0] = a;
			ba2.meldTiles[ba2.meldCount][1] = b;
			ba2.meldTiles[ba2.meldCount][2] = c;
			ba2.meldTiles[ba2.meldCount][3] = sutehai;
		}

		ba2.meldCount += 1;
		sortTiles(ba2.handTiles, ba2.handCount);
		ba2.handCount -= 3;

		// Bit 0x10000 on the discarder's board makes collectNagashiWinners skip that seat.
		ba3.flags |= 0x10000;

		checkPaoWithKans(_pn2);
	}

	/**
	 * Returns 1 when seat npn may ron on sutehai: the form must score (basePoints > 0) and
	 * checkFuriten must find no furiten. Bit 0x1 is set only around tryAgari, so calcAgariResult
	 * scores the hand as a ron. Bit 0x40, set at the last tile, stays on the board.
	 */
	private int checkRonFor(int npn) {
		int rc = 0;
		Board ba = boards[npn];

		log(String.format("lonCheck 1:pn=%d, sutehai=%02x", new Object[] { Integer.valueOf(npn),
				Integer.valueOf(sutehai) }));

		ba.flags |= 1;
		if (yamaCnt >= getDrawsLeft()) {
			ba.flags |= 0x40;
		}

		GameState st = tryAgari(npn, sutehai);
		// -2 is ~1: it clears the ron bit again so later tsumo checks on this board are not scored
		// as ron.
		ba.flags &= -2;

		if (st == null) {
			return rc;
		}

		if (st.basePoints == 0) {
			log("yakunasi");
			return rc;
		}

		log(String.format("lonCheck 2:pn=%d, tensu=%d", new Object[] { Integer.valueOf(npn), Integer.valueOf(st.basePoints) }));

		// This is recorded even if furiten then refuses the ron, so agariTensu can show a value
		// for a seat that cannot win.
		agariTensu[npn] = st.basePoints;

		// A nonzero checkFuriten means the player is furiten on one of their waits, so the ron is
		// refused.
		if (checkFuriten(npn) != 0)
			return rc;
		log(String.format("lonCheck 3:pn=%d, agari_tensu=%d, agari_lim=%d", new Object[] { Integer.valueOf(npn),
				Integer.valueOf(agariTensu[npn]), Integer.valueOf(agariLimit) }));

		rc = 1;

		return rc;
	}

	/**
	 * Returns 1 only when the winning form is kokushi (entry id 0x35 or 54). This is the only hand
	 * allowed to rob a concealed kan here.
	 */
	private int checkKokushiRon(int npn) {
		int rc = 0;

		GameState st = tryAgari(npn, sutehai);
		if (st == null)
			return rc;
		if (st.basePoints == 0)
			return rc;
		if ((st.entries[0].id != 0x35) && (st.entries[0].id != 54))
			return rc;
		agariTensu[npn] = st.basePoints;
		rc = 1;

		return rc;
	}

	/**
	 * Returns call bits for taking sutehai with hand tiles: 2 (pon) with exactly two matches, 6
	 * (pon and kan) with three. The result is 0 when the wall is exhausted or the seat is riichi
	 * (bits 0xA).
	 */
	private int checkKanOpportunity(int npn) {
		int rc = 0;
		Board ba = boards[npn];

		if (yamaCnt >= getDrawsLeft()) {
			return rc;
		}
		if ((ba.flags & 0xA) != 0) {
			return rc;
		}
		int cnt = 0;
		int _sutehai2 = sutehai & 0x3F;
		for (int i = 0; i < ba.handCount; i++) {
			if ((ba.handTiles[i] & 0x3F) == _sutehai2) {
				cnt++;
			}
		}
		if (cnt < 2) {
			return rc;
		}
		if (cnt == 2)
			rc = 2;
		else
			rc = 6;

		return rc;
	}

	/**
	 * Returns 8 when the hand holds t-2 and t-1, t-1 and t+1, or t+1 and t+2 around the discard
	 * kind t. Example: a discard of 0x14 with 0x15 and 0x16 in hand matches the last pattern.
	 */
	private int checkChiOpportunity(int npn) {
		int rc = 0;
		Board ba = boards[npn];

		if (yamaCnt >= getDrawsLeft()) {
			return rc;
		}
		// Kinds above 48 are winds and dragons, which cannot be taken into a run.
		int sjy = sutehai & 0x3F;
		if (sjy > 48) {
			return rc;
		}

		if ((ba.flags & 0xA) != 0) {
			return rc;
		}
		// Each flag keeps the last hand index holding that neighbour, or -1. Only their presence
		// matters here.
		int flag12 = -1;
		int flag13 = -1;
		int flag14 = -1;
		int flag15 = -1;
		for (int i = 0; i < ba.handCount; i++) {
			int cnt = ba.handTiles[i] & 0x3F;
			if (cnt == sjy - 2)
				flag12 = i;
			else if (cnt == sjy - 1)
				flag13 = i;
			else if (cnt == sjy + 1)
				flag14 = i;
			else if (cnt == sjy + 2)
				flag15 = i;
		}
		if ((flag12 >= 0) && (flag13 >= 0))
			rc = 8;
		else if ((flag13 >= 0) && (flag14 >= 0))
			rc = 8;
		else if ((flag14 >= 0) && (flag15 >= 0)) {
			rc = 8;
		}

		return rc;
	}

	/**
	 * Rounds up to the next multiple of 100. Example: 3840 becomes 3900, and 3900 stays 3900.
	 */
	public static int roundUpHundred(int tensu2) {
		return (tensu2 + 99) / 100 * 100;
	}

	/**
	 * Returns 1 when counters n and n+1 are both concealed runs (kind 16) starting on the same
	 * tile. emitAgariForms sorts counters by firstTile, so identical runs always sit next to each
	 * other.
	 */
	private int hasAdjacentTriplet(GameState st, int n) {
		boolean rv = false;

		if ((st.counters[(n + 0)].kind == 16) && (st.counters[(n + 1)].kind == 16)
				&& (st.counters[(n + 0)].firstTile == st.counters[(n + 1)].firstTile)) {
			rv = true;
		}

		return rv ? 1 : 0;
	}

	/**
	 * Returns 1 when three counters are runs (kind 16 or 32) with the same first tile. It always
	 * returns 0 while yakuEnabled[0] is 0, which is the default.
	 */
	private int isTripleOfKind(GameState st, int n1, int n2, int n3) {
		boolean rv = false;

		if (yakuEnabled[0] == 0) {
			return 0;
		}
		if (((st.counters[n1].kind & 0x30) != 0) && ((st.counters[n2].kind & 0x30) != 0)
				&& ((st.counters[n3].kind & 0x30) != 0) && (st.counters[n1].firstTile == st.counters[n2].firstTile)
				&& (st.counters[n1].firstTile == st.counters[n3].firstTile)) {
			rv = true;
		}

		return rv ? 1 : 0;
	}

	/**
	 * Expands the decomposition back into tiles. The pair goes in twice, triplet kinds 1/2 three
	 * times, quad kinds 4/8 four times, run kinds 16/32 as x, x+1, x+2, and kind 64 twice. It
	 * reads six counters for the 0x2000 form and four otherwise. It returns the tile count: 14 for
	 * four sets and a pair, 15 with one quad.
	 */
	private int collectTiles(GameState st, int[] tiles2) {
		int size = 4;
		if ((st.agariFlags & 0x2000) != 0) {
			size = 6;
		}

		tiles2[0] = st.pairTile;
		tiles2[1] = st.pairTile;
		int top = 2;
		for (int i = 0; i < size; i++) {
			int x = st.counters[i].firstTile;
			switch (st.counters[i].kind) {
			case 1:
			case 2:
				tiles2[(top++)] = x;
				tiles2[(top++)] = x;
				tiles2[(top++)] = x;
				break;
			case 4:
			case 8:
				tiles2[(top++)] = x;
				tiles2[(top++)] = x;
				tiles2[(top++)] = x;
				tiles2[(top++)] = x;
				break;
			case 16:
			case 32:
				tiles2[(top++)] = x;
				tiles2[(top++)] = (x + 1);
				tiles2[(top++)] = (x + 2);
				break;
			case 64:
				tiles2[(top++)] = x;
				tiles2[(top++)] = x;
			}

		}

		return top;
	}

	/**
	 * Counts exact matches, red bit included, so computeChiOptions and computePonOptions can count
	 * plain and red copies apart.
	 */
	private int countInHand(Board ba, int sjy) {
		int cnt = 0;

		for (int i = 0; i < ba.handCount; i++) {
			if (ba.handTiles[i] == sjy) {
				cnt++;
			}
		}

		return cnt;
	}

	/**
	 * Searches from ptr for t and returns its index, or 0 when the 0 terminator comes first.
	 * Callers start at 1 or later, so 0 can only mean not found. The terminator comes from
	 * copyWithout or countTallies.
	 */
	private int findIndex(int[] tiles2, int ptr, int t) {
		int index = ptr;
		while (tiles2[index] != t) {
			if (tiles2[index] == 0) {
				index = 0;
				break;
			}
			index++;
		}

		return index;
	}

	private void log(String message) {
	}

	/**
	 * Sorts the tally's lanes into ascending order before countTallies returns.
	 */
	private void normalizeTally(Tally ta) {
		sortTally(ta);
		for (int i = 0; i < ta.total; i++) {
			if ((ta.lanes[i] & 0xF00) == 256)
				;
			else if ((ta.lanes[i] & 0xF00) == 512)
				;
			else if ((ta.lanes[i] & 0xF00) == 768)
				;
			else if ((ta.lanes[i] & 0xF00) == 1024)
				;
			else if ((ta.lanes[i] & 0xF00) == 1536)
				;
			else {
				if ((ta.lanes[i] & 0xF00) != 1280)
					;
			}
		}
	}

	/**
	 * Top level of countTallies for 13 tiles. The lowest tile must belong to one group, and each
	 * choice is stored as a lane of tile + 256*k: k=1 lone tile, 2 two equal, 3 tile and tile+1, 4
	 * tile and tile+2, 5 three equal, 6 a run. The rest recurses with the matching expandN: a lone
	 * tile leaves four complete groups (expand12), a two-tile part leaves eleven tiles
	 * (expand11/11b), a full group leaves ten (expand10).
	 */
	private void expand13(Tally ta2, int[] tiles2) {
		int[] tiles3 = new int[16];

		// Each branch works on its own copy of the tally, so branches do not see each other's
		// lanes.
		Tally ta3 = new Tally(ta2);
		ta3.lanes[(ta3.total++)] = (tiles2[0] + 256);
		copyWithout(tiles3, tiles2, 13, 0, 0);
		expand12(ta3, tiles3);
		if (tiles2[1] == tiles2[0]) {
			ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 512);
			copyWithout(tiles3, tiles2, 13, 1, 0);
			expand11(ta3, tiles3);
		}
		// A result of 0 means tile+1 is absent, so this branch only runs when the hand holds it.
		int ptr13 = findIndex(tiles2, 1, tiles2[0] + 1);
		if (ptr13 > 0) {
			ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 768);
			copyWithout(tiles3, tiles2, 13, ptr13, 0);
			expand11b(ta3, tiles3);
		}
		int ptr15 = findIndex(tiles2, 1, tiles2[0] + 2);
		if (ptr15 > 0) {
			ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1024);
			copyWithout(tiles3, tiles2, 13, ptr15, 0);
			expand11b(ta3, tiles3);
		}

		// The run branch needs t+1 found from position 1 and t+2 found from position 2, and
		// copyWithout drops both positions with the lowest tile.
		if ((tiles2[1] == tiles2[0]) && (tiles2[2] == tiles2[0])) {
			ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1280);
			copyWithout(tiles3, tiles2, 13, 1, 2);
			expand10(ta3, tiles3);
		}
		ptr13 = findIndex(tiles2, 1, tiles2[0] + 1);
		int ptr25 = findIndex(tiles2, 2, tiles2[0] + 2);
		if ((ptr13 > 0) && (ptr25 > 0)) {
			ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1536);
			copyWithout(tiles3, tiles2, 13, ptr13, ptr25);
			expand10(ta3, tiles3);
		}
	}

	/**
	 * Copies src[1] to src[_size-1] into dst, skipping positions idx1 and idx2, then writes a 0
	 * terminator. Position 0 is always dropped, so callers pass 0 for an index they do not want
	 * skipped. Example: src 1,1,2,3 with _size 4 and idx1 1 gives dst 2,3,0.
	 */
	private void copyWithout(int[] dst, int[] src, int _size, int idx1, int idx2) {
		int j = 0;
		for (int i = 1; i < _size; i++) {
			if ((i != idx1) && (i != idx2)) {
				dst[(j++)] = src[i];
			}
		}
		dst[j] = 0;
	}

	/**
	 * Bits 0x2 and 0x8 are set by updateRichiState for a normal and a first-turn declaration.
	 */
	public static boolean isRiichi(Board ba) {
		return (ba.flags & 0xA) != 0;
	}

	/**
	 * Draws from the front of the wall and ages dokaPn, which moves to the previous seat on the
	 * draw after dokaCnt reaches 34. Example: dice 3 and 4 start dokaCnt at 14, so the shift
	 * happens on the 21st draw.
	 */
	private int takeYama() {
		int rv = yama[yamaCnt];

		yamaCnt += 1;

		if (dokaCnt >= 34) {
			dokaPn = (dokaPn + 3 & 3);
			dokaCnt = 0;
		}

		dokaCnt += 1;

		updateYamaInfo();

		return rv;
	}

	/**
	 * Reads from the back of the wall without moving yamaCnt. checkFourKan raises kanCnt first, so
	 * the first replacement is yama[135] and the second yama[134].
	 */
	private int takeRinshan() {
		return yama[(136 - kanCnt)];
	}

	/**
	 * Runs right after each discard by teban, before call checks.
	 */
	private void updateRichiState() {
		Board ba = boards[teban];
		// Four-wind abort: when the fourth seat from the dealer makes its first discard (bit 0x20
		// still set) and all four first discards share one wind kind, the hand ends with state 3,
		// stateArg 2.
		if (((ba.flags & 0x20) != 0) && ((teban - oya & 0x3) == 3)) {
			int[] stk2 = new int[4];
			for (int i = 0; i < 4; i++)
				stk2[i] = (boards[i].discards[0] & 0x3F);
			if ((stk2[1] == stk2[0]) && (stk2[2] == stk2[0]) && (stk2[3] == stk2[0])
					&& ((tileAttrs[stk2[0]] & 0x4) != 0)) {
				setMode(2);
				state = 3;
				stateArg = 2;
				return;
			}
		}
		// -21 clears bits 0x4 and 0x10. Bit 0x4 therefore lasts only until the seat's next
		// discard, and 0x10 marks only the tile drawn after a kan.
		ba.flags &= -21;
		// On a riichi discard the index is recorded. With the first-turn bit the board gets 0x8
		// (scored as id 2), otherwise 0x2 (id 1), plus 0x4 and 0x10000000, which doCpk clears when
		// it collects the stick.
		if (richiFlag != 0) {
			ba.riichiIndex = (ba.discardCount - 1);
			if ((ba.flags & 0x20) != 0)
				ba.flags = (ba.flags & 0xFFFFFFFD | 0x1000000C);
			else {
				ba.flags = (ba.flags | 0x10000006);
			}
		}
		// -33 clears the first-turn bit 0x20 after the seat's first discard.
		ba.flags &= -33;
	}

	/**
	 * Applies the answers in cpkTbl after a discard or kan, in priority order. Rons already
	 * counted in agariCount end the hand. Otherwise a pending riichi stick is paid, then the first
	 * pon or kan in turn order from teban+1 is applied, and only then a chi by the next seat. The
	 * chosen action is appended to the record as seat*16 + 64 + answer.
	 */
	private void doCpk() {
		for (int i = 1; i < 4; i++) {
			int _pn = teban + i & 3;
			log(String.format("doCpk() cpk_tbl[%d]=%d", new Object[] { Integer.valueOf(_pn),
					Integer.valueOf(cpkTbl[_pn]) }));
		}
		nakiPn = -1;
		log(String.format("doCpk() 2:agari_cnt=%d", new Object[] { Integer.valueOf(agariCount) }));

		// singleRon keeps only the first ron. checkCpk fills ronPlayers from teban+1 onward, so
		// that is the nearest seat in turn order.
		if (agariCount > 0) {
			if (rule.singleRon == 1) {
				agariCount = 1;
			}
			for (int i = 0; i < agariCount; i++) {
				appendRecord(ronPlayers[i] * 16 + 64 + 1);
			}
			if (ronPlayers[0] == oya) {
				renchanFlag = 1;
				renchan += 1;
			} else {
				renchanFlag = 0;
				renchan = 0;
			}
			// A triple ron under tripleRonAbort sets trilon and gives up the dealer streak.
			if ((rule.tripleRonAbort == 1) && (agariCount == 3)) {
				trilon = 1;
				renchanFlag = 0;
				renchan = 0;
			}
			atariHai = sutehai;
			setMode(2);
			state = 1;
			log("doCpk() 3");

			return;
		}

		// The riichi stick is taken only now, after no ron was made on the riichi discard: 1000
		// leaves tensu, goes into ribou, and bit 0x10000000 is cleared. If all four boards are
		// then riichi, the hand ends with stateArg 4.
		if (richiFlag != 0) {
			tensu[teban] -= 1000;
			bonusPoints[teban] -= 1000;
			ribou += 1;
			richiFlag = 0;
			boards[teban].flags &= 0xEFFFFFFF;

			int sky_cnt = 0;
			for (int i = 0; i < 4; i++) {
				if ((boards[i].flags & 0xA) != 0) {
					sky_cnt++;
				}
			}
			if (sky_cnt == 4) {
				setMode(2);
				state = 3;
				stateArg = 4;
				return;
			}
		}
		log("do_cpk 4");
		// Pon and kan come before chi and are scanned in turn order from the discarder's next
		// seat; the first seat that answered one wins.
		for (int i = 1; i < 4; i++) {
			int _pn = teban + i & 3;
			int n = cpkTbl[_pn];
			if ((n == 2) || (n == 3)) {
				appendRecord(_pn * 16 + 64 + n);
				applyPon(_pn, n - 2);
				nakiPn = _pn;
				return;
			}
			if (n == 4) {
				appendRecord(_pn * 16 + 64 + n);
				claimKan(_pn);
				nakiPn = _pn;
				return;
			}
		}
		// Only the next seat may chi; its answer minus 5 selects the cpkSelectTbl row.
		int _pn = teban + 1 & 3;
		int n = cpkTbl[_pn];
		if (n >= 5) {
			appendRecord(_pn * 16 + 64 + n);
			n -= 5;
			applyChi(_pn, n);
			nakiPn = _pn;
		}
		// After an added kan passes (kyokuMode 6), every seat is marked as having seen the tile,
		// which checkFuriten counts as furiten.
		if (kyokuMode == 6) {
			int _sutehai2 = sutehai & 0x3F;
			for (int i = 0; i < 4; i++)
				otherDiscards[i][_sutehai2] = 1;
		}
	}

	/**
	 * Runs when the wall is exhausted. Seats whose board never got bit 0x10000 (set by
	 * handlePostDiscard, claimKan and handleKan) go into ronPlayers, starting from the dealer.
	 */
	private void collectNagashiWinners() {
		for (int i = 0; i < 4; i++) {
			int _pn = oya + i & 3;
			Board ba = boards[_pn];
			if ((ba.flags & 0x10000) != 0)
				continue;
			ronPlayers[(agariCount++)] = _pn;
		}

		// With no such seat, the hand ends as state 3, stateArg 1. Otherwise it ends as state 2,
		// and the dealer coming first gives renchan.
		if (agariCount == 0) {
			setMode(2);
			state = 3;
			stateArg = 1;
		} else {
			if (rule.singleRon == 1) {
				agariCount = 1;
			}
			if (ronPlayers[0] == oya) {
				renchanFlag = 1;
				renchan += 1;
			}
			setMode(2);
			state = 2;
		}
	}

	/**
	 * Turns one complete decomposition in agariState into scored results, one for each way the win
	 * tile could have completed it. It works on a copy, whose counters 0 to 3 it sorts by
	 * firstTile (hasAdjacentTriplet relies on that). It then scores the pair wait, each concealed
	 * triplet holding the win tile and each concealed run holding it. Each variant is appended to
	 * agariResults for evaluateHand to choose from.
	 */
	private void emitAgariForms() {
		GameState st = new GameState(agariState);

		// Insertion sort of the four groups by first tile; the groups that came from melds move
		// along with the rest.
		for (int i = 1; i < 4; i++) {
			int j = i;
			Counter x = new Counter(st.counters[j]);
			while ((j > 0) && (x.firstTile < st.counters[(j - 1)].firstTile)) {
				st.counters[j] = new Counter(st.counters[(j - 1)]);
				j--;
			}
			st.counters[j] = new Counter(x);
		}

		for (int i = 1; i < 4; i++) {
			st.counters[i].completedByWin = 0;
		}

		// A pair matching the win tile is a single-tile wait (waitType 1), which earns wait fu.
		if (st.pairTile == st.winTile) {
			st.waitType = 1;
			calcAgariResult(st);
			agariResults[(agariResultCount++)] = new GameState(st);
		}

		// One scored copy is stored per group the win tile could belong to, so a tile that fits
		// several groups yields several results.
		for (int i = 0; i < 4; i++)
			switch (st.counters[i].kind) {

			case 1:
				if (st.winTile == st.counters[i].firstTile) {
					st.waitType = 2;
					// A triplet finished by ron counts as open (kind 2) for fu, then is
					// restored.
					if ((st.agariFlags & 0x1) != 0)
						st.counters[i].kind = 2;
					calcAgariResult(st);
					st.counters[i].kind = 1;

					// completedByWin marks the group only in the stored copy and is reset before
					// the next variant.
					st.counters[i].completedByWin = 1;
					agariResults[(agariResultCount++)] = new GameState(st);
					st.counters[i].completedByWin = 0;
				}

				break;

			case 16:
				// Wait types: 4 is a middle wait, 3 an edge wait (x12 waiting on 3 or 89 waiting
				// on 7), and 5 a two-sided wait. Wait types 1, 3 and 4 earn 2 fu.
				if (st.winTile == st.counters[i].firstTile + 1) {
					st.waitType = 4;
					calcAgariResult(st);
					st.counters[i].completedByWin = 1;
					agariResults[(agariResultCount++)] = new GameState(st);
					st.counters[i].completedByWin = 0;
				} else if (st.winTile == st.counters[i].firstTile) {
					if ((st.winTile & 0xF) == 7) {
						st.waitType = 3;
					} else {
						st.waitType = 5;
					}
					calcAgariResult(st);
					st.counters[i].completedByWin = 1;
					agariResults[(agariResultCount++)] = new GameState(st);
					st.counters[i].completedByWin = 0;
				} else if (st.winTile == st.counters[i].firstTile + 2) {
					// The mirror of the case above: on a run starting at rank 1, winning on its
					// last tile (rank 3) is the edge wait; any other end is two-sided.
					if ((st.winTile & 0xF) == 3) {
						st.waitType = 3;
					} else {
						st.waitType = 5;
					}
					calcAgariResult(st);
					st.counters[i].completedByWin = 1;
					agariResults[(agariResultCount++)] = new GameState(st);
					st.counters[i].completedByWin = 0;
				}

			}
	}

	/**
	 * Rounds up to the next multiple of 10. Example: 32 becomes 40, and 30 stays 30.
	 */
	public static int roundUpTen(int tensu2) {
		return (tensu2 + 9) / 10 * 10;
	}

	/**
	 * Returns 1 for three runs (kind 16 or 32) starting at t, t+16 and t+32: the same ranks in the
	 * three number groups.
	 */
	private int isConsecutiveTriple(GameState st, int n1, int n2, int n3) {
		boolean rv = false;

		if (((st.counters[n1].kind & 0x30) != 0) && ((st.counters[n2].kind & 0x30) != 0)
				&& ((st.counters[n3].kind & 0x30) != 0) && (st.counters[n2].firstTile == st.counters[n1].firstTile + 16)
				&& (st.counters[n3].firstTile == st.counters[n1].firstTile + 32)) {
			rv = true;
		}

		return rv ? 1 : 0;
	}

	/**
	 * Scores one decomposition into st: fu, han entries and basePoints. The special forms fix fu
	 * first: 25 for 0x4000 and 0x2000, while 0x8000 skips the count. Otherwise fu is the base 20
	 * (30 for a concealed ron) plus 2 for tsumo, 2 for a single, edge or middle wait, 2 for a
	 * yakuhai pair, and the group fu, rounded up to ten. Flag entries, calcYaku entries and dora
	 * then decide basePoints.
	 */
	private void calcAgariResult(GameState st) {
		st.yakuCount = 0;
		st.han = 0;
		st.yakumanCount = 0;
		st.waitFu = 0;
		st.tsumoFu = 0;
		st.pairFu = 0;

		int fixed;
		int fu;
		int baseFu;
		int rawFu;
		// The 0x4000 form, set by checkKokushi, is worth 13 han with one yakuman count, or 15 han
		// with two when yakuEnabled[4] is set and the win tile is the pair.
		if ((st.agariFlags & 0x4000) != 0) {

			if ((yakuEnabled[4] != 0) && (st.pairTile == st.winTile)) {
				st.entries[st.yakuCount].id = 54;
				st.entries[st.yakuCount].han = 15;
				st.entries[st.yakuCount].yakumanCount = 2;
			} else {
				st.entries[st.yakuCount].id = 53;
				st.entries[st.yakuCount].han = 13;
				st.entries[st.yakuCount].yakumanCount = 1;
			}

			st.yakuCount += 1;
			fu = 25;
			fixed = 1;
			baseFu = 25;
			rawFu = 25;
		} else {
			fixed = 0;
			fu = 0;
			baseFu = 0;
			rawFu = 0;
		}

		// 0x8000 only fixes the fu count; its 13-han entry (id 57) comes later from the first-turn
		// branch.
		if ((fixed == 0) && ((st.agariFlags & 0x8000) != 0)) {
			fixed = 1;
		}

		int fuExtra;
		// The 0x2000 form (seven pairs, from checkChiitoitsu) gets 25 fu and a 2-han entry, id 30.
		if ((fixed == 0) && ((st.agariFlags & 0x2000) != 0)) {
			fu = 25;
			fuExtra = 5;

			st.entries[st.yakuCount].id = 30;
			st.entries[st.yakuCount].han = 2;
			st.entries[st.yakuCount].yakumanCount = 0;
			st.yakuCount += 1;

			fixed = 1;
			baseFu = 25;
			rawFu = 25;
		} else {
			fuExtra = 0;
		}

		if (fixed == 0) {
			baseFu = 20;

			// A tsumo adds 2 fu. A ron by a concealed hand raises the base to 30 instead.
			if ((st.agariFlags & 0x1) == 0) {
				st.tsumoFu = 2;
				fuExtra = 2;
			} else if ((st.agariFlags & 0x1000) != 0) {
				baseFu = 30;
			}

			if ((st.waitType == 1) || (st.waitType == 4) || (st.waitType == 3)) {
				st.waitFu = 2;
				fuExtra += 2;
			}

			if (yakuhaiHan[st.pairTile] != 0) {
				st.pairFu = 2;
				fuExtra += 2;
			}

			int yakuhai_dbl = 0;
			int yakuhai = 0;

			// Group fu: concealed triplet 4, open triplet 2, concealed quad 16, open quad 8,
			// doubled for tiles with terminal, dragon or wind attributes. Example: a concealed
			// quad of a wind kind earns 32.
			for (int i = 0; i < 4; i++) {
				int x = st.counters[i].firstTile;

				int x1;
				switch (st.counters[i].kind) {
				case 1:
					x1 = 4;
					break;
				case 2:
					x1 = 2;
					break;
				case 4:
					x1 = 16;
					break;
				case 8:
					x1 = 8;
					break;
				default:
					x1 = 0;
					break;
				}

				// Runs (kinds 16/32) stay at 0 fu because they fall into the default case.
				if ((tileAttrs[x] & 0x7) != 0) {
					x1 *= 2;
				}
				st.counters[i].fu = x1;

				fuExtra += x1;

				if (yakuhaiHan[x] != 0) {
					// A yakuhaiHan value of 2 means the tile is both the round and the seat wind.
					if (yakuhaiHan[x] == 2) {
						yakuhai_dbl += yakuhaiHan[x];
					} else {
						yakuhai += yakuhaiHan[x];
					}
				}
			}

			if (yakuhai > 0) {
				st.entries[st.yakuCount].id = 35;
				st.entries[st.yakuCount].han = yakuhai;
				st.entries[st.yakuCount].yakumanCount = 0;
				st.yakuCount += 1;
			}
			if (yakuhai_dbl > 0) {
				st.entries[st.yakuCount].id = 36;
				st.entries[st.yakuCount].han = yakuhai_dbl;
				st.entries[st.yakuCount].yakumanCount = 0;
				st.yakuCount += 1;
			}

			// Example: a concealed ron at 30, a middle wait for 2 and a concealed triplet of a
			// simple for 4 give 36, which rounds to 40.
			rawFu = baseFu + fuExtra;
			fu = (rawFu + 9) / 10 * 10;
		}

		// Only an open ron with no extra fu reaches 20 here, because tsumo always adds 2 and a
		// concealed ron starts at 30; it is lifted to 30.
		if (rawFu == 20) {
			fu = 30;
			fuExtra = 0;
			rawFu = 30;
		}

		// A concealed tsumo earns id 4. If the 2 tsumo fu were its only extra fu, the hand drops
		// back to 20 fu with extraFu 0, and calcYaku then adds id 6. Example: 22 raw fu was
		// rounded to 30 above and ends at 20 here.
		if (((st.agariFlags & 0x1) == 0) && ((st.agariFlags & 0x1000) != 0)) {
			st.entries[st.yakuCount].id = 4;
			st.entries[st.yakuCount].han = 1;
			st.entries[st.yakuCount].yakumanCount = 0;
			st.yakuCount += 1;

			if (fuExtra == 2) {
				st.tsumoFu = 0;
				fu = 20;
				fuExtra = 0;
				baseFu = 20;
				rawFu = 20;
			}
		}

		st.fu = rawFu;
		st.baseFu = baseFu;
		st.extraFu = fuExtra;

		// Board bits copied into agariFlags become entries: 0x2 gives id 1, 0x8 id 2, 0x4 id 3
		// (unless kuiBonusRule), 0x10 id 33, 0x200 id 34, and 0x40 gives id 32 on a ron or id 31
		// on a tsumo.
		if ((st.agariFlags & 0x2) != 0) {
			st.entries[st.yakuCount].id = 1;
			st.entries[st.yakuCount].han = 1;
			st.entries[st.yakuCount].yakumanCount = 0;
			st.yakuCount += 1;
		}

		if ((st.agariFlags & 0x8) != 0) {
			st.entries[st.yakuCount].id = 2;
			st.entries[st.yakuCount].han = 2;
			st.entries[st.yakuCount].yakumanCount = 0;
			st.yakuCount += 1;
		}

		if (((st.agariFlags & 0x4) != 0) && (rule.kuiBonusRule == 0)) {
			st.entries[st.yakuCount].id = 3;
			st.entries[st.yakuCount].han = 1;
			st.entries[st.yakuCount].yakumanCount = 0;
			st.yakuCount += 1;
		}

		if ((st.agariFlags & 0x10) != 0) {
			st.entries[st.yakuCount].id = 33;
			st.entries[st.yakuCount].han = 1;
			st.entries[st.yakuCount].yakumanCount = 0;
			st.yakuCount += 1;
		}

		if ((st.agariFlags & 0x200) != 0) {
			st.entries[st.yakuCount].id = 34;
			st.entries[st.yakuCount].han = 1;
			st.entries[st.yakuCount].yakumanCount = 0;
			st.yakuCount += 1;
		}

		if ((st.agariFlags & 0x40) != 0) {
			if ((st.agariFlags & 0x1) != 0)
				st.entries[st.yakuCount].id = 32;
			else {
				st.entries[st.yakuCount].id = 31;
			}

			st.entries[st.yakuCount].han = 1;
			st.entries[st.yakuCount].yakumanCount = 0;
			st.yakuCount += 1;
		}

		// First-turn bit 0x20. A tsumo gives a 13-han entry: 57 with the 0x8000 form, 39 with the
		// dealer bit 0x80, otherwise 40. A ron only adds id 41 at 8 han, and only under
		// specialRule.
		if ((st.agariFlags & 0x20) != 0) {
			if ((st.agariFlags & 0x1) == 0) {
				if ((st.agariFlags & 0x8000) != 0) {
					st.entries[st.yakuCount].id = 57;
					st.entries[st.yakuCount].han = 13;
					st.entries[st.yakuCount].yakumanCount = 1;
					fu = 25;
					st.fu = 25;
					st.yakuCount += 1;
				} else if ((st.agariFlags & 0x80) != 0) {
					st.entries[st.yakuCount].id = 39;
					st.entries[st.yakuCount].han = 13;
					st.entries[st.yakuCount].yakumanCount = 1;
					st.yakuCount += 1;
				} else {
					st.entries[st.yakuCount].id = 40;
					st.entries[st.yakuCount].han = 13;
					st.entries[st.yakuCount].yakumanCount = 1;
					st.yakuCount += 1;
				}
			} else if (rule.specialRule != 0) {
				st.entries[st.yakuCount].id = 41;
				st.entries[st.yakuCount].han = 8;
				st.yakuCount += 1;
			}
		}

		// Flag 0x400 comes from evaluateHand once the dealer reaches seven renchan with
		// yakuEnabled[8] set.
		if ((st.agariFlags & 0x400) != 0) {
			st.entries[st.yakuCount].id = 58;
			st.entries[st.yakuCount].han = 13;
			st.entries[st.yakuCount].yakumanCount = 1;
			st.yakuCount += 1;
		}

		calcYaku(st);

		// With the 53, 54 or 57 entries present, ids 4, 6, 13 and 8 are dropped if calcYaku added
		// them, and the list is compacted in place.
		boolean flag_kokushi = false;
		for (int i = 0; i < st.yakuCount; i++) {
			if (st.entries[i].id == 53) {
				log("_calc_agari() kokushi");
				flag_kokushi = true;
			}
			if (st.entries[i].id == 54) {
				log("_calc_agari() kokushi junsei");
				flag_kokushi = true;
			}
			if (st.entries[i].id == 57) {
				log("_calc_agari() 13puto");
				flag_kokushi = true;
			}
		}

		if (flag_kokushi) {
			int j = 0;
			for (int i = 0; i < st.yakuCount; i++) {
				if (st.entries[i].id == 4)
					continue;
				if (st.entries[i].id == 6)
					continue;
				if (st.entries[i].id == 13)
					continue;
				if (st.entries[i].id == 8)
					continue;

				st.entries[j] = new Yaku(st.entries[i]);
				j++;
			}

			st.yakuCount = j;
		}

		int yakuman = 0;
		int yakus = 0;

		for (int i = 0; i < st.yakuCount; i++) {
			yakus += st.entries[i].han;
			yakuman += st.entries[i].yakumanCount;
		}

		// specialRule ignores yakuman counts, so every hand is scored through the han path.
		if (rule.specialRule != 0)
			yakuman = 0;
		if (yakuman == 0) {
			int point = fu * 4;

			// A hand with no entry has no yaku and gets basePoints 0, which callers read as a
			// completed form that cannot win. Otherwise dora han (entry 37) are added before the
			// doubling.
			if (yakus >= 1) {
				int extra_han = calcDoraBonus(st);

				if (extra_han != 0) {
					st.entries[st.yakuCount].id = 37;
					st.entries[st.yakuCount].han = extra_han;
					st.entries[st.yakuCount].yakumanCount = 0;
					st.yakuCount += 1;
				}

				yakus += extra_han;
			} else {
				point = 0;
			}

			// point is fu*4 doubled once per han, capped at 99999900 so that large han counts
			// cannot overflow an int. Example: 30 fu and 3 han give 120*8 = 960.
			for (int i = 0; i < yakus; i++) {
				point *= 2;
				if (point > 99999900) {
					point = 99999900;
					break;
				}
			}

			st.han = yakus;
			st.yakumanCount = 0;
			st.basePoints = point;

			// Limit steps replace the doubled value: 13 han or more give 8000, 11 to 12 give 6000,
			// 8 to 10 give 4000, 6 to 7 give 3000, and any other value reaching 2000 is cut to
			// 2000. Example: 40 fu and 4 han give 2560, which becomes 2000.
			if (rule.specialRule == 0)
				if (yakus >= 13) {
					st.basePoints = 8000;
				} else if (yakus >= 11)
					st.basePoints = 6000;
				else if (yakus >= 8)
					st.basePoints = 4000;
				else if (yakus >= 6)
					st.basePoints = 3000;
				else if (point >= 2000)
					st.basePoints = 2000;
		} else {
			// A yakuman hand keeps only the entries that carry a yakuman count and is worth 8000
			// per count (two counts give 16000), with fu and han cleared.
			int j = 0;

			for (int i = 0; i < st.yakuCount; i++) {
				if (st.entries[i].yakumanCount == 0)
					continue;

				st.entries[j] = new Yaku(st.entries[i]);
				j++;
			}

			st.yakuCount = j;

			st.fu = 0;
			st.han = 0;
			st.yakumanCount = yakuman;
			st.basePoints = (yakuman * 8000);
		}

		// With chipAllowed at 0, a first-turn hand below 4000 is replaced by a single id 41 entry
		// worth 8 han and 4000.
		if ((rule.chipAllowed == 0) && (st.basePoints < 4000) && ((st.agariFlags & 0x20) != 0)) {
			st.fu = 0;
			st.extraFu = 0;

			st.entries[0].id = 41;
			st.entries[0].han = 8;
			st.entries[0].yakumanCount = 0;
			st.yakuCount = 1;
			st.han = 8;
			st.yakumanCount = 0;
			st.basePoints = 4000;
		}
	}

	/**
	 * Used on a scratch board in checkKanKeepsWait. It adds the drawn tile, sorts, and moves the
	 * four tiles of kind _sutehai2 into a type-7 meld, which turns 13 concealed tiles into 10 for
	 * countTallies.
	 */
	private void addAndRemoveQuad(Board ba, int _sutehai2) {
		ba.handTiles[(ba.handCount++)] = ba.drawnTile;
		sortTiles(ba.handTiles, ba.handCount);
		int i = 0;
		while ((ba.handTiles[i] & 0x3F) != _sutehai2) {
			i++;
		}
		int a = ba.handTiles[(i + 0)];
		int b = ba.handTiles[(i + 1)];
		int c = ba.handTiles[(i + 2)];
		int d = ba.handTiles[(i + 3)];
		ba.handTiles[(i + 0)] = 63;
		ba.handTiles[(i + 1)] = 63;
		ba.handTiles[(i + 2)] = 63;
		ba.handTiles[(i + 3)] = 63;
		ba.meldTypes[ba.meldCount] = 7;
		ba.meldTiles[ba.meldCount][0] = a;
		ba.meldTiles[ba.meldCount][1] = b;
		ba.meldTiles[ba.meldCount][2] = c;
		ba.meldTiles[ba.meldCount][3] = d;

		ba.meldCount += 1;
		sortTiles(ba.handTiles, ba.handCount);
		ba.handCount -= 4;
	}

	/**
	 * Insertion sort of the lanes by value. Two tallies holding the same groups then compare equal
	 * lane by lane in addUniqueTally.
	 */
	private void sortTally(Tally ta) {
		for (int i = 1; i < ta.total; i++) {
			int v = ta.lanes[i];
			int j = i;
			while ((j > 0) && (v - ta.lanes[(j - 1)] < 0)) {
				ta.lanes[j] = ta.lanes[(j - 1)];
				j--;
			}
			ta.lanes[j] = v;
		}
	}

	/**
	 * Twelve tiles must split into four complete groups, so only a triplet (k=5) or a run (k=6)
	 * starting at the lowest tile is tried before recursing into expand9.
	 */
	private void expand12(Tally ta2, int[] tiles2) {
		int[] tiles3 = new int[16];

		if ((tiles2[1] == tiles2[0]) && (tiles2[2] == tiles2[0])) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1280);
			copyWithout(tiles3, tiles2, 12, 1, 2);
			expand9(ta3, tiles3);
		}
		int ptr13 = findIndex(tiles2, 1, tiles2[0] + 1);
		int ptr15 = findIndex(tiles2, 1, tiles2[0] + 2);
		if ((ptr13 > 0) && (ptr15 > 0)) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1536);
			copyWithout(tiles3, tiles2, 12, ptr13, ptr15);
			expand9(ta3, tiles3);
		}
	}

	/**
	 * Returns 1 for runs starting at t, t+3 and t+6: ranks 1 to 9 of one group when t is rank 1.
	 */
	private int isSequenceChain(GameState st, int n1, int n2, int n3) {
		boolean rv = false;

		if (((st.counters[n1].kind & 0x30) != 0) && ((st.counters[n2].kind & 0x30) != 0)
				&& ((st.counters[n3].kind & 0x30) != 0) && (st.counters[n2].firstTile == st.counters[n1].firstTile + 3)
				&& (st.counters[n3].firstTile == st.counters[n1].firstTile + 6)) {
			rv = true;
		}

		return rv ? 1 : 0;
	}

	/**
	 * Adds the pattern-based entries after calcAgariResult's flag entries. The tile_flag_* values
	 * track which tile classes the decomposition uses. The method also counts concealed triplets
	 * and quads, records which groups appear among all collected tiles, and checks the dragon and
	 * wind groups. Entries worth more when concealed test agariFlags 0x1000.
	 */
	private void calcYaku(GameState st) {
		int[] tiles2 = new int[20];
		int[] flags = new int[4];
		int[] counts = new int[16];

		// n tiles are written into tiles2; the suit and color checks below scan them.
		int n = collectTiles(st, tiles2);

		int size = 4;
		if ((st.agariFlags & 0x2000) != 0) {
			size = 6;
		}

		// Each flag ends at 0 only if nothing contradicted it. yaochu 0 means no terminal or honor
		// anywhere. non_terminal 0 means only terminal kinds, non_honor 0 only honor kinds, simple
		// 0 no simple pair or triplet and no run. junchan_ng 0 means every group holds a terminal
		// and no honors appear. chanta_ng 0 means every group holds a terminal or honor.
		int tile_flag_simple = 0;
		int tile_flag_non_honor;
		int tile_flag_chanta_ng;
		int tile_flag_junchan_ng;
		int tile_flag_yaochu;
		int tile_flag_non_terminal;

		// the pair decides the starting flags
		if ((tileAttrs[st.pairTile] & 0x1) != 0) {
			tile_flag_non_honor = 1;
			tile_flag_chanta_ng = 0;
			tile_flag_junchan_ng = 0;
			tile_flag_yaochu = 1;
			tile_flag_non_terminal = 0;
		} else if ((tileAttrs[st.pairTile] & 0x6) != 0) {
			tile_flag_chanta_ng = 0;
			tile_flag_junchan_ng = 1;
			tile_flag_yaochu = 1;
			tile_flag_non_terminal = 1;
			tile_flag_non_honor = 0;
		} else {
			tile_flag_non_honor = 1;
			tile_flag_chanta_ng = 1;
			tile_flag_junchan_ng = 1;
			tile_flag_yaochu = 0;
			tile_flag_non_terminal = 1;
			tile_flag_simple = 1;
		}

		// Triplet, quad and kind-64 groups are judged by their tile. Runs are judged by their
		// start: ranks 2 to 6 make the run all simples, while ranks 1 and 7 include a terminal.
		for (int i = 0; i < size; i++) {
			switch (st.counters[i].kind) {
			case 1:
			case 2:
			case 4:
			case 8:
			case 64:
				if ((tileAttrs[st.counters[i].firstTile] & 0x1) != 0) {
					tile_flag_yaochu = 1;
					tile_flag_non_honor = 1;
					break;
				}
				if ((tileAttrs[st.counters[i].firstTile] & 0x6) != 0) {
					tile_flag_junchan_ng = 1;
					tile_flag_non_terminal = 1;
					tile_flag_yaochu = 1;
					break;
				}
				tile_flag_simple = 1;
				tile_flag_non_terminal = 1;
				tile_flag_chanta_ng = 1;
				tile_flag_junchan_ng = 1;
				tile_flag_non_honor = 1;
				break;

			case 16:
			case 32: {
				tile_flag_simple = 1;
				// x is the rank of the run's first tile.
				int x = st.counters[i].firstTile & 0xF;
				if ((x > 1) && (x < 7)) {
					tile_flag_non_terminal = 1;
					tile_flag_chanta_ng = 1;
					tile_flag_junchan_ng = 1;
					tile_flag_non_honor = 1;
					break;
				}
				tile_flag_non_terminal = 1;
				tile_flag_yaochu = 1;
				tile_flag_non_honor = 1;
				break;
			}

			default:
				break;
			}
		}

		// The special forms set these three flags so they cannot also collect the terminal-only,
		// honor-only or no-simples entries.
		if ((st.agariFlags & 0x4000) != 0) {
			tile_flag_simple = 1;
			tile_flag_non_honor = 1;
			tile_flag_non_terminal = 1;
		}

		if ((st.agariFlags & 0x8000) != 0) {
			tile_flag_simple = 1;
			tile_flag_non_honor = 1;
			tile_flag_non_terminal = 1;
		}

		// A concealed form with no fu beyond the base, outside the 0x4000 form, earns id 6.
		if ((st.extraFu == 0) && ((st.agariFlags & 0x1000) != 0) && ((st.agariFlags & 0x4000) == 0)) {
			st.entries[st.yakuCount].id = 6;
			st.entries[st.yakuCount].han = 1;
			st.entries[st.yakuCount].yakumanCount = 0;
			st.yakuCount += 1;
		}

		// Id 5 needs no terminal or honor tile anywhere. With kuiTanyao set, only concealed hands
		// get it.
		if ((tile_flag_yaochu == 0) && ((rule.kuiTanyao == 0) || ((st.agariFlags & 0x1000) != 0))) {
			st.entries[st.yakuCount].id = 5;
			st.entries[st.yakuCount].han = 1;
			st.entries[st.yakuCount].yakumanCount = 0;
			st.yakuCount += 1;
		}

		// With sorted counters, identical runs in counters 0/1 and 2/3 give id 12 to a concealed
		// hand. Otherwise one identical pair gives id 7, unless isTripleOfKind finds three
		// identical runs (ids 19/20).
		if (((st.agariFlags & 0x1000) != 0) && (hasAdjacentTriplet(st, 0) != 0) && (hasAdjacentTriplet(st, 2) != 0)) {
			st.entries[st.yakuCount].id = 12;
			st.entries[st.yakuCount].han = 3;
			st.entries[st.yakuCount].yakumanCount = 0;
			st.yakuCount += 1;
		} else if ((isTripleOfKind(st, 0, 1, 2) == 0) && (isTripleOfKind(st, 0, 1, 3) == 0)
				&& (isTripleOfKind(st, 0, 2, 3) == 0) && (isTripleOfKind(st, 1, 2, 3) == 0)) {
			if (((st.agariFlags & 0x1000) != 0)
					&& ((hasAdjacentTriplet(st, 0) != 0) || (hasAdjacentTriplet(st, 1) != 0) || (hasAdjacentTriplet(st, 2) != 0))) {
				st.entries[st.yakuCount].id = 7;
				st.entries[st.yakuCount].han = 1;
				st.entries[st.yakuCount].yakumanCount = 0;
				st.yakuCount += 1;
			}
		} else {
			if ((st.agariFlags & 0x1000) != 0) {
				st.entries[st.yakuCount].id = 19;
				st.entries[st.yakuCount].han = 2;
			} else {
				st.entries[st.yakuCount].id = 20;
				st.entries[st.yakuCount].han = 1;
			}

			st.entries[st.yakuCount].yakumanCount = 0;
			st.yakuCount += 1;
		}

		// Only the first matching class is awarded, tested from the strictest down.
		if (tile_flag_non_terminal == 0) {
			st.entries[st.yakuCount].id = 46;
			st.entries[st.yakuCount].han = 13;
			st.entries[st.yakuCount].yakumanCount = 1;
			st.yakuCount += 1;
		} else if (tile_flag_non_honor == 0) {
			st.entries[st.yakuCount].id = 45;
			st.entries[st.yakuCount].han = 13;
			st.entries[st.yakuCount].yakumanCount = 1;
			st.yakuCount += 1;
		} else if (tile_flag_simple == 0) {
			st.entries[st.yakuCount].id = 23;
			st.entries[st.yakuCount].han = 2;
			st.entries[st.yakuCount].yakumanCount = 0;
			st.yakuCount += 1;
		} else if ((tile_flag_junchan_ng == 0) && ((st.agariFlags & 0x4000) == 0)) {
			if ((st.agariFlags & 0x1000) != 0) {
				st.entries[st.yakuCount].id = 13;
				st.entries[st.yakuCount].han = 3;
			} else {
				st.entries[st.yakuCount].id = 14;
				st.entries[st.yakuCount].han = 2;
			}

			st.entries[st.yakuCount].yakumanCount = 0;
			st.yakuCount += 1;
		} else if ((tile_flag_chanta_ng == 0) && ((st.agariFlags & 0x4000) == 0)) {
			if ((st.agariFlags & 0x1000) != 0) {
				st.entries[st.yakuCount].id = 15;
				st.entries[st.yakuCount].han = 2;
			} else {
				st.entries[st.yakuCount].id = 16;
				st.entries[st.yakuCount].han = 1;
			}

			st.entries[st.yakuCount].yakumanCount = 0;
			st.yakuCount += 1;
		}

		// All four triples of counters 0 to 3 are tried because the matching groups can sit
		// anywhere in the sorted order.
		if ((isConsecutiveTriple(st, 0, 1, 2) != 0) || (isConsecutiveTriple(st, 0, 1, 3) != 0)
				|| (isConsecutiveTriple(st, 0, 2, 3) != 0) || (isConsecutiveTriple(st, 1, 2, 3) != 0)) {
			if ((st.agariFlags & 0x1000) != 0) {
				st.entries[st.yakuCount].id = 17;
				st.entries[st.yakuCount].han = 2;
			} else {
				st.entries[st.yakuCount].id = 18;
				st.entries[st.yakuCount].han = 1;
			}

			st.entries[st.yakuCount].yakumanCount = 0;
			st.yakuCount += 1;
		}

		// The same four triples are checked for runs at t, t+3 and t+6 (ids 21/22).
		if ((isSequenceChain(st, 0, 1, 2) != 0) || (isSequenceChain(st, 0, 1, 3) != 0)
				|| (isSequenceChain(st, 0, 2, 3) != 0) || (isSequenceChain(st, 1, 2, 3) != 0)) {
			if ((st.agariFlags & 0x1000) != 0) {
				st.entries[st.yakuCount].id = 21;
				st.entries[st.yakuCount].han = 2;
			} else {
				st.entries[st.yakuCount].id = 22;
				st.entries[st.yakuCount].han = 1;
			}

			st.entries[st.yakuCount].yakumanCount = 0;
			st.yakuCount += 1;
		}

		// Triplets or quads at t, t+16 and t+32: the same rank in the three number groups (id 29).
		if ((isNumberTriple(st, 0, 1, 2) != 0) || (isNumberTriple(st, 0, 1, 3) != 0)
				|| (isNumberTriple(st, 0, 2, 3) != 0) || (isNumberTriple(st, 1, 2, 3) != 0)) {
			st.entries[st.yakuCount].id = 29;
			st.entries[st.yakuCount].han = 2;
			st.entries[st.yakuCount].yakumanCount = 0;
			st.yakuCount += 1;
		}

		// Triplets or quads at t, t+1 and t+2 (id 25), counted only while yakuEnabled[1] is set.
		if ((isNumberSequence(st, 0, 1, 2) != 0) || (isNumberSequence(st, 0, 1, 3) != 0)
				|| (isNumberSequence(st, 0, 2, 3) != 0) || (isNumberSequence(st, 1, 2, 3) != 0)) {
			st.entries[st.yakuCount].id = 25;
			st.entries[st.yakuCount].han = 2;
			st.entries[st.yakuCount].yakumanCount = 0;
			st.yakuCount += 1;
		}

		// kind & 0x5 counts concealed triplets and quads (kinds 1 and 4), & 0xC counts quads (4
		// and 8), & 0xF counts any triplet or quad. Example: two concealed triplets, an open
		// triplet and a concealed quad give 3, 1 and 4.
		int total_toky = 0;
		int total_koiy = 0;
		int total_toiy = 0;
		for (int i = 0; i < 4; i++) {
			if ((st.counters[i].kind & 0x5) != 0)
				total_toiy++;
			if ((st.counters[i].kind & 0xC) != 0)
				total_koiy++;
			if ((st.counters[i].kind & 0xF) != 0) {
				total_toky++;
			}
		}

		if (total_toiy == 3) {
			st.entries[st.yakuCount].id = 26;
			st.entries[st.yakuCount].han = 2;
			st.entries[st.yakuCount].yakumanCount = 0;
			st.yakuCount += 1;
		}

		if (total_toiy == 4) {
			// Four concealed triplets or quads with a single-tile wait take id 49 when
			// yakuEnabled[2] is set; otherwise they take id 48.
			if ((yakuEnabled[2] != 0) && (st.waitType == 1)) {
				st.entries[st.yakuCount].id = 49;
				st.entries[st.yakuCount].han = 15;
				st.entries[st.yakuCount].yakumanCount = 2;
				st.yakuCount += 1;
			} else {
				st.entries[st.yakuCount].id = 48;
				st.entries[st.yakuCount].han = 13;
				st.entries[st.yakuCount].yakumanCount = 1;
				st.yakuCount += 1;
			}
		}

		if (total_koiy == 3) {
			st.entries[st.yakuCount].id = 27;
			st.entries[st.yakuCount].han = 2;
			st.entries[st.yakuCount].yakumanCount = 0;
			st.yakuCount += 1;
		}

		if (total_koiy == 4) {
			st.entries[st.yakuCount].id = 50;
			st.entries[st.yakuCount].han = 13;
			st.entries[st.yakuCount].yakumanCount = 1;
			st.yakuCount += 1;
		}

		if (total_toky == 4) {
			st.entries[st.yakuCount].id = 24;
			st.entries[st.yakuCount].han = 2;
			st.entries[st.yakuCount].yakumanCount = 0;
			st.yakuCount += 1;
		}

		// flags[g] records whether group g appears; index 3 is the honor group.
		for (int i = 0; i < 4; i++) {
			flags[i] = 0;
		}

		// mark which suits (and honors) appear
		for (int i = 0; i < n; i++) {
			flags[(tiles2[i] >> 4 & 0x3)] = 1;
		}

		// One number group with no honors, outside the 0x4000 form. The checks below read
		// handTiles and tileCount, the fourteen tiles evaluateHand stored, rather than the
		// decomposition.
		if ((flags[3] == 0) && (flags[0] + flags[1] + flags[2] == 1) && ((st.agariFlags & 0x4000) == 0)) {

			if (yakuEnabled[5] != 0) {
				for (int i = 0; i < 16; i++)
					counts[i] = 0;
				for (int i = 0; i < tileCount; i++)
					counts[(handTiles[i] & 0xF)] += 1;
				log(String.format("bbb[1]=%d", new Object[] { Integer.valueOf(flags[1]) }));
				log(String.format("xxx[2]=%d", new Object[] { Integer.valueOf(counts[2]) }));
				log(String.format("xxx[3]=%d", new Object[] { Integer.valueOf(counts[3]) }));
				log(String.format("xxx[4]=%d", new Object[] { Integer.valueOf(counts[4]) }));
				log(String.format("xxx[5]=%d", new Object[] { Integer.valueOf(counts[5]) }));
				log(String.format("xxx[6]=%d", new Object[] { Integer.valueOf(counts[6]) }));
				log(String.format("xxx[7]=%d", new Object[] { Integer.valueOf(counts[7]) }));
				log(String.format("xxx[8]=%d", new Object[] { Integer.valueOf(counts[8]) }));
				// Id 55 needs group index 1 and exactly two tiles of every rank from 2 to 8.
				if ((flags[1] == 1) && (counts[2] == 2) && (counts[3] == 2) && (counts[4] == 2) && (counts[5] == 2)
						&& (counts[6] == 2) && (counts[7] == 2) && (counts[8] == 2)) {

					log("大車輪");

					st.entries[st.yakuCount].id = 55;
					st.entries[st.yakuCount].han = 13;
					st.entries[st.yakuCount].yakumanCount = 1;
					st.yakuCount += 1;
				}
			}

			if ((st.agariFlags & 0x1000) != 0) {
				for (int i = 0; i < 16; i++)
					counts[i] = 0;
				for (int i = 0; i < tileCount; i++) {
					counts[(handTiles[i] & 0xF)] += 1;
				}
				int num = 0;
				for (int i = 1; i <= 9; i++)
					if (counts[i] != 0)
						num++;
				// A concealed hand holding all nine ranks with at least three 1s and three 9s.
				// With yakuEnabled[3], an even count of the winning tile's rank (the last entry in
				// handTiles) gives id 52 instead of 51. Example: 1112345678999 winning on 5 holds
				// two 5s, so it scores 52.
				if ((num == 9) && (counts[1] >= 3) && (counts[9] >= 3)) {
					if ((yakuEnabled[3] != 0) && ((counts[(handTiles[(tileCount - 1)] & 0xF)] & 0x1) == 0)) {
						st.entries[st.yakuCount].id = 52;
						st.entries[st.yakuCount].han = 15;
						st.entries[st.yakuCount].yakumanCount = 2;
						st.yakuCount += 1;
					} else {
						st.entries[st.yakuCount].id = 51;
						st.entries[st.yakuCount].han = 13;
						st.entries[st.yakuCount].yakumanCount = 1;
						st.yakuCount += 1;
					}
				}
			}

			// With group index 0 only, id 56 needs a rank sum of at least 100 over all collected
			// tiles. With 14 tiles that means an average rank above 7.1.
			if ((yakuEnabled[6] != 0) && (flags[0] == 1)) {
				int sum = 0;
				for (int i = 0; i < n; i++)
					sum += (tiles2[i] & 0xF);
				if (sum >= 100) {
					st.entries[st.yakuCount].id = 56;
					st.entries[st.yakuCount].han = 13;
					st.entries[st.yakuCount].yakumanCount = 1;
					st.yakuCount += 1;
				}
			}

			if ((st.agariFlags & 0x1000) != 0) {
				st.entries[st.yakuCount].id = 8;
				st.entries[st.yakuCount].han = 6;
			} else {
				st.entries[st.yakuCount].id = 9;
				st.entries[st.yakuCount].han = 5;
			}

			st.entries[st.yakuCount].yakumanCount = 0;
			st.yakuCount += 1;
		}

		// One number group plus honors gives id 10 when concealed and id 11 when open.
		if ((flags[3] == 1) && (flags[0] + flags[1] + flags[2] == 1)) {
			if ((st.agariFlags & 0x1000) != 0) {
				st.entries[st.yakuCount].id = 10;
				st.entries[st.yakuCount].han = 3;
			} else {
				st.entries[st.yakuCount].id = 11;
				st.entries[st.yakuCount].han = 2;
			}

			st.entries[st.yakuCount].yakumanCount = 0;
			st.yakuCount += 1;
		}

		// The loop stops at the first tile without attribute 0x10. Reaching the end with at least
		// 14 tiles gives id 47.
		int i = 0;
		while ((i < n) && ((tileAttrs[tiles2[i]] & 0x10) != 0)) {
			i++;
		}
		if ((i == n) && (n >= 14)) {
			st.entries[st.yakuCount].id = 47;
			st.entries[st.yakuCount].han = 13;
			st.entries[st.yakuCount].yakumanCount = 1;
			st.yakuCount += 1;
		}

		// Skipped for the 0x2000, 0x4000 and 0x8000 forms, whose counters are not triplets.
		if ((st.agariFlags & 0xE000) == 0) {
			int cnt = 0;
			for (i = 0; i < 4; i++) {
				// A group starting on a dragon can only be a triplet or quad, because no honor
				// code has a following code, so no run can start there.
				if ((tileAttrs[st.counters[i].firstTile] & 0x2) != 0)
					cnt++;
			}
			if (cnt == 3) {
				st.entries[st.yakuCount].id = 42;
				st.entries[st.yakuCount].han = 13;
				st.entries[st.yakuCount].yakumanCount = 1;
				st.yakuCount += 1;
			}

			// Two dragon groups plus a dragon pair give id 28. Three dragon groups gave id 42
			// above.
			if ((cnt == 2) && ((tileAttrs[st.pairTile] & 0x2) != 0)) {
				st.entries[st.yakuCount].id = 28;
				st.entries[st.yakuCount].han = 2;
				st.entries[st.yakuCount].yakumanCount = 0;
				st.yakuCount += 1;
			}

			cnt = 0;
			for (i = 0; i < 4; i++) {
				if ((tileAttrs[st.counters[i].firstTile] & 0x4) != 0)
					cnt++;
			}
			if (cnt == 4) {
				st.entries[st.yakuCount].id = 44;
				st.entries[st.yakuCount].han = 15;
				st.entries[st.yakuCount].yakumanCount = 2;
				st.yakuCount += 1;
			}

			if ((cnt == 3) && ((tileAttrs[st.pairTile] & 0x4) != 0)) {
				st.entries[st.yakuCount].id = 43;
				st.entries[st.yakuCount].han = 13;
				st.entries[st.yakuCount].yakumanCount = 1;
				st.yakuCount += 1;
			}
		}
	}

	/**
	 * Sorts the tally, then compares it with every stored tally's first 8 lanes and its total. A
	 * new one is stored by reference in the next free slot of tallies.
	 */
	private void addUniqueTally(Tally ta) {
		sortTally(ta);

		for (int i = 0; i < tallyCount; i++) {
			boolean flag_dup = true;
			for (int j = 0; j < 8; j++) {
				if (tallies[i].lanes[j] != ta.lanes[j]) {
					flag_dup = false;
					break;
				}
			}
			if (tallies[i].total != ta.total) {
				flag_dup = false;
			}

			if (flag_dup) {
				return;
			}
		}

		tallies[(tallyCount++)] = ta;
	}

	/**
	 * Eleven tiles remain after one two-tile part (k=2). The lowest tile either starts another
	 * part (two equal, +1 or +2) and then three complete groups follow through expand9, or it
	 * starts a complete group and expand8 continues.
	 */
	private void expand11(Tally ta2, int[] tiles2) {
		int[] tiles3 = new int[16];

		if (tiles2[1] == tiles2[0]) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 512);
			copyWithout(tiles3, tiles2, 11, 1, 0);
			expand9(ta3, tiles3);
		}
		int ptr13 = findIndex(tiles2, 1, tiles2[0] + 1);
		if (ptr13 > 0) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 768);
			copyWithout(tiles3, tiles2, 11, ptr13, 0);
			expand9(ta3, tiles3);
		}
		int ptr15 = findIndex(tiles2, 1, tiles2[0] + 2);
		if (ptr15 > 0) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1024);
			copyWithout(tiles3, tiles2, 11, ptr15, 0);
			expand9(ta3, tiles3);
		}

		if ((tiles2[1] == tiles2[0]) && (tiles2[2] == tiles2[0])) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1280);
			copyWithout(tiles3, tiles2, 11, 1, 2);
			expand8(ta3, tiles3);
		}
		ptr13 = findIndex(tiles2, 1, tiles2[0] + 1);
		int ptr25 = findIndex(tiles2, 2, tiles2[0] + 2);
		if ((ptr13 > 0) && (ptr25 > 0)) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1536);
			copyWithout(tiles3, tiles2, 11, ptr13, ptr25);
			expand8(ta3, tiles3);
		}
	}

	/**
	 * Tries every way to pick the pair from 14 sorted tiles. It first tests seven pairs through
	 * checkChiitoitsu, then, for each distinct kind that appears twice, removes two copies and
	 * splits the other 12 with expandRemainder12.
	 */
	private void pairSplit14(int[] tiles3) {
		int[] tiles2 = new int[16];

		// Seven pairs are scored first and stay in agariResults, so a hand that is also a standard
		// form gets both results.
		checkChiitoitsu(tiles3);

		int i = 0;
		while (i <= 12) {
			if (tiles3[i] == tiles3[(i + 1)]) {
				agariState.pairTile = tiles3[i];
				for (int j = 0; j < i; j++)
					tiles2[j] = tiles3[j];
				for (int j = i + 2; j < 14; j++) {
					tiles2[(j - 2)] = tiles3[j];
				}
				// The 0 terminator after the twelve remaining tiles.
				tiles2[12] = 0;
				expandRemainder12(tiles2);

				// Skipping every copy of the pair kind means a triplet or quad is tried as the
				// pair only once.
				int save = tiles3[i];
				do {
					i++;
				} while (tiles3[i] == save);
			} else {
				i++;
			}
		}
	}

	/**
	 * Counts dora on every tile of the decomposition. doraDetail keeps plain dora, ura dora and
	 * red tiles separately; red tiles come from akaDoraCount.
	 */
	private int calcDoraBonus(GameState st) {
		int[] tiles2 = new int[20];

		int n = collectTiles(st, tiles2);

		int ura = 0;
		int bonus = 0;
		for (int i = 0; i < n; i++) {
			int x = tiles2[i];
			bonus += tileDoraCounts[x];
			ura += uraDoraCounts[x];
		}

		st.doraDetail[0] = bonus - ura;
		st.doraDetail[1] = ura;
		st.doraDetail[2] = akaDoraCount;

		// Example: a dora kind held twice and one red tile, with no ura, set doraDetail to 2, 0, 1
		// and return 3 han.
		return akaDoraCount + bonus;
	}

	/**
	 * Returns 1 for triplets or quads (kinds 1, 2, 4, 8) at t, t+16 and t+32. The third group must
	 * start below 48, which keeps honor codes out.
	 */
	private int isNumberTriple(GameState st, int n1, int n2, int n3) {
		boolean rv = false;

		if (st.counters[n3].firstTile >= 48)
			return 0;
		if (((st.counters[n1].kind & 0xF) != 0) && ((st.counters[n2].kind & 0xF) != 0)
				&& ((st.counters[n3].kind & 0xF) != 0) && (st.counters[n2].firstTile == st.counters[n1].firstTile + 16)
				&& (st.counters[n3].firstTile == st.counters[n1].firstTile + 32)) {
			rv = true;
		}

		return rv ? 1 : 0;
	}

	/**
	 * Follows a k=3 or k=4 part and offers the same choices as expand11 without another tile+1
	 * part.
	 */
	private void expand11b(Tally ta2, int[] tiles2) {
		int[] tiles3 = new int[16];

		if (tiles2[1] == tiles2[0]) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 512);
			copyWithout(tiles3, tiles2, 11, 1, 0);
			expand9(ta3, tiles3);
		}
		int ptr15 = findIndex(tiles2, 1, tiles2[0] + 2);
		if (ptr15 > 0) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1024);
			copyWithout(tiles3, tiles2, 11, ptr15, 0);
			expand9(ta3, tiles3);
		}

		if ((tiles2[1] == tiles2[0]) && (tiles2[2] == tiles2[0])) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1280);
			copyWithout(tiles3, tiles2, 11, 1, 2);
			expand8b(ta3, tiles3);
		}
		int ptr13 = findIndex(tiles2, 1, tiles2[0] + 1);
		int ptr25 = findIndex(tiles2, 2, tiles2[0] + 2);
		if ((ptr13 > 0) && (ptr25 > 0)) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1536);
			copyWithout(tiles3, tiles2, 11, ptr13, ptr25);
			expand8b(ta3, tiles3);
		}
	}

	/**
	 * Eleven tiles (one meld plus the win tile): each distinct pair kind is removed and the other
	 * nine go to expandRemainder9. Its groups fill counters 1 to 3 because loadMelds put the meld
	 * in counter 0.
	 */
	private void pairSplit11(int[] tiles3) {
		int[] tiles2 = new int[16];

		int i = 0;
		do {
			if (i > 9)
				break;
			if (tiles3[i] == tiles3[(i + 1)]) {
				agariState.pairTile = tiles3[i];
				for (int j = 0; j < i; j++)
					tiles2[j] = tiles3[j];
				for (int j = i + 2; j < 11; j++) {
					tiles2[(j - 2)] = tiles3[j];
				}
				tiles2[9] = 0;
				expandRemainder9(tiles2);
			}
			// The inner loop moves i past every copy of the current kind, so each kind is tried as
			// the pair at most once.
			int save = tiles3[i];
			do {
				i++;
			} while (tiles3[i] == save);
		} while (i < 12);
	}

	/**
	 * Returns 1 for triplets or quads at t, t+1 and t+2. It always returns 0 while yakuEnabled[1]
	 * is 0.
	 */
	private int isNumberSequence(GameState st, int n1, int n2, int n3) {
		boolean rv = false;

		if (yakuEnabled[1] == 0) {
			return 0;
		}
		if (((st.counters[n1].kind & 0xF) != 0) && ((st.counters[n2].kind & 0xF) != 0)
				&& ((st.counters[n3].kind & 0xF) != 0) && (st.counters[n2].firstTile == st.counters[n1].firstTile + 1)
				&& (st.counters[n3].firstTile == st.counters[n1].firstTile + 2)) {
			rv = true;
		}

		return rv ? 1 : 0;
	}

	/**
	 * Ten tiles remain after one complete group. The lowest tile can be the lone tile (leaving
	 * nine tiles for expand9), part of a two-tile part, or start another complete group (leaving
	 * seven for expand7).
	 */
	private void expand10(Tally ta2, int[] tiles2) {
		int[] tiles3 = new int[16];

		Tally ta3 = new Tally(ta2);
		ta3.lanes[(ta3.total++)] = (tiles2[0] + 256);
		copyWithout(tiles3, tiles2, 10, 0, 0);
		expand9(ta3, tiles3);
		if (tiles2[1] == tiles2[0]) {
			ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 512);
			copyWithout(tiles3, tiles2, 10, 1, 0);
			expand8(ta3, tiles3);
		}
		int ptr13 = findIndex(tiles2, 1, tiles2[0] + 1);
		if (ptr13 > 0) {
			ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 768);
			copyWithout(tiles3, tiles2, 10, ptr13, 0);
			expand8b(ta3, tiles3);
		}
		int ptr15 = findIndex(tiles2, 1, tiles2[0] + 2);
		if (ptr15 > 0) {
			ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1024);
			copyWithout(tiles3, tiles2, 10, ptr15, 0);
			expand8b(ta3, tiles3);
		}

		if ((tiles2[1] == tiles2[0]) && (tiles2[2] == tiles2[0])) {
			ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1280);
			copyWithout(tiles3, tiles2, 10, 1, 2);
			expand7(ta3, tiles3);
		}
		ptr13 = findIndex(tiles2, 1, tiles2[0] + 1);
		int ptr25 = findIndex(tiles2, 2, tiles2[0] + 2);
		if ((ptr13 > 0) && (ptr25 > 0)) {
			ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1536);
			copyWithout(tiles3, tiles2, 10, ptr13, ptr25);
			expand7(ta3, tiles3);
		}
	}

	/**
	 * Eight tiles (two melds plus the win tile): each pair candidate leaves six tiles for
	 * expandRemainder6, which writes counters 2 and 3.
	 */
	private void pairSplit8(int[] tiles3) {
		int[] tiles2 = new int[16];

		int i = 0;
		do {
			if (i > 6)
				break;
			if (tiles3[i] == tiles3[(i + 1)]) {
				agariState.pairTile = tiles3[i];
				for (int j = 0; j < i; j++)
					tiles2[j] = tiles3[j];
				for (int j = i + 2; j < 8; j++) {
					tiles2[(j - 2)] = tiles3[j];
				}
				tiles2[6] = 0;
				expandRemainder6(tiles2);
			}
			int save = tiles3[i];
			do {
				i++;
			} while (tiles3[i] == save);
		} while (i < 9);
	}

	/**
	 * Nine tiles must be three complete groups: a triplet or a run from the lowest tile, then
	 * expand6.
	 */
	private void expand9(Tally ta2, int[] tiles2) {
		int[] tiles3 = new int[16];

		if ((tiles2[1] == tiles2[0]) && (tiles2[2] == tiles2[0])) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1280);
			copyWithout(tiles3, tiles2, 9, 1, 2);
			expand6(ta3, tiles3);
		}
		int ptr13 = findIndex(tiles2, 1, tiles2[0] + 1);
		int ptr15 = findIndex(tiles2, 2, tiles2[0] + 2);
		if ((ptr13 > 0) && (ptr15 > 0)) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1536);
			copyWithout(tiles3, tiles2, 9, ptr13, ptr15);
			expand6(ta3, tiles3);
		}
	}

	/**
	 * Five tiles (three melds plus the win tile): each pair candidate leaves three tiles for the
	 * last group, written by expandRemainder3 into counter 3.
	 */
	private void pairSplit5(int[] tiles3) {
		int[] tiles2 = new int[16];

		int i = 0;
		do {
			if (i > 3)
				break;
			if (tiles3[i] == tiles3[(i + 1)]) {
				agariState.pairTile = tiles3[i];
				for (int j = 0; j < i; j++)
					tiles2[j] = tiles3[j];
				for (int j = i + 2; j < 5; j++) {
					tiles2[(j - 2)] = tiles3[j];
				}
				tiles2[3] = 0;
				expandRemainder3(tiles2);
			}
			int save = tiles3[i];
			do {
				i++;
			} while (tiles3[i] == save);
		} while (i < 6);
	}

	/**
	 * Eight tiles after the lone tile and one part: either another part from the lowest tile (then
	 * expand6) or a complete group (then expand5).
	 */
	private void expand8(Tally ta2, int[] tiles2) {
		int[] tiles3 = new int[16];

		if (tiles2[1] == tiles2[0]) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 512);
			copyWithout(tiles3, tiles2, 8, 1, 0);
			expand6(ta3, tiles3);
		}
		int ptr13 = findIndex(tiles2, 1, tiles2[0] + 1);
		if (ptr13 > 0) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 768);
			copyWithout(tiles3, tiles2, 8, ptr13, 0);
			expand6(ta3, tiles3);
		}
		int ptr15 = findIndex(tiles2, 1, tiles2[0] + 2);
		if (ptr15 > 0) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1024);
			copyWithout(tiles3, tiles2, 8, ptr15, 0);
			expand6(ta3, tiles3);
		}

		if ((tiles2[1] == tiles2[0]) && (tiles2[2] == tiles2[0])) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1280);
			copyWithout(tiles3, tiles2, 8, 1, 2);
			expand5(ta3, tiles3);
		}
		ptr13 = findIndex(tiles2, 1, tiles2[0] + 1);
		int ptr25 = findIndex(tiles2, 2, tiles2[0] + 2);
		if ((ptr13 > 0) && (ptr25 > 0)) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1536);
			copyWithout(tiles3, tiles2, 8, ptr13, ptr25);
			expand5(ta3, tiles3);
		}
	}

	/**
	 * One tile in hand plus the win tile: the hand wins only if they match, and the four melds
	 * already fill counters 0 to 3.
	 */
	private void pairSplit2(int[] tiles3) {
		if (tiles3[0] == tiles3[1]) {
			agariState.pairTile = tiles3[0];
			emitAgariForms();
		}
	}

	/**
	 * Refreshes what the seat to move may do after a draw. nodoFlag is reset, then each check ORs
	 * in its bit, and checkRichiCandidates and markKanCandidates also refill richiKa and kanKa.
	 */
	private void analyzeBoard(Board ba) {
		nodoFlag = 0;

		checkWinTile(ba);

		checkRichiCandidates(ba);

		markKanCandidates(ba);

		checkKyuushuKyuuhai(ba);
	}

	/**
	 * Follows a part that used tile+1 or tile+2, so only a pair, a triplet or a run of the lowest
	 * tile is tried next.
	 */
	private void expand8b(Tally ta2, int[] tiles2) {
		int[] tiles3 = new int[16];

		if (tiles2[1] == tiles2[0]) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 512);
			copyWithout(tiles3, tiles2, 8, 1, 0);
			expand6(ta3, tiles3);
		}
		if ((tiles2[1] == tiles2[0]) && (tiles2[2] == tiles2[0])) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1280);
			copyWithout(tiles3, tiles2, 8, 1, 2);
			expand5b(ta3, tiles3);
		}
		int ptr13 = findIndex(tiles2, 1, tiles2[0] + 1);
		int ptr15 = findIndex(tiles2, 2, tiles2[0] + 2);
		if ((ptr13 > 0) && (ptr15 > 0)) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1536);
			copyWithout(tiles3, tiles2, 8, ptr13, ptr15);
			expand5b(ta3, tiles3);
		}
	}

	/**
	 * Splits 12 concealed tiles into four groups in counters 0 to 3. The lowest tile must start a
	 * group, either a triplet (kind 1) or a run (kind 16) built from the first t+1 and t+2 after
	 * it. Trying both branches reaches every decomposition.
	 */
	private void expandRemainder12(int[] tiles2) {
		int[] tiles3 = new int[16];

		// These two 13-kind forms are scored on their own, and no standard split is tried after
		// them.
		if ((checkKokushi(tiles2) != 0) || (checkThirteenPuto(tiles2) != 0)) {
			return;
		}

		int save = tiles2[0];
		// Triplet branch: the three copies are at positions 0 to 2 because the tiles are sorted.
		if ((tiles2[1] == save) && (tiles2[2] == save)) {

			for (int i = 0; i < 9; i++) {
				tiles3[i] = tiles2[(i + 3)];
			}
			tiles3[9] = 0;

			agariState.counters[0].kind = 1;
			agariState.counters[0].firstTile = tiles2[0];

			expandRemainder9(tiles3);
		}

		// Run branch: i finds the first t+1 and j the first t+2 after it. j reaching 12 means no
		// run exists.
		int i = 1;
		while ((i < 11) && (tiles2[i] != save + 1)) {
			i++;
		}
		int j = i + 1;
		while ((j < 12) && (tiles2[j] != save + 2)) {
			j++;
		}
		if (j < 12) {
			int k = 0;
			for (int z = 1; z < 12; z++) {
				if ((z == i) || (z == j))
					;
				else
					tiles3[(k++)] = tiles2[z];
			}
			tiles3[9] = 0;

			agariState.counters[0].kind = 16;
			agariState.counters[0].firstTile = tiles2[0];

			expandRemainder9(tiles3);
		}
	}

	/**
	 * Sets nodoFlag bit 1 and agariTensu when the drawn tile completes a scoring hand. The ron bit
	 * is cleared first so the draw is scored as a tsumo.
	 */
	private void checkWinTile(Board ba) {
		if (ba.drawnTile == 0) {
			return;
		}

		// The last-tile bit 0x40 is not set after a replacement draw (0x10), because that case has
		// its own entry, id 33.
		ba.flags &= -2;
		if (yamaCnt >= getDrawsLeft()) {
			if ((ba.flags & 0x10) == 0) {
				ba.flags |= 0x40;
			}
		}
		GameState st = tryAgari(teban, ba.drawnTile);

		if (st != null) {
			if (st.basePoints != 0) {
				nodoFlag |= 1;

				agariTensu[teban] = st.basePoints;
			}
		}
	}

	/**
	 * Seven tiles remain after two complete groups. It mirrors expand10 one group smaller and ends
	 * in expand6, expand5, expand5b or expand4.
	 */
	private void expand7(Tally ta2, int[] tiles2) {
		int[] tiles3 = new int[16];

		Tally ta3 = new Tally(ta2);
		ta3.lanes[(ta3.total++)] = (tiles2[0] + 256);
		copyWithout(tiles3, tiles2, 7, 0, 0);
		expand6(ta3, tiles3);
		if (tiles2[1] == tiles2[0]) {
			ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 512);
			copyWithout(tiles3, tiles2, 7, 1, 0);
			expand5(ta3, tiles3);
		}
		int ptr13 = findIndex(tiles2, 1, tiles2[0] + 1);
		if (ptr13 > 0) {
			ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 768);
			copyWithout(tiles3, tiles2, 7, ptr13, 0);
			expand5b(ta3, tiles3);
		}
		int ptr15 = findIndex(tiles2, 1, tiles2[0] + 2);
		if (ptr15 > 0) {
			ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1024);
			copyWithout(tiles3, tiles2, 7, ptr15, 0);
			expand5b(ta3, tiles3);
		}

		if ((tiles2[1] == tiles2[0]) && (tiles2[2] == tiles2[0])) {
			ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1280);
			copyWithout(tiles3, tiles2, 7, 1, 2);
			expand4(ta3, tiles3);
		}
		ptr13 = findIndex(tiles2, 1, tiles2[0] + 1);
		int ptr25 = findIndex(tiles2, 2, tiles2[0] + 2);
		if ((ptr13 > 0) && (ptr25 > 0)) {
			ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1536);
			copyWithout(tiles3, tiles2, 7, ptr13, ptr25);
			expand4(ta3, tiles3);
		}
	}

	/**
	 * Splits nine tiles into counters 1 to 3. The triplet branch is skipped when counter 0 is a
	 * run starting on the same tile, because the triplet-then-run order in expandRemainder12
	 * already produced that set.
	 */
	private void expandRemainder9(int[] tiles2) {
		int[] tiles3 = new int[16];

		int save = tiles2[0];
		if (((agariState.counters[0].kind != 16) || (agariState.counters[0].firstTile != save)) && (tiles2[1] == save)
				&& (tiles2[2] == save)) {

			for (int i = 0; i < 6; i++) {
				tiles3[i] = tiles2[(i + 3)];
			}
			tiles3[6] = 0;

			agariState.counters[1].kind = 1;
			agariState.counters[1].firstTile = tiles2[0];

			expandRemainder6(tiles3);
		}

		int i = 1;
		while ((i < 8) && (tiles2[i] != save + 1)) {
			i++;
		}
		int j = i + 1;
		while ((j < 9) && (tiles2[j] != save + 2)) {
			j++;
		}
		if (j < 9) {
			int k = 0;
			for (int z = 1; z < 9; z++) {
				if ((z == i) || (z == j))
					;
				else
					tiles3[(k++)] = tiles2[z];
			}
			tiles3[6] = 0;

			agariState.counters[1].kind = 16;
			agariState.counters[1].firstTile = tiles2[0];

			expandRemainder6(tiles3);
		}
	}

	/**
	 * Fills richiKa with the hand positions whose discard leaves a wait that scores. The seat must
	 * have only concealed kans, not be riichi already, have at least 4 draws left, and hold 1000
	 * points unless endOnNegative is set.
	 */
	private void checkRichiCandidates(Board ba) {
		richiKaCnt = 0;
		richiFlag = 0;
		for (int i = 0; i < 16; i++) {
			richiKa[i] = 0;
		}
		if (isConcealed(ba) && ((ba.flags & 0xA) == 0) && (getDrawsLeft() - yamaCnt >= 4)
				&& ((tensu[teban] >= 1000) || (rule.endOnNegative != 0))) {
			// The scratch board clears the ron bit and the first-turn bit and sets 0x2, so each
			// wait is scored as if riichi were declared and always has id 1.
			Board ba2 = new Board(ba);
			ba2.flags &= ~0x21;
			ba2.flags |= 2;
			// try every discard and keep those that leave the hand waiting
			for (int i = 0; i <= ba2.handCount; i++) {
				// Position i == handCount discards the drawn tile and leaves the hand unchanged;
				// other positions put the drawn tile in place of position i.
				int save = ba2.handTiles[i];
				ba2.handTiles[i] = ba2.drawnTile;
				// checkTenpai reads boards[teban], so the scratch board is installed here and the
				// original is put back after the loop.
				boards[teban] = ba2;
				if (checkTenpai(teban) >= 2) {
					nodoFlag |= 2;
					richiKa[i] = 1;
				}
				ba2.handTiles[i] = save;
			}
			boards[teban] = ba;
		}
	}

	/**
	 * Six tiles must be two complete groups, and the last three go to addTerminalsA.
	 */
	private void expand6(Tally ta2, int[] tiles2) {
		int[] tiles3 = new int[16];

		if ((tiles2[1] == tiles2[0]) && (tiles2[2] == tiles2[0])) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1280);
			copyWithout(tiles3, tiles2, 6, 1, 2);
			addTerminalsA(ta3, tiles3);
		}
		int ptr13 = findIndex(tiles2, 1, tiles2[0] + 1);
		int ptr25 = findIndex(tiles2, 2, tiles2[0] + 2);
		if ((ptr13 > 0) && (ptr25 > 0)) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1536);
			copyWithout(tiles3, tiles2, 6, ptr13, ptr25);
			addTerminalsA(ta3, tiles3);
		}
	}

	/**
	 * Splits six tiles into counters 2 and 3, with the same rule as expandRemainder9 so that one
	 * group set is not produced twice.
	 */
	private void expandRemainder6(int[] tiles2) {
		int[] tiles3 = new int[16];

		int save = tiles2[0];

		if (((agariState.counters[1].kind != 16) || (agariState.counters[1].firstTile != save)) && (tiles2[1] == save)
				&& (tiles2[2] == save)) {

			for (int i = 0; i < 3; i++) {
				tiles3[i] = tiles2[(i + 3)];
			}
			tiles3[3] = 0;

			agariState.counters[2].kind = 1;
			agariState.counters[2].firstTile = tiles2[0];

			expandRemainder3(tiles3);
		}

		int i = 1;
		while ((i < 5) && (tiles2[i] != save + 1)) {
			i++;
		}
		int j = i + 1;
		while ((j < 6) && (tiles2[j] != save + 2)) {
			j++;
		}
		if (j < 6) {
			int k = 0;
			for (int z = 1; z < 6; z++) {
				if ((z == i) || (z == j))
					;
				else
					tiles3[(k++)] = tiles2[z];
			}
			tiles3[3] = 0;

			agariState.counters[2].kind = 16;
			agariState.counters[2].firstTile = tiles2[0];

			expandRemainder3(tiles3);
		}
	}

	/**
	 * Settles seat npn's win on its drawnTile. npn2 is the discarder for a ron, or -1 for a tsumo.
	 * It sets the dealer bit 0x80 and, at the last tile, bit 0x40 (except after a replacement
	 * draw), then rescores with tryAgari. Liable-seat payments come first; the rest is then paid
	 * by the discarder or by all others. The winner takes the ribou pot.
	 */
	private GameState resolveAgari(int npn, int npn2) {
		log(String.format("mahjongAgari 1:pn=%d, pn2=%d", new Object[] { Integer.valueOf(npn), Integer.valueOf(npn2) }));

		for (int i = 0; i < 4; i++) {
			honbaDelta[i] = 0;
		}

		Board ba = boards[npn];

		if (npn == oya) {
			ba.flags |= 0x80;
		}
		if (yamaCnt >= getDrawsLeft()) {
			if ((ba.flags & 0x10) == 0) {
				ba.flags |= 0x40;
			}
		}
		// tryAgari rescoring picks up the 0x80 and 0x40 bits just set, which the call checks did
		// not use.
		GameState st = tryAgari(npn, ba.drawnTile);

		if (npn2 >= 0) {
			for (int i = 0; i < st.yakuCount; i++) {
				// On a ron, the liable seat and the discarder each pay half of a covered yakuman:
				// 16000, or 24000 when the dealer wins, and double that for id 44. basePoints then
				// drops by what was covered, so a hand with nothing else left pays 0 below.
				if ((st.entries[i].id == 42) && (pao[1] >= 0)) {
					int _pn2 = pao[1];
					int _tensu;
					if (npn == oya)
						_tensu = 24000;
					else {
						_tensu = 16000;
					}
					applyPayment(_tensu, npn, npn2);
					applyPayment(_tensu, npn, _pn2);
					st.basePoints -= 8000;
				}
				if ((st.entries[i].id == 44) && (pao[2] >= 0)) {
					int _pn2 = pao[2];
					int _tensu;
					if (npn == oya)
						_tensu = 48000;
					else {
						_tensu = 32000;
					}
					applyPayment(_tensu, npn, npn2);
					applyPayment(_tensu, npn, _pn2);
					st.basePoints -= 16000;
				}
				if ((st.entries[i].id == 50) && (pao[3] >= 0)) {
					int _pn2 = pao[3];
					int _tensu;
					if (npn == oya)
						_tensu = 24000;
					else {
						_tensu = 16000;
					}
					applyPayment(_tensu, npn, npn2);
					applyPayment(_tensu, npn, _pn2);
					st.basePoints -= 8000;
				}
			}

			// Example: a non-dealer ron at basePoints 960 pays 3840, rounded up to 3900, plus 300
			// per honba from the discarder.
			int _tensu;
			if (npn == oya)
				_tensu = roundUpHundred(st.basePoints * 6);
			else
				_tensu = roundUpHundred(st.basePoints * 4);
			applyPayment(_tensu, npn, npn2);

			honbaDelta[npn] = (honba * 300);
			honbaDelta[npn2] = (honba * -300);
		} else {
			// On a tsumo, the liable seat pays the whole covered yakuman itself: 32000, or 48000
			// when the dealer wins, doubled for id 44.
			for (int i = 0; i < st.yakuCount; i++) {
				if ((st.entries[i].id == 42) && (pao[1] >= 0)) {
					int _pn2 = pao[1];
					int _tensu2;
					if (npn == oya)
						_tensu2 = 48000;
					else {
						_tensu2 = 32000;
					}
					applyPayment(_tensu2, npn, _pn2);
					st.basePoints -= 8000;
				}
				if ((st.entries[i].id == 44) && (pao[2] >= 0)) {
					int _pn2 = pao[2];
					int _tensu2;
					if (npn == oya)
						_tensu2 = 96000;
					else {
						_tensu2 = 64000;
					}
					applyPayment(_tensu2, npn, _pn2);
					st.basePoints -= 16000;
				}
				if ((st.entries[i].id == 50) && (pao[3] >= 0)) {
					int _pn2 = pao[3];
					int _tensu2;
					if (npn == oya)
						_tensu2 = 48000;
					else {
						_tensu2 = 32000;
					}
					applyPayment(_tensu2, npn, _pn2);
					st.basePoints -= 8000;
				}
			}

			// Each payer pays basePoints once, or twice when the dealer pays or wins, rounded up
			// to 100 and then multiplied for wareme and doka. Example: a non-dealer tsumo at 2000
			// collects 4000 from the dealer and 2000 from each other seat.
			for (int i = 0; i < 4; i++) {
				if (i == npn)
					continue;
				int _tensu2;
				if ((npn != oya) && (i != oya)) {
					_tensu2 = roundUpHundred(st.basePoints * 1);
				} else {
					_tensu2 = roundUpHundred(st.basePoints * 2);
				}

				if ((wareme == npn) || (wareme == i)) {
					if (ooware == 0)
						_tensu2 *= 2;
					else {
						_tensu2 *= 4;
					}
				}

				if ((rule.dokaDouble != 0) && ((dokaPn == npn) || (dokaPn == i))) {
					_tensu2 *= 2;
				}

				tensuDelta[i] -= _tensu2;
				honbaDelta[i] = (honba * -100);
				tensuDelta[npn] += _tensu2;
			}
			honbaDelta[npn] = (honba * 300);
		}

		// bonusPoints keeps a running record, while ribouDelta is applied to tensu by applyKaten.
		bonusPoints[npn] += ribou * 1000;
		ribouDelta[npn] = (ribou * 1000);
		ribou = 0;

		return st;
	}

	/**
	 * Lists in kanKa the kinds the seat may declare as a kan after a draw: four copies in hand
	 * counting the drawn tile, or one copy matching a pon meld. A riichi seat also needs
	 * checkKanKeepsWait to agree. Nothing is listed at the last tile.
	 */
	private void markKanCandidates(Board ba) {
		int[] counts = new int[64];
		int[] ponned = new int[64];

		kanKaCnt = 0;
		if ((ba.drawnTile != 0) && (yamaCnt < getDrawsLeft())) {
			countTiles(ba.handTiles, ba.handCount, counts);
			counts[(ba.drawnTile & 0x3F)] += 1;
			for (int i = 0; i < 64; i++) {
				ponned[i] = 0;
			}
			// A pon is a meld of type 3 or less whose first two tiles match; a chi meld never
			// does.
			for (int i = 0; i < ba.meldCount; i++) {
				if ((ba.meldTypes[i] <= 3) && ((ba.meldTiles[i][0] & 0x3F) == (ba.meldTiles[i][1] & 0x3F))) {
					ponned[(ba.meldTiles[i][0] & 0x3F)] = 1;
				}
			}
			for (int i = 0; i < 64; i++) {
				if (((counts[i] == 4) || ((counts[i] == 1) && (ponned[i] != 0)))
						&& (((ba.flags & 0xA) == 0) || (checkKanKeepsWait(teban, i) != 0))) {
					kanKa[(kanKaCnt++)] = i;
					nodoFlag |= 4;
				}
			}
		}
	}

	/**
	 * Five tiles after one complete group and two parts, with every ending passed to addTerminalsA
	 * or addTerminalsB.
	 */
	private void expand5(Tally ta2, int[] tiles2) {
		int[] tiles3 = new int[16];

		if (tiles2[1] == tiles2[0]) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 512);
			copyWithout(tiles3, tiles2, 5, 1, 0);
			addTerminalsA(ta3, tiles3);
		}
		int ptr13 = findIndex(tiles2, 1, tiles2[0] + 1);
		if (ptr13 > 0) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 768);
			copyWithout(tiles3, tiles2, 5, ptr13, 0);
			addTerminalsA(ta3, tiles3);
		}
		int ptr15 = findIndex(tiles2, 1, tiles2[0] + 2);
		if (ptr15 > 0) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1024);
			copyWithout(tiles3, tiles2, 5, ptr15, 0);
			addTerminalsA(ta3, tiles3);
		}

		if ((tiles2[1] == tiles2[0]) && (tiles2[2] == tiles2[0])) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1280);
			copyWithout(tiles3, tiles2, 5, 1, 2);
			addTerminalsB(ta3, tiles3);
		}
		ptr13 = findIndex(tiles2, 1, tiles2[0] + 1);
		int ptr25 = findIndex(tiles2, 2, tiles2[0] + 2);
		if ((ptr13 > 0) && (ptr25 > 0)) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1536);
			copyWithout(tiles3, tiles2, 5, ptr13, ptr25);
			addTerminalsB(ta3, tiles3);
		}
	}

	/**
	 * Writes the last group into counter 3: a triplet, unless counter 2 is a run on the same tile,
	 * or a run. Anything else is not a complete form and is dropped.
	 */
	private void expandRemainder3(int[] tiles2) {
		int save = tiles2[0];
		if (((agariState.counters[2].kind != 16) || (agariState.counters[2].firstTile != save))
				&& (tiles2[1] == save) && (tiles2[2] == save)) {
			agariState.counters[3].kind = 1;
		} else if (tiles2[1] == save + 1) {
			if (tiles2[2] != save + 2)
				return;
			agariState.counters[3].kind = 16;
		} else {
			return;
		}

		agariState.counters[3].firstTile = tiles2[0];

		// Counters 4 and 5 are only used by the six-group 0x2000 form; they are cleared before
		// scoring.
		agariState.counters[4].kind = 0;
		agariState.counters[5].kind = 0;
		emitAgariForms();
	}

	/**
	 * Accepts the pair and 12 tiles as the thirteen-distinct form when every tile has a terminal,
	 * dragon or wind attribute and no kind repeats. Example: one repeat among the twelve returns
	 * 0.
	 */
	private int checkKokushi(int[] tiles2) {
		int rc = 0;

		int[] flags = new int[64];

		// The pair must itself be one of those kinds; otherwise no further check is made.
		if ((tileAttrs[agariState.pairTile] & 0x7) == 0)
			return rc;
		for (int i = 0; i < 12; i++) {
			if ((tileAttrs[tiles2[i]] & 0x7) != 0)
				continue;
			return rc;
		}

		for (int i = 0; i < 64; i++) {
			flags[i] = 0;
		}
		flags[agariState.pairTile] = 1;

		for (int i = 0; i < 12; i++) {
			if (flags[tiles2[i]] != 0)
				return rc;
			flags[tiles2[i]] = 1;
		}

		for (int i = 0; i < 6; i++) {
			agariState.counters[i].kind = 0;
		}

		// The 0x4000 flag lives only for this scoring call and is removed afterwards, so later
		// forms are not affected.
		agariState.agariFlags |= 0x4000;
		agariState.waitType = 1;
		calcAgariResult(agariState);
		agariResults[(agariResultCount++)] = new GameState(agariState);
		agariState.agariFlags &= ~0x4000;

		rc = 1;

		return rc;
	}

	/**
	 * Chi for seat _pn2 with row _cpkTbl2 of the options computeChiOptions rebuilds here. The
	 * exact tiles, red bit included, leave the hand, and a type-1 meld is recorded with the
	 * discard in slot 0.
	 */
	private void applyChi(int _pn2, int _cpkTbl2) {
		Board ba2 = boards[_pn2];
		Board ba3 = boards[teban];
		for (int i = 0; i < 64; i++)
			otherDiscards[_pn2][i] = 0;
		ba3.discardCount -= 1;
		ba3.discards[ba3.discardCount] = 0;
		computeChiOptions(_pn2);
		int a = cpkSelectTbl[_cpkTbl2][0];
		int b = cpkSelectTbl[_cpkTbl2][1];
		int i = 0;
		while (ba2.handTiles[i] != a) {
			i++;
		}
		ba2.handTiles[i] = 63;
		i = 0;
		while (ba2.handTiles[i] != b) {
			i++;
		}
		ba2.handTiles[i] = 63;
		ba2.meldTypes[ba2.meldCount] = 1;
		ba2.meldTiles[ba2.meldCount][0] = sutehai;
		ba2.meldTiles[ba2.meldCount][1] = a;
		ba2.meldTiles[ba2.meldCount][2] = b;

		ba2.meldCount += 1;
		sortTiles(ba2.handTiles, ba2.handCount);
		ba2.handCount -= 2;
	}

	/**
	 * Copies the melds into counters 0 to meldCount-1 before the concealed split. Types 1 to 3
	 * become an open triplet (kind 2) or an open run (kind 32, starting at the lowest tile). Open
	 * kans 4 to 6 and added kans 8 to 10 become kind 8, and concealed kan type 7 becomes kind 4.
	 */
	private void loadMelds(Board ba) {
		for (int i = 0; i < ba.meldCount; i++) {
			agariState.counters[i].meldIndex = i;
			switch (ba.meldTypes[i]) {
			case 1:
			case 2:
			case 3:
				if (ba.meldTiles[i][0] == ba.meldTiles[i][1]) {
					agariState.counters[i].kind = 2;
					agariState.counters[i].firstTile = ba.meldTiles[i][0];
					break;
				}
				agariState.counters[i].kind = 32;
				agariState.counters[i].firstTile = ba.meldTiles[i][0];
				if (ba.meldTiles[i][1] < agariState.counters[i].firstTile) {
					agariState.counters[i].firstTile = ba.meldTiles[i][1];
				}
				if (ba.meldTiles[i][2] < agariState.counters[i].firstTile) {
					agariState.counters[i].firstTile = ba.meldTiles[i][2];
				}
				break;
			case 4:
			case 5:
			case 6:
			case 8:
			case 9:
			case 10:
				agariState.counters[i].kind = 8;
				agariState.counters[i].firstTile = ba.meldTiles[i][0];
				break;
			case 7:
				agariState.counters[i].kind = 4;
				agariState.counters[i].firstTile = ba.meldTiles[i][0];
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The five-tile version of expand8b, with endings passed to addTerminalsA or addTerminalsC.
	 */
	private void expand5b(Tally ta2, int[] tiles2) {
		int[] tiles3 = new int[16];

		if (tiles2[1] == tiles2[0]) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 512);
			copyWithout(tiles3, tiles2, 5, 1, 0);
			addTerminalsA(ta3, tiles3);
		}
		if ((tiles2[1] == tiles2[0]) && (tiles2[2] == tiles2[0])) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1280);
			copyWithout(tiles3, tiles2, 5, 1, 2);
			addTerminalsC(ta3, tiles3);
		}
		int ptr13 = findIndex(tiles2, 1, tiles2[0] + 1);
		int ptr15 = findIndex(tiles2, 2, tiles2[0] + 2);
		if ((ptr13 > 0) && (ptr15 > 0)) {
			Tally ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1536);
			copyWithout(tiles3, tiles2, 5, ptr13, ptr15);
			addTerminalsC(ta3, tiles3);
		}
	}

	/**
	 * Recognises a first-turn tsumo form where the fourteen tiles (tileCounts) hold 13 kinds and
	 * no two number kinds lie within two ranks of each other. It needs yakuEnabled[7], the
	 * first-turn bit 0x20 and no ron bit.
	 */
	private int checkThirteenPuto(int[] tiles2) {
		int rc = 0;
		if (yakuEnabled[7] == 0)
			return rc;
		if ((agariState.agariFlags & 0x20) == 0)
			return rc;
		if ((agariState.agariFlags & 0x1) != 0)
			return rc;

		// With 14 tiles, 13 kinds means exactly one kind is doubled.
		int type_count = 0;
		for (int i = 0; i < 64; i++) {
			if (tileCounts[i] == 0)
				continue;
			type_count++;
		}
		if (type_count != 13) {
			return rc;
		}

		// count kinds again, skipping the two neighbours of each number tile
		int cnt = 0;
		for (int i = 0; i < 64; i++) {
			if (tileCounts[i] == 0)
				continue;
			cnt++;
			// Holding a number kind skips the next two codes. Example: holding 0x01 skips 0x02 and
			// 0x03, so also holding 0x03 leaves cnt below 13.
			if (i < 48) {
				i += 2;
			}
		}

		if (cnt != 13) {
			return rc;
		}

		for (int i = 0; i < 6; i++) {
			agariState.counters[i].kind = 0;
		}

		agariState.agariFlags |= 0x8000;
		agariState.waitType = 1;
		calcAgariResult(agariState);
		agariResults[(agariResultCount++)] = new GameState(agariState);
		agariState.agariFlags &= ~0x8000;

		rc = 1;

		return rc;
	}

	/**
	 * Pon for seat _pn with row _cpkTbl2 of the options computePonOptions rebuilds here. The meld
	 * type is d = (claimant - discarder) & 3, and the discard goes to slot d-1.
	 */
	private void applyPon(int _pn, int _cpkTbl2) {
		Board ba2 = boards[_pn];
		Board ba3 = boards[teban];
		for (int i = 0; i < 64; i++)
			otherDiscards[_pn][i] = 0;
		ba3.discardCount -= 1;
		ba3.discards[ba3.discardCount] = 0;
		computePonOptions(_pn);
		int a = cpkSelectTbl[_cpkTbl2][0];
		int b = cpkSelectTbl[_cpkTbl2][1];
		int i = 0;
		while (ba2.handTiles[i] != a) {
			i++;
		}
		ba2.handTiles[i] = 63;
		i = 0;
		while (ba2.handTiles[i] != b) {
			i++;
		}
		ba2.handTiles[i] = 63;
		// Example: the claimant two seats after the discarder gives d 2, so the discard sits
		// between the two hand tiles.
		int d = _pn - teban & 3;
		ba2.meldTypes[ba2.meldCount] = d;
		if (d == 1) {
			ba2.meldTiles[ba2.meldCount][0] = sutehai;
			ba2.meldTiles[ba2.meldCount][1] = a;
			ba2.meldTiles[ba2.meldCount][2] = b;
		} else if (d == 2) {
			ba2.meldTiles[ba2.meldCount][0] = a;
			ba2.meldTiles[ba2.meldCount][1] = sutehai;
			ba2.meldTiles[ba2.meldCount][2] = b;
		} else if (d == 3) {
			ba2.meldTiles[ba2.meldCount][0] = a;
			ba2.meldTiles[ba2.meldCount][1] = b;
			ba2.meldTiles[ba2.meldCount][2] = sutehai;
		}
		ba2.meldCount += 1;
		sortTiles(ba2.handTiles, ba2.handCount);
		ba2.handCount -= 2;

		// checkPao reads teban, which is still the discarder, as the seat to hold liable.
		checkPao(_pn);
	}

	/**
	 * Four tiles after three complete groups. Each branch writes its last lanes through
	 * addTerminalsA to addTerminalsD.
	 */
	private void expand4(Tally ta2, int[] tiles2) {
		int[] tiles3 = new int[16];

		Tally ta3 = new Tally(ta2);
		ta3.lanes[(ta3.total++)] = (tiles2[0] + 256);
		copyWithout(tiles3, tiles2, 7, 0, 0);
		addTerminalsA(ta3, tiles3);
		if (tiles2[1] == tiles2[0]) {
			ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 512);
			copyWithout(tiles3, tiles2, 4, 1, 0);
			addTerminalsB(ta3, tiles3);
		}
		int ptr13 = findIndex(tiles2, 1, tiles2[0] + 1);
		if (ptr13 > 0) {
			ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 768);
			copyWithout(tiles3, tiles2, 4, ptr13, 0);
			addTerminalsC(ta3, tiles3);
		}
		int ptr15 = findIndex(tiles2, 1, tiles2[0] + 2);
		if (ptr15 > 0) {
			ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1024);
			copyWithout(tiles3, tiles2, 4, ptr15, 0);
			addTerminalsC(ta3, tiles3);
		}

		if ((tiles2[1] == tiles2[0]) && (tiles2[2] == tiles2[0])) {
			ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1280);
			copyWithout(tiles3, tiles2, 4, 1, 2);
			addTerminalsD(ta3, tiles3);
		}
		ptr13 = findIndex(tiles2, 1, tiles2[0] + 1);
		int ptr25 = findIndex(tiles2, 2, tiles2[0] + 2);
		if ((ptr13 > 0) && (ptr25 > 0)) {
			ta3 = new Tally(ta2);
			ta3.lanes[(ta3.total++)] = (tiles2[0] + 1536);
			copyWithout(tiles3, tiles2, 7, ptr13, ptr25);
			addTerminalsD(ta3, tiles3);
		}
	}

	/**
	 * Orders by kind (low six bits), then by full value, so a plain tile sorts before its red copy
	 * and 63 sorts after every real kind. Returns -1, 0 or 1.
	 */
	private int compareTileOrder(int a, int b) {
		int rc = 1;
		int a1 = a & 0x3F;
		int b1 = b & 0x3F;
		if (a1 <= b1) {
			if (a1 < b1) {
				rc = -1;
			} else if (a <= b) {
				rc = a < b ? -1 : 0;
			}
		}
		return rc;
	}

	/**
	 * Fourteen sorted tiles are seven pairs when positions 2k and 2k+1 match and each pair differs
	 * from the next, so four of a kind is rejected. The first pair becomes pairTile and the other
	 * six become kind-64 counters, scored with the 0x2000 flag, which is then removed. Returns 1
	 * on a match.
	 */
	private int checkChiitoitsu(int[] tiles2) {
		int rc = 1;
		if ((tiles2[0] == tiles2[1]) && (tiles2[2] == tiles2[3]) && (tiles2[4] == tiles2[5]) && (tiles2[6] == tiles2[7])
				&& (tiles2[8] == tiles2[9]) && (tiles2[10] == tiles2[11]) && (tiles2[12] == tiles2[13])
				&& (tiles2[1] != tiles2[2]) && (tiles2[3] != tiles2[4]) && (tiles2[5] != tiles2[6])
				&& (tiles2[7] != tiles2[8]) && (tiles2[9] != tiles2[10]) && (tiles2[11] != tiles2[12])) {
			agariState.pairTile = tiles2[0];
			for (int i = 0; i < 6; i++) {
				agariState.counters[i].kind = 64;
				agariState.counters[i].firstTile = tiles2[(i * 2 + 2)];
			}
			agariState.agariFlags |= 0x2000;
			agariState.waitType = 1;
			calcAgariResult(agariState);
			agariResults[(agariResultCount++)] = new GameState(agariState);
			agariState.agariFlags &= ~0x2000;
		} else {
			rc = 0;
		}
		return rc;
	}

	/**
	 * Last three tiles: stores the tally once more if they form a triplet or a run.
	 */
	private void addTerminalsA(Tally ta, int[] tiles2) {
		if ((tiles2[0] == tiles2[1]) && (tiles2[0] == tiles2[2])) {
			Tally ta2 = new Tally(ta);
			ta2.lanes[(ta2.total++)] = (tiles2[0] + 1280);
			addUniqueTally(ta2);
		}
		if ((tiles2[1] == tiles2[0] + 1) && (tiles2[2] == tiles2[0] + 2)) {
			Tally ta2 = new Tally(ta);
			ta2.lanes[(ta2.total++)] = (tiles2[0] + 1536);
			addUniqueTally(ta2);
		}
	}

	/**
	 * Last two tiles: stores a k=2, k=3 or k=4 part if they are equal, adjacent, or one apart.
	 */
	private void addTerminalsB(Tally ta, int[] tiles2) {
		if (tiles2[1] == tiles2[0]) {
			Tally ta2 = new Tally(ta);
			ta2.lanes[(ta2.total++)] = (tiles2[0] + 512);
			addUniqueTally(ta2);
		}
		if (tiles2[1] == tiles2[0] + 1) {
			Tally ta2 = new Tally(ta);
			ta2.lanes[(ta2.total++)] = (tiles2[0] + 768);
			addUniqueTally(ta2);
		}
		if (tiles2[1] == tiles2[0] + 2) {
			Tally ta2 = new Tally(ta);
			ta2.lanes[(ta2.total++)] = (tiles2[0] + 1024);
			addUniqueTally(ta2);
		}
	}

	/**
	 * Last two tiles: stores only the equal case as a k=2 part.
	 */
	private void addTerminalsC(Tally ta, int[] tiles2) {
		if (tiles2[1] == tiles2[0]) {
			Tally ta2 = new Tally(ta);
			ta2.lanes[(ta2.total++)] = (tiles2[0] + 512);
			addUniqueTally(ta2);
		}
	}

	/**
	 * Last single tile: always stored as a lone tile (k=1).
	 */
	private void addTerminalsD(Tally ta, int[] tiles2) {
		Tally ta2 = new Tally(ta);
		ta2.lanes[(ta2.total++)] = (tiles2[0] + 256);
		addUniqueTally(ta2);
	}

	public int getYakuhaiHan(int idx) {
		return yakuhaiHan[idx];
	}

	public void clearYakuhaiHan() {
		for (int i = 0; i < 64; i++)
			yakuhaiHan[i] = 0;
	}

	public void clearTileDoraCounts() {
		for (int i = 0; i < 64; i++)
			tileDoraCounts[i] = 0;
	}

	public void setMode(int _mode) {
		if (mode != _mode)
			mode = _mode;
	}

	/**
	 * The yamaCnt at which front draws stop: 122 with no kan, and one less per kan. yamaCnt
	 * reaching it means the wall is exhausted.
	 */
	public int getDrawsLeft() {
		return 122 - kanCnt;
	}

	/**
	 * Marks which hand positions the seat to move may discard. A riichi seat may only discard the
	 * last one, the drawn tile. When npn is nonzero, only the positions richiKa marks as keeping a
	 * scoring wait are allowed; otherwise all are.
	 */
	public void computeSuteKanou(int npn) {
		int hand_size = getHandSize(boards[teban]);
		for (int i = 0; i < 16; i++) {
			suteKanou[i] = 0;
		}
		for (int i = 0; i < hand_size; i++)
			if (isRiichi(boards[teban])) {
				if (i == hand_size - 1)
					suteKanou[i] = 1;
			} else if (npn != 0) {
				if (richiKa[i] != 0) {
					suteKanou[i] = 1;
				}
			} else
				suteKanou[i] = 1;
	}

	/**
	 * One indicator plus one per kan. It indexes dora, which initPif fills five deep.
	 */
	public int getDoraCount() {
		return kanCnt + 1;
	}

	/**
	 * Performs a player's choice and records it in the current frame. Values below 256 are hand
	 * positions with 0x10 as the riichi bit and are recorded as given. 256 is tsumo, 257 to 259 a
	 * kan on kanKa[0..2], and 260 an abort with stateArg 5. Actions from 256 up are recorded as
	 * action - 224, so 257 is stored as 33.
	 */
	public void applyAction(int action) {
		if (action < 256)
			appendRecord(action);
		else {
			appendRecord(action - 256 + 32);
		}

		// The riichi bit must be removed before discardAt, because the remaining value is the hand
		// position.
		if (action < 256) {
			if ((action & 0x10) != 0) {
				setRichiFlag(1);
				action &= ~0x10;
			}
			discardAt(action);
		} else if (action == 256) {
			declareTsumo();
		} else if ((action >= 257) && (action <= 259)) {
			handleKan(action - 257);
			if ((kyokuMode != 5) && (kyokuMode == 6)) {
			}
		} else if (action == 260) {
			setMode(2);
			state = 3;
			stateArg = 5;
		}
	}

	/**
	 * Equal to getDoraCount unless rule.noUradora is set.
	 */
	public int getUradoraCount() {
		return rule.noUradora != 0 ? 0 : kanCnt + 1;
	}

	/**
	 * Discards hand position idx, where idx == handCount means the drawn tile. It updates riichi
	 * state and then either checks calls or passes the turn through execCpk2.
	 */
	public void discardAt(int idx) {
		Board ba = boards[teban];

		// After a call there is no drawn tile, so the last hand tile stands in for it.
		if (ba.drawnTile == 0) {
			ba.handCount -= 1;
			ba.drawnTile = ba.handTiles[ba.handCount];
		} else if (idx == ba.handCount) {
			// Discarding the drawn tile itself marks it with 0x400 before it reaches the discard
			// row.
			ba.drawnTile |= 0x400;
		}
		// The drawn tile goes past the end of the hand and then swaps with position idx. Sorting
		// only handCount tiles leaves the removed tile out of the hand.
		ba.handTiles[ba.handCount] = ba.drawnTile;

		int a = ba.handTiles[idx];
		ba.handTiles[idx] = ba.drawnTile;

		ba.drawnTile = a;
		sortTiles(ba.handTiles, ba.handCount);

		sutehai = ba.drawnTile;

		ba.drawnTile = 0;

		ba.discards[(ba.discardCount++)] = sutehai;

		log(String.format("suteru 2:sutehai=%02x", new Object[] { Integer.valueOf(sutehai) }));

		// updateRichiState may end the hand, as in the four-wind case, by setting mode 2.
		updateRichiState();
		// Without claimants and without a pending four-riichi, the turn passes at once through
		// execCpk2. Otherwise kyokuMode 4 waits for answers through setCpkTbl.
		if (mode != 2) {
			checkCpkMain();
			kyokuMode = 4;
			if (cpkCnt2 > 0)
				log(String.format("suteru() 3:cpk_cnt2=%d", new Object[] { Integer.valueOf(cpkCnt2) }));
			else if (fourRichi)
				log("suteru() 3:flag_4richi");
			else {
				log("suteru 3:");
				execCpk2();
			}
		}
	}

	public void resetState() {
		phase = 0;
		setMode(0);
	}

	public void setRichiFlag(int flag) {
		richiFlag = flag;
	}

	/**
	 * initPif must come after initYama, because it records the wall and deals from it.
	 */
	public void initRound() {
		initKyoku2();
		initYama();
		initPif();
	}

	/**
	 * Declares the kan on kanKa[pos]. Four copies in hand form a concealed kan, and a single copy
	 * matching a pon meld forms an added kan. Each path may pause for robbing rons; otherwise
	 * execCpk2 draws the replacement tile.
	 */
	public void handleKan(int pos) {
		int[] counts = new int[64];

		int a = kanKa[pos];

		Board ba = boards[teban];
		// The drawn tile joins the hand first, so both the counting and the meld removal see all
		// tiles.
		ba.handTiles[(ba.handCount++)] = ba.drawnTile;
		ba.drawnTile = 0;
		sortTiles(ba.handTiles, ba.handCount);
		countTiles(ba.handTiles, ba.handCount, counts);

		// Bit 0x10000 on the seat's own board makes collectNagashiWinners skip it.
		if (counts[a] == 4) {
			ba.flags |= 0x10000;

			int i = 0;
			while ((ba.handTiles[i] & 0x3F) != a) {
				i++;
			}
			int k = ba.meldCount;
			ba.meldTypes[k] = 7;
			ba.meldTiles[k][0] = ba.handTiles[(i + 0)];
			ba.meldTiles[k][1] = ba.handTiles[(i + 1)];
			ba.meldTiles[k][2] = ba.handTiles[(i + 2)];
			ba.meldTiles[k][3] = ba.handTiles[(i + 3)];
			ba.handTiles[(i + 0)] = 63;
			ba.handTiles[(i + 1)] = 63;
			ba.handTiles[(i + 2)] = 63;
			ba.handTiles[(i + 3)] = 63;
			sortTiles(ba.handTiles, ba.handCount);
			ba.handCount -= 4;
			ba.meldCount += 1;
			// Under kanDrawRule 0, others may rob a concealed kan only with the thirteen-distinct
			// form (checkCpkKan). kyokuMode 5 is set before execCpk2 so that it takes the kan
			// path, drawing a replacement instead of passing the turn.
			if (rule.kanDrawRule == 0) {
				sutehai = a;
				checkCpkKan();
				kyokuMode = 5;
				if (cpkCnt2 != 0)
					return;
				execCpk2();
				kyokuMode = 3;
			} else {
				execCpk2();
				kyokuMode = 3;
			}
		} else {
			// i finds the pon meld of this kind, and k finds the single copy in hand.
			int i = 0;
			while ((i < ba.meldCount) && ((ba.meldTiles[i][0] & 0x3F) != a)) {
				i++;
			}
			int k = 0;
			while ((ba.handTiles[k] & 0x3F) != a) {
				k++;
			}
			// Adding 7 turns pon types 1 to 3 into added-kan types 8 to 10, which loadMelds scores
			// as open quads.
			ba.meldTypes[i] += 7;
			sutehai = ba.handTiles[k];
			ba.meldTiles[i][3] = sutehai;

			ba.handTiles[k] = 63;

			sortTiles(ba.handTiles, ba.handCount);
			ba.handCount -= 1;

			// Others may ron on the added tile; checkCpkRon sets bit 0x200 during the check so the
			// win scores id 34.
			checkCpkRon();
			kyokuMode = 6;
			if (cpkCnt2 != 0) {
				return;
			}
			execCpk2();
			kyokuMode = 3;
		}

		// Any completed kan clears bits 0x20 and 0x4 on every board before the seat's options are
		// refreshed.
		for (int i = 0; i < 4; i++) {
			boards[i].flags &= ~0x24;
		}

		analyzeBoard(ba);
	}

	/**
	 * Clears the ron bit, settles with no discarder and clears the winner's riichiDeclared.
	 */
	public GameState resolveTsumo(int npn) {
		boards[npn].flags &= -2;
		GameState st = settleAgari(npn, -1);

		riichiDeclared[npn] = 0;

		return st;
	}

	/**
	 * Resets per-hand state and rolls the dice. oya is kyoku & 3, wareme and dokaPn are the seat
	 * (oya + dice sum - 1) & 3, and dokaCnt starts at twice the sum. Example: oya 1 with dice 2
	 * and 5 gives seat 3 and dokaCnt 14. With diceFixed, the fixed values replace the roll after
	 * it is made.
	 */
	public void initKyoku2() {
		log(String.format("initKyoku() 1:seed=%d", new Object[] { Integer.valueOf(Randomizer.getSeed()) }));

		log(String.format("initKyoku() 2:pif_cnt=%d", new Object[] { Integer.valueOf(pifCount) }));

		setMode(1);

		kyokuMode = 1;
		richiFlag = 0;

		for (int i = 0; i < 4; i++) {
			cpkFlag[i] = 0;
		}

		cpkCnt2 = 0;
		stateArg = 0;
		renchanFlag = 0;
		sutehai = 0;
		kanCnt = 0;

		yameKanou = 0;
		agariYame = 0;
		agariCount = 0;
		trilon = 0;

		oya = (kyoku & 0x3);

		for (int i = 0; i < 4; i++) {
			boards[i] = new Board();
		}
		log(String.format("initKyoku() seed=%d", new Object[] { Integer.valueOf(Randomizer.getSeed()) }));

		dice[0] = (RandomUtil.randomRange(0, 6) + 1);
		dice[1] = (RandomUtil.randomRange(0, 6) + 1);
		if (diceFixed) {
			dice[0] = fixedDice[0];
			dice[1] = fixedDice[1];
		}
		log(String.format("initKyoku() dice[0]=%d dice[1]=%d", new Object[] { Integer.valueOf(dice[0]),
				Integer.valueOf(dice[1]) }));
		// waremeMode 0 disables wareme (-1); mode 2 adds the quadrupling on doubles.
		if (rule.waremeMode != 0) {
			wareme = (oya + dice[0] + dice[1] - 1 & 0x3);
			if ((rule.waremeMode == 2) && (dice[0] == dice[1]))
				ooware = 1;
			else
				ooware = 0;
		} else {
			wareme = -1;
		}
		dokaPn = (oya + dice[0] + dice[1] - 1 & 0x3);
		dokaCnt = ((dice[0] + dice[1]) * 2);
		dokaPn0 = dokaPn;
		dokaCnt0 = dokaCnt;

		log(String.format("initKyoku() oya=%d wareme=%d doka_pn=%d doka_cnt=%d", new Object[] { Integer.valueOf(oya),
				Integer.valueOf(wareme), Integer.valueOf(dokaPn), Integer.valueOf(dokaCnt) }));

		updateYamaInfo();
	}

	/**
	 * Deals the hand and starts its record frame. The frame stores the wall bytes, the scores and
	 * a packed header, then every seat gets 13 tiles from the dealer onward. yamaCnt is reset
	 * here, so the deal counts toward it.
	 */
	public void initPif() {
		yamaCnt = 0;

		pif.frames[pifCount] = new Frame();

		Frame fr = pif.frames[pifCount];
		fr.length = 0;
		for (int i = 0; i < 136; i++) {
			fr.payload[i] = ((byte) yama[i]);
		}

		fr.params[0] = tensu[0];
		fr.params[1] = tensu[1];
		fr.params[2] = tensu[2];
		fr.params[3] = tensu[3];

		// The header packs kaze in bits 0 to 1, kyoku in 2 to 3, honba from bit 4, renchan from
		// bit 10, ribou from bit 16, riichiDeclared in bits 22 to 25, and the dice from bits 26
		// and 29.
		fr.kind = (kaze << 0 | kyoku << 2 | honba << 4 | renchan << 10 | ribou << 16 | riichiDeclared[0] << 22
				| riichiDeclared[1] << 23 | riichiDeclared[2] << 24 | riichiDeclared[3] << 25 | dice[0] << 26 | dice[1] << 29);

		for (int i = 0; i < 4; i++) {
			fr.params[i] = tensu[i];
		}

		// The indicators are taken from the wall's end two slots apart, dora from 130 down and ura
		// from 131 down, five of each: the most getDoraCount asks for after four kans.
		for (int i = 0; i < 5; i++) {
			dora[i] = yama[(130 - i * 2)];
			uradora[i] = yama[(131 - i * 2)];
		}

		// pao starts at -1, meaning no seat is liable.
		for (int i = 0; i < 4; i++) {
			pao[i] = -1;
		}

		// Each seat in turn from the dealer gets 13 consecutive wall tiles through takeYama, so
		// yamaCnt and dokaCnt move with the deal and yamaCnt ends at 52.
		for (int i = 0; i < 4; i++) {
			int _pn = oya + i & 3;
			boards[_pn] = new Board();
			Board ba = boards[_pn];

			bonusPoints[_pn] = 0;
			tensuSum[_pn] = 0;
			tensuDelta[_pn] = 0;
			ribouDelta[_pn] = 0;
			honbaDelta[_pn] = 0;

			startTensu[_pn] = tensu[_pn];

			ba.riichiIndex = -1;

			// Bit 0x20 marks the first go-around until the seat's first discard, a call or a kan
			// clears it.
			ba.flags |= 0x20;

			for (int j = 0; j < 13; j++) {
				ba.handTiles[j] = takeYama();
			}

			ba.handCount = 13;
			sortTiles(ba.handTiles, ba.handCount);
		}

		// The dealer bit 0x80 gives id 39 on a first-turn tsumo and counts toward the 0x400 flag.
		boards[oya].flags |= 0x80;

		for (int j = 0; j < 4; j++) {
			for (int k = 0; k < 64; k++) {
				ownDiscards[j][k] = 0;
				otherDiscards[j][k] = 0;
			}
		}
		teban = oya;
	}

	/**
	 * Applies settleNagashi for seat npn with tensuDelta zeroed first, then adds the result to
	 * tensuSum.
	 */
	public void settleDraw(int npn) {
		for (int i = 0; i < 4; i++) {
			tensuDelta[i] = 0;
		}

		settleNagashi(npn);

		for (int i = 0; i < 4; i++)
			tensuSum[i] += tensuDelta[i];
	}

	/**
	 * Builds four copies of each kind in tileKinds order, marks akaCount copies (1 to 4) of kinds
	 * 0x05, 0x15 and 0x25 with the 0x40 bit, and shuffles twice.
	 */
	public void initYama() {
		for (int i = 0; i < 136; i++) {
			yama[i] = tileKinds[(i / 4)];
		}

		if (rule.akaCount == 1) {
			yama[16] |= 64;
			yama[52] |= 64;
			yama[88] |= 64;
		} else if (rule.akaCount == 2) {
			yama[16] |= 64;
			yama[17] |= 64;
			yama[52] |= 64;
			yama[53] |= 64;
			yama[88] |= 64;
			yama[89] |= 64;
		} else if (rule.akaCount == 3) {
			yama[16] |= 64;
			yama[17] |= 64;
			yama[18] |= 64;
			yama[52] |= 64;
			yama[53] |= 64;
			yama[54] |= 64;
			yama[88] |= 64;
			yama[89] |= 64;
			yama[90] |= 64;
		} else if (rule.akaCount == 4) {
			yama[16] |= 64;
			yama[17] |= 64;
			yama[18] |= 64;
			yama[19] |= 64;
			yama[52] |= 64;
			yama[53] |= 64;
			yama[54] |= 64;
			yama[55] |= 64;
			yama[88] |= 64;
			yama[89] |= 64;
			yama[90] |= 64;
			yama[91] |= 64;
		}

		// With diceFixed, the shuffle is skipped and fixedYama replaces the wall entirely, red
		// marks included.
		if (!diceFixed) {
			Randomizer.shuffle(yama, 136);
			Randomizer.shuffle(yama, 136);
		} else {
			for (int i = 0; i < 136; i++)
				yama[i] = fixedYama[i];
		}
	}

	/**
	 * Runs right after seat npn's pon. If that meld is its third dragon meld, the discarder (still
	 * teban) goes into pao[1]. Once four wind melds exist, it goes into pao[2].
	 */
	public void checkPao(int npn) {
		int cnt = 0;

		Board ba = boards[npn];

		for (int i = 0; i < ba.meldCount; i++) {
			if ((tileAttrs[(ba.meldTiles[i][0] & 0x3F)] & 0x2) == 0)
				continue;
			cnt++;
			// Requiring the third dragon meld to be the last one makes only the seat that fed that
			// meld liable.
			if ((cnt != 3) || (i != ba.meldCount - 1))
				continue;
			pao[1] = teban;
		}

		cnt = 0;
		for (int i = 0; i < ba.meldCount; i++) {
			if ((tileAttrs[(ba.meldTiles[i][0] & 0x3F)] & 0x4) == 0)
				continue;
			cnt++;
		}
		if (cnt == 4) {
			pao[2] = teban;
		}
	}

	/**
	 * Gives teban its next front draw and refreshes its options, or collects the exhaustion
	 * winners when the wall is used up.
	 */
	public void drawTile() {
		if (yamaCnt >= getDrawsLeft()) {
			collectNagashiWinners();
		} else {
			Board ba = boards[teban];

			ba.drawnTile = takeYama();
			kyokuMode = 3;
			analyzeBoard(ba);
			richiFlag = 0;

			// A seat that is not riichi stops counting others' earlier discards against its ron
			// once it draws.
			if ((ba.flags & 0xA) == 0) {
				for (int i = 0; i < 64; i++)
					otherDiscards[teban][i] = 0;
			}
		}
	}

	/**
	 * Runs after an open kan. It does the checkPao tests and also records the discarder in pao[3]
	 * when the claimant now has four kan melds (type 4 or above).
	 */
	public void checkPaoWithKans(int npn) {
		int cnt = 0;

		Board ba = boards[npn];

		for (int i = 0; i < ba.meldCount; i++) {
			if ((tileAttrs[(ba.meldTiles[i][0] & 0x3F)] & 0x2) == 0)
				continue;
			cnt++;
			if ((cnt != 3) || (i != ba.meldCount - 1))
				continue;
			pao[1] = teban;
		}

		cnt = 0;
		for (int i = 0; i < ba.meldCount; i++) {
			if ((tileAttrs[(ba.meldTiles[i][0] & 0x3F)] & 0x4) == 0)
				continue;
			cnt++;
		}
		if (cnt == 4) {
			pao[2] = teban;
		}

		cnt = 0;
		for (int i = 0; i < ba.meldCount; i++) {
			if (ba.meldTypes[i] < 4)
				continue;
			cnt++;
		}

		if (cnt == 4) {
			pao[3] = teban;
		}
	}

	/**
	 * Draws the replacement tile after a kan. Bit 0x10 marks it, which scores id 33 and keeps the
	 * last-tile bit off.
	 */
	public void drawRinshan() {
		log("rinshanTumo()");

		Board ba = boards[teban];
		ba.drawnTile = takeRinshan();
		ba.flags |= 0x10;
		kyokuMode = 3;
		analyzeBoard(ba);
		richiFlag = 0;
	}

	/**
	 * Applies the hand's deltas to tensu and clears ribouDelta. When endOnNegative is 0 and a seat
	 * that was non-negative falls below zero, 10 bonus units move from it to seat dest (if dest is
	 * below 4) and endFlag is set.
	 */
	public void applyKaten(int dest) {
		int[] tbl = new int[4];

		log(String.format("katen() 1:mode=%d", new Object[] { Integer.valueOf(dest) }));
		for (int i = 0; i < 4; i++) {
			tbl[i] = tensu[i];
		}

		for (int i = 0; i < 4; i++) {
			log(String.format("katen 2:d_ribou_2[%d]=%d", new Object[] { Integer.valueOf(i), Integer.valueOf(ribouDelta[i]) }));
			tensu[i] += tensuDelta[i];
			tensu[i] += honbaDelta[i];
			tensu[i] += ribouDelta[i];
			ribouDelta[i] = 0;
			// The bust penalty applies only when endOnNegative is 0, the seat started non-negative
			// and now sits below zero.
			if ((rule.endOnNegative != 0) || (tbl[i] < 0) || (tensu[i] >= 0)) {
				continue;
			}
			if (dest < 4) {
				rankBonus[i] -= 10;
				rankBonus[dest] += 10;
			}
			endFlag = 1;
		}

		// In the final hand of the last wind round, with extraRoundRule 0, a winner at seat 3 who
		// is strictly top sets yameKanou, which makes nextKyoku end the game.
		if ((rule.extraRoundRule == 0) && (kyoku == 3) && (kaze >= lastKaze)) {
			for (int i = 0; i < agariCount; i++) {
				if ((ronPlayers[i] != 3) || (tensu[3] <= tensu[0]) || (tensu[3] <= tensu[1]) || (tensu[3] <= tensu[2]))
					continue;
				yameKanou = 1;
			}
		}
		if (yameKanou != 0)
			setAgariYame();
	}

	/**
	 * Records teban as the single winner, sets the dealer streak and ends the hand as state 0.
	 */
	public void declareTsumo() {
		ronPlayers[(agariCount++)] = teban;
		if (teban == oya) {
			renchanFlag = 1;
			renchan += 1;
		} else {
			renchanFlag = 0;
			renchan = 0;
		}
		setMode(2);
		state = 0;
	}

	/**
	 * Rebuilds cpkSelectTbl with every pair of hand tiles that makes a run with the discard. Plain
	 * and red (+64) tiles are listed as separate rows so the exact tiles can be chosen. Example: a
	 * discard of 0x13 with 0x14, 0x15 and a red 0x55 in hand gives rows (0x14, 0x15) and (0x14,
	 * 0x55).
	 */
	public void computeChiOptions(int npn) {
		Board ba = boards[npn];
		chiCnt = 0;

		int _sutehai2 = sutehai & 0x3F;

		int a1 = countInHand(ba, _sutehai2 - 2);
		int a2 = countInHand(ba, _sutehai2 - 2 + 64);
		int a3 = countInHand(ba, _sutehai2 - 1);
		int a4 = countInHand(ba, _sutehai2 - 1 + 64);
		int a5 = countInHand(ba, _sutehai2 + 1);
		int a6 = countInHand(ba, _sutehai2 + 1 + 64);
		int a7 = countInHand(ba, _sutehai2 + 2);
		int a8 = countInHand(ba, _sutehai2 + 2 + 64);

		if ((a1 > 0) && (a3 > 0)) {
			cpkSelectTbl[chiCnt][0] = (_sutehai2 - 2);
			cpkSelectTbl[chiCnt][1] = (_sutehai2 - 1);
			chiCnt += 1;
		}
		if ((a2 > 0) && (a3 > 0)) {
			cpkSelectTbl[chiCnt][0] = (_sutehai2 - 2 + 64);
			cpkSelectTbl[chiCnt][1] = (_sutehai2 - 1);
			chiCnt += 1;
		}
		if ((a1 > 0) && (a4 > 0)) {
			cpkSelectTbl[chiCnt][0] = (_sutehai2 - 2);
			cpkSelectTbl[chiCnt][1] = (_sutehai2 - 1 + 64);
			chiCnt += 1;
		}
		if ((a3 > 0) && (a5 > 0)) {
			cpkSelectTbl[chiCnt][0] = (_sutehai2 - 1);
			cpkSelectTbl[chiCnt][1] = (_sutehai2 + 1);
			chiCnt += 1;
		}
		if ((a4 > 0) && (a5 > 0)) {
			cpkSelectTbl[chiCnt][0] = (_sutehai2 - 1 + 64);
			cpkSelectTbl[chiCnt][1] = (_sutehai2 + 1);
			chiCnt += 1;
		}
		if ((a3 > 0) && (a6 > 0)) {
			cpkSelectTbl[chiCnt][0] = (_sutehai2 - 1);
			cpkSelectTbl[chiCnt][1] = (_sutehai2 + 1 + 64);
			chiCnt += 1;
		}
		if ((a5 > 0) && (a7 > 0)) {
			cpkSelectTbl[chiCnt][0] = (_sutehai2 + 1);
			cpkSelectTbl[chiCnt][1] = (_sutehai2 + 2);
			chiCnt += 1;
		}
		if ((a6 > 0) && (a7 > 0)) {
			cpkSelectTbl[chiCnt][0] = (_sutehai2 + 1 + 64);
			cpkSelectTbl[chiCnt][1] = (_sutehai2 + 2);
			chiCnt += 1;
		}
		if ((a5 > 0) && (a8 > 0)) {
			cpkSelectTbl[chiCnt][0] = (_sutehai2 + 1);
			cpkSelectTbl[chiCnt][1] = (_sutehai2 + 2 + 64);
			chiCnt += 1;
		}
	}

	/**
	 * Counts the kan just made. From the fourth kan on, if kans belong to more than one seat, the
	 * hand ends as state 3, stateArg 3. Otherwise the replacement tile is drawn.
	 */
	public void checkFourKan() {
		kanCnt += 1;

		// The loop counts seats holding at least one kan meld, not kans.
		if (kanCnt >= 4) {
			// abort when the kans were made by more than one player
			int cnt = 0;
			for (int i = 0; i < 4; i++) {
				Board ba = boards[i];
				for (int j = 0; j < ba.meldCount; j++) {
					if (ba.meldTypes[j] < 4)
						continue;
					cnt++;
					break;
				}
			}

			if (cnt > 1) {
				setMode(2);
				state = 3;
				stateArg = 3;

				return;
			}
		}

		drawRinshan();
	}

	/**
	 * Rebuilds cpkSelectTbl with up to three pon choices: two plain tiles, plain and red, or two
	 * red tiles of the discard's kind.
	 */
	public void computePonOptions(int npn) {
		Board ba = boards[npn];

		ponCnt = 0;

		int _sutehai2 = sutehai & 0x3F;

		int a = countInHand(ba, _sutehai2);
		int b = countInHand(ba, _sutehai2 + 64);

		if (a >= 2) {
			cpkSelectTbl[ponCnt][0] = _sutehai2;
			cpkSelectTbl[ponCnt][1] = _sutehai2;
			ponCnt += 1;
		}
		if ((a > 0) && (b > 0)) {
			cpkSelectTbl[ponCnt][0] = _sutehai2;
			cpkSelectTbl[ponCnt][1] = (_sutehai2 + 64);
			ponCnt += 1;
		}
		if (b >= 2) {
			cpkSelectTbl[ponCnt][0] = (_sutehai2 + 64);
			cpkSelectTbl[ponCnt][1] = (_sutehai2 + 64);
			ponCnt += 1;
		}
	}

	/**
	 * Returns 1 when seat npn may not ron. For most hands that means any kind it or others
	 * discarded (ownDiscards, otherDiscards) would complete the hand. A hand holding all 13
	 * terminal/honor kinds is checked only against the current sutehai.
	 */
	public int checkFuriten(int npn) {
		int[] counts = new int[64];
		Board ba = boards[npn];

		countTiles(ba.handTiles, ba.handCount, counts);

		int cnt = 0;
		// cnt reaches 13 only when the hand holds every terminal, wind and dragon kind.
		for (int i = 0; i < 13; i++) {
			if (counts[terminalKinds[i]] != 0)
				cnt++;
		}

		if (cnt != 13) {
			for (int i = 0; i < 34; i++) {
				int n = tileKinds[i];
				if (((ownDiscards[npn][n] != 0) || (otherDiscards[npn][n] != 0)) && (tryAgari(npn, n) != null)) {
					return 1;
				}
			}
		} else if ((ownDiscards[npn][(sutehai & 0x3F)] != 0) || (otherDiscards[npn][(sutehai & 0x3F)] != 0)) {
			return 1;
		}

		return 0;
	}

	/**
	 * Pays the exhaustion-tenpai transfer: tbl[cnt] to each tenpai seat and tbl[4 - cnt] from each
	 * other seat. Example: two tenpai seats get 1500 each and the other two pay 1500; one tenpai
	 * seat gets 3000 from three payers of 1000. Zero or four tenpai seats pay nothing.
	 */
	public void settleTenpai() {
		int[] tbl = { 0, 3000, 1500, 1000, 0 };

		int cnt = 0;
		for (int i = 0; i < 4; i++) {
			Board ba = boards[i];

			if (checkTenpai(i) != 0) {
				tenpai[i] = 1;
				ba.flags |= 0x80000000;
				cnt++;
			} else {
				tenpai[i] = 0;
			}
		}

		int _tensu = tbl[cnt];
		int _tensu2 = -tbl[(4 - cnt)];

		for (int i = 0; i < 4; i++) {
			if (tenpai[i] != 0)
				tensuDelta[i] = _tensu;
			else {
				tensuDelta[i] = _tensu2;
			}
		}
		// tenpaiMode 0 lets the dealer keep the deal only when tenpai, mode 1 always, and any
		// other mode never.
		if (rule.tenpaiMode == 0)
			if (tenpai[oya] != 0) {
				renchanFlag = 1;
				renchan += 1;
			} else {
				renchanFlag = 0;
				renchan = 0;
			}
		else if (rule.tenpaiMode == 1) {
			renchanFlag = 1;
			renchan += 1;
		} else {
			renchanFlag = 0;
			renchan = 0;
		}
	}

	/**
	 * The furiten test of checkFuriten without the 13-kind branch; such hands return 0.
	 */
	public int checkCpkLite(int npn) {
		int[] counts = new int[64];
		Board ba = boards[npn];

		countTiles(ba.handTiles, ba.handCount, counts);

		int cnt = 0;
		for (int i = 0; i < 13; i++) {
			if (counts[terminalKinds[i]] != 0)
				cnt++;
		}

		if (cnt != 13) {
			for (int i = 0; i < 34; i++) {
				int n = tileKinds[i];
				if (((ownDiscards[npn][n] != 0) || (otherDiscards[npn][n] != 0)) && (tryAgari(npn, n) != null)) {
					return 1;
				}
			}
			return 0;
		}
		return 0;
	}

	public void setAgariYame() {
		agariYame = 1;
	}

	/**
	 * Closes the hand and picks the next one. The game ends (mode 4) on endFlag, agariYame, 64
	 * recorded frames, or a dealer who lost the deal in the last kyoku of the last wind round.
	 */
	public void nextKyoku() {
		log(String.format("mahjongNextKyoku 1:pif_cnt=%d", new Object[] { Integer.valueOf(pifCount) }));
		log(String.format("mahjongNextKyoku 2:end_flag=%d", new Object[] { Integer.valueOf(endFlag) }));
		log(String.format("mahjongNextKyoku 3:agari_yame=%d", new Object[] { Integer.valueOf(agariYame) }));

		pifCount += 1;
		if (pifCount >= 64) {
			endFlag = 1;
		}

		if (endFlag != 0)
			setMode(4);
		else if (agariYame != 0)
			setMode(4);
		else if ((renchanFlag == 0) && (kyoku == 3) && (kaze >= lastKaze))
			setMode(4);
		else {
			if (renchanFlag != 0) {
				honba += 1;
			} else {
				// Without renchan the next kyoku starts. Honba resets, except after a state-3
				// ending, where it still rises.
				if (state != 3) {
					honba = 0;
				} else {
					honba += 1;
				}

				kyoku += 1;
				if (kyoku >= 4) {
					kyoku = 0;
					kaze += 1;
				}
			}
			setMode(1);
			kyokuMode = 0;
		}
	}

	/**
	 * Appends one byte to the current frame's scratch buffer; values above 255 keep only their low
	 * 8 bits.
	 */
	public void appendRecord(int c) {
		Frame fr = pif.frames[pifCount];

		fr.scratch[(fr.length++)] = (byte) c;
	}

	/**
	 * Reads the answers in cpkTbl before execCpk2. Seats answering 1 are added to ronPlayers in
	 * turn order, marked with 0x200 during a kan rob (kyokuMode 5 or 6) and trimmed to one under
	 * singleRon. Without a ron, nakiPn becomes the first pon or kan answer, or the next seat's
	 * chi.
	 */
	public void checkCpk() {
		log("checkCpk() 1:");
		nakiPn = -1;
		for (int i = 1; i < 4; i++) {
			int _pn = teban + i & 3;
			// An answer of 1 means ron.
			if (cpkTbl[_pn] != 1) {
				continue;
			}
			ronPlayers[(agariCount++)] = _pn;

			if ((kyokuMode != 5) && (kyokuMode != 6)) {
				continue;
			}
			boards[_pn].flags |= 0x200;
		}

		if (agariCount != 0) {
		}

		if (agariCount > 0) {
			if (rule.singleRon == 1) {
				agariCount = 1;
			}
		} else {
			int _pn;
			for (int i = 1; i < 4; i++) {
				_pn = teban + i & 3;
				int n = cpkTbl[_pn];
				if ((n == 2) || (n == 3)) {
					nakiPn = _pn;
					return;
				}
				if (n == 4) {
					nakiPn = _pn;
					return;
				}
			}
			// Only the next seat's answer of 5 or more counts as a chi.
			_pn = teban + 1 & 3;
			if (cpkTbl[_pn] >= 5) {
				nakiPn = _pn;
			}
		}
	}

	public void setAkaDoraCount(int n) {
		akaDoraCount = n;
	}

	/**
	 * Returns bit 2 when some wait gives a scoring hand and bit 1 when some wait completes a hand
	 * with no yaku. 0 means not tenpai, and the riichi check wants a value of at least 2.
	 */
	public int checkTenpai(int npn) {
		int _tensu = 0;
		int[] flags = new int[64];

		Board ba2 = new Board(boards[npn]);
		stripAkaDora(ba2);

		// tmpPn is the seat wind index: 0 for the seat equal to kyoku, which is the dealer.
		int tmpPn = npn - kyoku & 3;

		for (int i = 0; i < 64; i++) {
			yakuhaiHan[i] = 0;
		}

		yakuhaiHan[57] = 1;
		yakuhaiHan[59] = 1;
		yakuhaiHan[61] = 1;
		// yakuhaiHan indexes 49, 51, 53, 55 are the winds. Both the round wind and the seat wind
		// add 1, so a double wind reaches 2.
		yakuhaiHan[(kaze * 2 + 49)] += 1;
		yakuhaiHan[(tmpPn * 2 + 49)] += 1;

		for (int i = 0; i < 64; i++) {
			tileDoraCounts[i] = 0;
		}
		// Unlike tryAgari, this ignores rule.singleDora.
		int n = getDoraCount();
		for (int i = 0; i < n; i++) {
			int x = doraNext[(dora[i] & 0x3F)];
			tileDoraCounts[x] += 1;
		}
		// Ura dora count only on a riichi board.
		if ((rule.noUradora == 0) && ((ba2.flags & 0xA) != 0)) {
			n = getUradoraCount();
			for (int i = 0; i < n; i++) {
				int x = doraNext[(uradora[i] & 0x3F)];
				tileDoraCounts[x] += 1;
			}
		}

		// flags holds copies still unseen by this seat: four minus its hand tiles and concealed
		// kans. A kind it holds all four of is not tried as a wait.
		for (int i = 0; i < 64; i++) {
			flags[i] = 0;
		}
		for (int i = 0; i < 34; i++) {
			flags[tileKinds[i]] = 4;
		}
		for (int i = 0; i < ba2.handCount; i++) {
			flags[ba2.handTiles[i]] -= 1;
		}
		for (int i = 0; i < ba2.meldCount; i++) {
			if (ba2.meldTypes[i] == 7) {
				flags[ba2.meldTiles[i][0]] -= 4;
			}
		}

		for (int i = 0; i < 34; i++) {
			int x = tileKinds[i];

			if (flags[x] == 0)
				continue;
			ba2.drawnTile = x;

			GameState st = evaluateHand(ba2);

			if (st == null)
				continue;
			// st is null when the tile completes nothing; a non-null st with basePoints 0
			// completes a hand without yaku.
			if (st.basePoints > 0) {
				_tensu |= 2;
			} else {
				_tensu |= 1;
			}
		}

		return _tensu;
	}

	/**
	 * Applies the pending calls with doCpk, then continues unless the hand ended. After a discard
	 * (kyokuMode 4), handlePostDiscard passes the turn or hands it to the claimant. After a kan
	 * (any other kyokuMode), checkFourKan counts it and draws the replacement.
	 */
	public void execCpk2() {
		log(String.format("execCpk() 1:kyoku_mode=%d", new Object[] { Integer.valueOf(kyokuMode) }));

		doCpk();
		log("execCpk() 2");

		nodoFlag = 0;
		if (mode == 2) {
			log("execCpk() 3");
		} else {
			if (kyokuMode == 4)
				handlePostDiscard();
			else {
				checkFourKan();
			}

			log("execCpk() x");
		}
	}

	/**
	 * Finishes a discard once calls are resolved. It records the tile in the furiten tables, marks
	 * boards that can no longer be collected at exhaustion, and passes the turn.
	 */
	public void handlePostDiscard() {
		ownDiscards[teban][(sutehai & 0x3F)] = 1;
		for (int i = 0; i < 4; i++) {
			if (i == teban)
				continue;
			otherDiscards[i][(sutehai & 0x3F)] = 1;
		}

		Board ba = boards[teban];

		// A call marks both the discarder and the claimant with 0x10000. Without a call, only a
		// discard lacking terminal/honor attributes marks the discarder.
		if (nakiPn >= 0) {
			ba.flags |= 0x10000;
			boards[nakiPn].flags |= 0x10000;
		} else if ((tileAttrs[(sutehai & 0x3F)] & 0x7) == 0) {
			ba.flags |= 0x10000;
		}

		// No call passes the turn to the next seat to draw. An open kan gives the claimant a
		// replacement draw. A pon or chi lets the claimant discard next.
		int n = 0;
		if (nakiPn >= 0)
			n = cpkTbl[nakiPn];
		if (n == 0) {
			teban = (teban + 1 & 0x3);
			kyokuMode = 2;
		} else if (n == 4) {
			for (int i = 0; i < 4; i++)
				boards[i].flags &= ~0x24;
			teban = nakiPn;
			checkFourKan();
		} else {
			teban = nakiPn;
			for (int i = 0; i < 4; i++)
				boards[i].flags &= ~0x24;
			kyokuMode = 3;
		}
	}

	/**
	 * Computes the final standings. Rank bonuses are added to tensu, seats are ranked, and uma is
	 * added. Each result is converted to thousands against kaesiTen, and the top seat is given the
	 * negated sum of the others so all four total zero.
	 */
	public void computeFinalScores() {
		int uma1 = 10000;

		for (int i = 0; i < 4; i++) {
			prevTensu[i] = tensu[i];
		}
		// A seat with riichiDeclared set gives 10 units to each seat without it. Example: a single
		// such seat ends at -30 and the other three at +10 each.
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				if ((riichiDeclared[i] == 0) || (riichiDeclared[j] != 0))
					continue;
				rankBonus2[i] -= 10;
				rankBonus2[j] += 10;
			}
		}

		// Bonus units are worth 1000 points each.
		for (int i = 0; i < 4; i++) {
			tensu[i] += rankBonus[i] * 1000 + rankBonus2[i] * 1000;
		}
		for (int i = 0; i < 4; i++) {
			rankOrder[i] = i;
		}
		// Insertion sort by tensu, highest first. The comparison is strict, so equal scores keep
		// the lower seat index ahead.
		for (int i = 1; i < 4; i++) {
			int j = i;
			while ((j > 0) && (tensu[rankOrder[j]] > tensu[rankOrder[(j - 1)]])) {
				int p = rankOrder[j];
				rankOrder[j] = rankOrder[(j - 1)];
				rankOrder[(j - 1)] = p;
				j--;
			}
		}
		for (int i = 0; i < 4; i++) {
			rankOf[rankOrder[i]] = i;
		}

		int x1 = rankOrder[0];
		int x2 = rankOrder[1];
		int x3 = rankOrder[2];
		int x4 = rankOrder[3];

		// Example: kaisiTen 25000 and kaesiTen 30000 give top 20000.
		top = (kaesiTen - kaisiTen) * 4;

		int uma2;
		// Uma by rule.umaLevel as first/second amounts, with third and fourth mirrored: 0 none, 1
		// 10000/5000, 2 20000/10000, 3 30000/10000, 4 30000/20000.
		if (rule.umaLevel == 0) {
			uma2 = 0;
			uma1 = 0;
		} else if (rule.umaLevel == 1) {
			uma2 = 5000;
		} else if (rule.umaLevel == 2) {
			uma1 = 20000;
			uma2 = 10000;
		} else if (rule.umaLevel == 3) {
			uma1 = 30000;
			uma2 = 10000;
		} else if (rule.umaLevel == 4) {
			uma1 = 30000;
			uma2 = 20000;
		} else {
			uma2 = 0;
			uma1 = 0;
		}

		uma[x1] = uma1;
		uma[x2] = uma2;
		uma[x3] = (-uma2);
		uma[x4] = (-uma1);
		for (int i = 0; i < 4; i++) {
			finalTensu[i] = (tensu[i] + uma[i]);

			settled[i] = (finalTensu[i] - kaesiTen);
			// The 1000400 offset keeps the division's dividend positive, so this equals floor((v +
			// 400) / 1000). Example: 12600 becomes 13, 12500 becomes 12, and -2700 becomes -3.
			settled[i] = ((settled[i] + 1000400) / 1000 - 1000);
		}
		// Leftover sticks still in ribou go to the top seat here.
		finalTensu[x1] += top + ribou * 1000;

		// The top seat absorbs the rounding, so the four settled values sum to zero.
		settled[x1] = (-(settled[x2] + settled[x3] + settled[x4]));
		phase = 9;
	}

	/**
	 * Fills cpkFlag for the three other seats after a discard: ron always, pon and kan unless
	 * fourRichi, chi only for the next seat. cpkCnt2 gets bit 1<<seat for every seat with any
	 * option, and those seats answer through setCpkTbl.
	 */
	public void checkCpkMain() {
		for (int i = 0; i < 4; i++) {
			cpkFlag[i] = 0;
			cpkTbl[i] = 0;
		}

		cpkCnt2 = 0;

		fourRichi = false;
		// If the discard carries a riichi and the other three seats are riichi, calls are limited
		// to ron.
		if (richiFlag != 0) {
			int cnt = 0;
			for (int i = 1; i < 4; i++) {
				int _pn = teban + i & 3;
				Board ba = boards[_pn];
				if ((ba.flags & 0xA) != 0)
					cnt++;
			}
			if (cnt == 3)
				fourRichi = true;
		}
		for (int i = 1; i < 4; i++) {
			int _pn = teban + i & 3;

			cpkFlag[_pn] |= checkRonFor(_pn);
			if (!fourRichi) {
				cpkFlag[_pn] |= checkKanOpportunity(_pn);
				if (i == 1) {
					cpkFlag[_pn] |= checkChiOpportunity(_pn);
				}
			}

			if (cpkFlag[_pn] != 0)
				cpkCnt2 |= 1 << _pn;
		}
	}

	/**
	 * Call check for an added kan. Only ron is offered, tested with bit 0x200 set so the win
	 * scores id 34; the bit is removed after each seat's check.
	 */
	public void checkCpkRon() {
		for (int i = 0; i < 4; i++) {
			cpkFlag[i] = 0;
			cpkTbl[i] = 0;
		}

		cpkCnt2 = 0;

		for (int i = 1; i < 4; i++) {
			int _pn = teban + i & 3;
			Board ba = boards[_pn];
			ba.flags |= 0x200;
			cpkFlag[_pn] |= checkRonFor(_pn);
			ba.flags &= ~0x200;

			if (cpkFlag[_pn] != 0) {
				cpkCnt2 |= 1 << _pn;
			}
		}
	}

	/**
	 * Call check for a concealed kan. Only checkKokushiRon may offer a ron.
	 */
	public void checkCpkKan() {
		for (int i = 0; i < 4; i++) {
			cpkFlag[i] = 0;
			cpkTbl[i] = 0;
		}

		cpkCnt2 = 0;

		for (int i = 1; i < 4; i++) {
			int _pn = teban + i & 3;

			cpkFlag[_pn] |= checkKokushiRon(_pn);

			if (cpkFlag[_pn] != 0)
				cpkCnt2 |= 1 << _pn;
		}
	}

	/**
	 * Lays the draw position over five wall segments once the deal is over (yamaCnt 52 or more).
	 * Segment 0 starts at dokaCnt0 and segment 4 ends at dokaCnt0 - 14; when dokaCnt0 is 14 or
	 * less, segment 4 is empty and segment 3 ends 14 - dokaCnt0 early. yamaCnt then fills the
	 * segments in order.
	 */
	public void updateYamaInfo() {
		if (yamaCnt >= 52) {
			for (int i = 0; i < 5; i++) {
				int _pn = dokaPn0 - i + 4 & 3;
				yamaInfo[i].first = _pn;
				yamaInfo[i].second = 0;
				yamaInfo[i].third = 34;
			}
			// Example: dice 6 and 6 give dokaCnt0 24, so segment 4 ends at 10. With yamaCnt 60,
			// segment 0 takes 10, segment 1 takes 34, and segment 2 reaches 16.
			yamaInfo[0].second = dokaCnt0;
			if (dokaCnt0 > 14) {
				yamaInfo[4].second = 0;
				yamaInfo[4].third = (dokaCnt0 - 14);
			} else {
				yamaInfo[4].second = 0;
				yamaInfo[4].third = 0;
				yamaInfo[3].third = (34 - (14 - dokaCnt0));
			}
			int q = yamaCnt;
			for (int i = 0; i < 5; i++) {
				int x = yamaInfo[i].third - yamaInfo[i].second;
				if (q > x) {
					q -= x;
					yamaInfo[i].second = yamaInfo[i].third;
				} else if (q > 0) {
					yamaInfo[i].second += q;
					q = 0;
				}
			}
		}
	}

	public int getAkaDoraCount() {
		return akaDoraCount;
	}

	public int getMode() {
		return mode;
	}

	public int getOwnDiscard(int npn, int _sutehai2) {
		return ownDiscards[npn][_sutehai2];
	}

	/**
	 * Simulates discarding position npn2 by seat npn and returns how many scoring waits remain,
	 * filled into cnd through collectCandidates. The seat's board object is replaced by the Board
	 * built from it beforehand, and its ownDiscards mark is restored. sutehai keeps the simulated
	 * tile.
	 */
	public int tryDiscard(int npn, int npn2, Candidate[] cnd) {
		Board ba = boards[npn];
		Board ba2 = new Board(ba);

		// Same position handling as discardAt, including the case of a hand with no drawn tile.
		if (ba.drawnTile == 0) {
			ba.handCount -= 1;
			ba.drawnTile = ba.handTiles[ba.handCount];
		}

		ba.handTiles[ba.handCount] = ba.drawnTile;

		int a = ba.handTiles[npn2];
		ba.handTiles[npn2] = ba.drawnTile;

		ba.drawnTile = a;
		sortTiles(ba.handTiles, ba.handCount);

		sutehai = ba.drawnTile;

		ba.drawnTile = 0;

		ba.discards[(ba.discardCount++)] = sutehai;

		// The tile is marked as the seat's own discard so furiten reflects the discard being
		// tried.
		int x = ownDiscards[npn][(sutehai & 0x3F)];
		ownDiscards[npn][(sutehai & 0x3F)] = 1;

		int rc = collectCandidates(npn, cnd);

		ownDiscards[npn][(sutehai & 0x3F)] = x;

		boards[npn] = ba2;

		return rc;
	}

	/**
	 * Lists in cnd every wait tile that gives seat npn a scoring hand, with fu, han, basePoints, a
	 * bitmask of entry ids (1L << id) and a furiten flag. Returns the count. The seat's ron,
	 * rinshan, first-turn and 0x4 bits are cleared, and ura dora are not counted.
	 */
	public int collectCandidates(int npn, Candidate[] cnd) {
		int rc = 0;
		int[] flags = new int[64];

		Board ba2 = new Board(boards[npn]);

		ba2.flags &= ~0x34;
		stripAkaDora(ba2);
		int tmpPn = npn - kyoku & 3;

		for (int i = 0; i < 64; i++) {
			yakuhaiHan[i] = 0;
		}

		yakuhaiHan[57] = 1;
		yakuhaiHan[59] = 1;
		yakuhaiHan[61] = 1;
		yakuhaiHan[(kaze * 2 + 49)] += 1;
		yakuhaiHan[(tmpPn * 2 + 49)] += 1;

		for (int i = 0; i < 64; i++) {
			tileDoraCounts[i] = 0;
		}
		int n = getDoraCount();
		for (int i = 0; i < n; i++) {
			int x = doraNext[(dora[i] & 0x3F)];
			tileDoraCounts[x] += 1;
		}

		for (int i = 0; i < 64; i++) {
			flags[i] = 0;
		}
		for (int i = 0; i < 34; i++) {
			flags[tileKinds[i]] = 4;
		}
		for (int i = 0; i < ba2.handCount; i++) {
			flags[ba2.handTiles[i]] -= 1;
		}
		for (int i = 0; i < ba2.meldCount; i++) {
			if (ba2.meldTypes[i] == 7) {
				flags[ba2.meldTiles[i][0]] -= 4;
			}
		}
		for (int i = 0; i < 34; i++) {
			int x = tileKinds[i];

			if (flags[x] == 0)
				continue;
			ba2.drawnTile = x;

			GameState st = evaluateHand(ba2);

			if (st == null)
				continue;
			if (st.basePoints <= 0)
				continue;
			cnd[rc].tile = x;
			cnd[rc].hu = st.fu;
			cnd[rc].fan = st.han;
			cnd[rc].tensu = st.basePoints;
			// Entry ids stay below 64, so one long holds the whole set.
			long yaku = 0L;
			for (int j = 0; j < st.yakuCount; j++) {
				yaku |= 1L << st.entries[j].id;
			}

			cnd[rc].yakuBits = yaku;
			rc++;

			// checkCpkLite does not depend on the wait being listed, so every candidate gets the
			// same furiten value.
			if (checkCpkLite(npn) != 0)
				cnd[(rc - 1)].furiten = true;
			else
				cnd[(rc - 1)].furiten = false;
		}
		return rc;
	}

	/**
	 * Maps a result to a display level. Entry 38 forces level 1. Yakuman counts 1 to 8 give 6 to
	 * 13, and basePoints 8000, 6000, 4000, 3000 or 2000 give 5 down to 1. Example: one yakuman
	 * gives 6, and basePoints 3000 gives 2.
	 */
	public int getScoreLevel(GameState st) {
		int level = 0;
		for (int i = 0; i < st.yakuCount; i++) {
			if (st.entries[i].id == 38) {
				level = 1;
				return level;
			}
		}
		if (st.yakumanCount == 8)
			level = 13;
		else if (st.yakumanCount == 7)
			level = 12;
		else if (st.yakumanCount == 6)
			level = 11;
		else if (st.yakumanCount == 5)
			level = 10;
		else if (st.yakumanCount == 4)
			level = 9;
		else if (st.yakumanCount == 3)
			level = 8;
		else if (st.yakumanCount == 2)
			level = 7;
		else if (st.yakumanCount == 1)
			level = 6;
		else if (st.basePoints >= 8000)
			level = 5;
		else if (st.basePoints >= 6000)
			level = 4;
		else if (st.basePoints >= 4000)
			level = 3;
		else if (st.basePoints >= 3000)
			level = 2;
		else if (st.basePoints >= 2000) {
			level = 1;
		}
		return level;
	}

	/**
	 * Measures how far 13 tiles of one group are from the counts in expectedCounts; 9 means they
	 * are not close at all.
	 */
	public int calcDeviation(int[] tiles2) {
		int rc = 0;
		int[] flags = new int[16];

		for (int i = 1; i <= 9; i++)
			flags[i] = 0;
		int x = tiles2[0] & 0xF0;
		for (int i = 0; i < 13; i++) {
			if ((tiles2[i] & 0xF0) != x) {
				rc = 9;
				return rc;
			}
			flags[(tiles2[i] & 0xF)] += 1;
		}
		// Fewer than two 1s or two 9s returns 9. Otherwise the result is the sum of |count -
		// expected| over ranks 1 to 9. Example: 1112345678899 gives 2, 1112345678999 gives 0, and
		// a tile from another group gives 9.
		if (flags[1] < 2)
			rc = 9;
		else if (flags[9] < 2) {
			rc = 9;
		} else
			for (int i = 1; i <= 9; i++) {
				int d = flags[i] - expectedCounts[i];
				if (d >= 0)
					rc += d;
				else
					rc -= d;
			}
		return rc;
	}

	/**
	 * Moves _tensu from npn2 to npn after the wareme (×2, or ×4 with ooware) and doka (×2)
	 * multipliers, the same ones the tsumo split applies.
	 */
	public void applyPayment(int _tensu, int npn, int npn2) {
		log(String.format("haraiFunc 1:_tensu=%d", new Object[] { Integer.valueOf(_tensu) }));

		if ((wareme == npn) || (wareme == npn2)) {
			if (ooware == 0)
				_tensu *= 2;
			else {
				_tensu *= 4;
			}
		}
		log(String.format("haraiFunc 2:_tensu=%d", new Object[] { Integer.valueOf(_tensu) }));

		if ((rule.dokaDouble != 0) && ((dokaPn == npn) || (dokaPn == npn2)))
			_tensu *= 2;
		log(String.format("haraiFunc 3:_tensu=%d", new Object[] { Integer.valueOf(_tensu) }));

		tensuDelta[npn] += _tensu;
		tensuDelta[npn2] -= _tensu;
	}

	public void setBoard(int npn, Board ba) {
		boards[npn] = ba;
	}

	/**
	 * Fills count with copies of each kind seat npn cannot see. Each kind starts at four, and the
	 * shown dora indicators, the seat's own hand and drawn tile, every meld and every discard are
	 * subtracted. Results are clamped at 0.
	 */
	public void countUnseen(int npn, int[] count) {
		for (int i = 0; i < 64; i++) {
			count[i] = 0;
		}
		for (int i = 0; i < 34; i++) {
			count[tileKinds[i]] = 4;
		}
		int _n = getDoraCount();
		for (int i = 0; i < _n; i++) {
			count[(dora[i] & 0x3F)] -= 1;
		}

		// A called tile leaves its discarder's row, so subtracting melds and discards does not
		// count it twice.
		for (int i = 0; i < 4; i++) {
			Board ba = boards[i];
			if (i == npn) {
				for (int j = 0; j < ba.handCount; j++) {
					count[(ba.handTiles[j] & 0x3F)] -= 1;
				}
				if (ba.drawnTile != 0)
					count[(ba.drawnTile & 0x3F)] -= 1;
			}
			for (int j = 0; j < ba.meldCount; j++)
				switch (ba.meldTypes[j]) {

				case 1:
				case 2:
				case 3:
					count[(ba.meldTiles[j][0] & 0x3F)] -= 1;
					count[(ba.meldTiles[j][1] & 0x3F)] -= 1;
					count[(ba.meldTiles[j][2] & 0x3F)] -= 1;
					break;

				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
					count[(ba.meldTiles[j][0] & 0x3F)] -= 1;
					count[(ba.meldTiles[j][1] & 0x3F)] -= 1;
					count[(ba.meldTiles[j][2] & 0x3F)] -= 1;
					count[(ba.meldTiles[j][3] & 0x3F)] -= 1;
				}

			for (int j = 0; j < ba.discardCount; j++) {
				count[(ba.discards[j] & 0x3F)] -= 1;
			}
		}

		for (int i = 0; i < 64; i++)
			if (count[i] < 0)
				count[i] = 0;
	}

	public void setRule(Hand rule) {
		this.rule = rule;
	}

	/**
	 * Restores the state in exactly the block order and count write uses, so the two methods must
	 * change together. Rule values go into the current rule object and board values into the
	 * existing Board objects. agariState, agariResults, tallies, handTiles, tileCounts, fixedYama
	 * and diceFixed are not part of the stream; yakuhaiHan and the dora tables are rebuilt by
	 * every tryAgari.
	 */
	@Override
	public void read(DataReader dr) {
		dr.beginBlock("#pao");
		for (int i = 0; i < 4; i++) {
			pao[i] = dr.readInt();
		}
		dr.reset();

		dr.beginBlock("#mode");
		phase = dr.readInt();
		mode = dr.readInt();
		kyokuMode = dr.readInt();
		state = dr.readInt();
		stateArg = dr.readInt();
		dr.reset();

		dr.beginBlock("#rule");
		rule.gameType = dr.readInt();
		rule.kazeMode = dr.readInt();
		rule.startLevel = dr.readInt();
		rule.endLevel = dr.readInt();
		rule.umaLevel = dr.readInt();
		rule.tenpaiMode = dr.readInt();
		rule.ruleG = dr.readInt();
		rule.waremeMode = dr.readInt();
		rule.startRiichi = dr.readInt();
		rule.ruleJ = dr.readInt();
		rule.ruleK = dr.readInt();
		rule.singleRon = dr.readInt();
		rule.tripleRonAbort = dr.readInt();
		rule.endOnNegative = dr.readInt();
		rule.kuiTanyao = dr.readInt();
		rule.akaCount = dr.readInt();
		rule.extraRoundRule = dr.readInt();
		rule.optionR = dr.readInt();
		rule.optionS = dr.readInt();
		rule.optionT = dr.readInt();
		rule.optionU = dr.readInt();
		rule.kuiBonusRule = dr.readInt();
		rule.noUradora = dr.readInt();
		rule.singleDora = dr.readInt();
		rule.optionY = dr.readInt();
		rule.optionZ = dr.readInt();
		rule.chipAllowed = dr.readInt();
		rule.optionB = dr.readInt();
		rule.optionC = dr.readInt();
		rule.kanDrawRule = dr.readInt();
		rule.specialRule = dr.readInt();
		rule.dokaDouble = dr.readInt();
		dr.reset();

		// Single values use keyed entries, while arrays use a block followed by reset.
		kaze = dr.readIntKey("#kaze");

		kyoku = dr.readIntKey("#kyoku");

		honba = dr.readIntKey("#honba");

		ribou = dr.readIntKey("#ribou");

		dr.beginBlock("#tensu");
		for (int i = 0; i < 4; i++) {
			tensu[i] = dr.readInt();
			startTensu[i] = dr.readInt();
			finalTensu[i] = dr.readInt();
			rankOrder[i] = dr.readInt();
			rankOf[i] = dr.readInt();
			uma[i] = dr.readInt();
			settled[i] = dr.readInt();
			tensuSum[i] = dr.readInt();
			tensuDelta[i] = dr.readInt();
			bonusPoints[i] = dr.readInt();
			ribouDelta[i] = dr.readInt();
			honbaDelta[i] = dr.readInt();
			rankBonus[i] = dr.readInt();
			rankBonus2[i] = dr.readInt();
			riichiDeclared[i] = dr.readInt();
			ronPlayers[i] = dr.readInt();
			agariTensu[i] = dr.readInt();
		}
		dr.reset();

		top = dr.readIntKey("#top");

		dr.beginBlock("#player");
		for (int i = 0; i < 4; i++) {
			boards[i].handCount = dr.readInt();
			boards[i].drawnTile = dr.readInt();
			boards[i].discardCount = dr.readInt();
			boards[i].riichiIndex = dr.readInt();
			boards[i].meldCount = dr.readInt();
			boards[i].flags = dr.readInt();

			for (int j = 0; j < 16; j++) {
				boards[i].handTiles[j] = dr.readInt();
			}
			for (int j = 0; j < 40; j++) {
				boards[i].discards[j] = dr.readInt();
			}
			for (int j = 0; j < 4; j++) {
				boards[i].meldTypes[j] = dr.readInt();
			}
			for (int j = 0; j < 4; j++)
				for (int k = 0; k < 4; k++) {
					boards[i].meldTiles[j][k] = dr.readInt();
				}
		}
		dr.reset();

		oya = dr.readIntKey("#oya");

		teban = dr.readIntKey("#teban");

		dr.beginBlock("#yama");
		for (int i = 0; i < 136; i++) {
			yama[i] = dr.readInt();
		}
		dr.reset();

		yamaCnt = dr.readIntKey("#yama_cnt");

		kanCnt = dr.readIntKey("#kan_cnt");

		dr.beginBlock("#dora");
		for (int i = 0; i < 8; i++) {
			dora[i] = dr.readInt();
		}
		dr.reset();

		dr.beginBlock("#uradora");
		for (int i = 0; i < 8; i++) {
			uradora[i] = dr.readInt();
		}
		dr.reset();

		renchan = dr.readIntKey("#renchan");

		renchanFlag = dr.readIntKey("#renchan_flag");

		sutehai = dr.readIntKey("#sutehai");

		atariHai = dr.readIntKey("#atari_hai");

		dr.beginBlock("#slist");
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 64; j++) {
				ownDiscards[i][j] = dr.readInt();
				otherDiscards[i][j] = dr.readInt();
			}
		}
		dr.reset();

		agariCount = dr.readIntKey("#agari_cnt");

		trilon = dr.readIntKey("#trilon");

		nakiPn = dr.readIntKey("#naki_pn");

		dr.beginBlock("#tenpai");
		for (int i = 0; i < 4; i++) {
			tenpai[i] = dr.readInt();
		}
		dr.reset();

		dr.beginBlock("#dice");
		for (int i = 0; i < 2; i++) {
			dice[i] = dr.readInt();
		}
		dr.reset();

		wareme = dr.readIntKey("#wareme");

		ooware = dr.readIntKey("#ooware");

		dokaPn = dr.readIntKey("#doka_pn");

		dokaCnt = dr.readIntKey("#doka_cnt");

		dokaPn0 = dr.readIntKey("#doka_pn0");

		dokaCnt0 = dr.readIntKey("#doka_cnt0");

		dr.beginBlock("#yama_info");
		for (int i = 0; i < 5; i++) {
			yamaInfo[i].first = dr.readInt();
			yamaInfo[i].second = dr.readInt();
			yamaInfo[i].third = dr.readInt();
		}
		dr.reset();

		nodoFlag = dr.readIntKey("#nodo_flag");

		dr.beginBlock("#richi_ka");
		for (int i = 0; i < 16; i++) {
			richiKa[i] = dr.readInt();
		}
		dr.reset();

		richiKaCnt = dr.readIntKey("#richi_ka_cnt");

		richiFlag = dr.readIntKey("#richi_flag");

		dr.beginBlock("#kan_ka");
		for (int i = 0; i < 4; i++) {
			kanKa[i] = dr.readInt();
		}
		dr.reset();

		kanKaCnt = dr.readIntKey("#kan_ka_cnt");

		dr.beginBlock("#sute_kanou");
		for (int i = 0; i < 16; i++) {
			suteKanou[i] = dr.readInt();
		}
		dr.reset();

		dr.beginBlock("#cpk_flag");
		for (int i = 0; i < 4; i++) {
			cpkFlag[i] = dr.readInt();
		}
		dr.reset();

		dr.beginBlock("#huriten_stat");
		for (int i = 0; i < 4; i++) {
			huritenStat[i] = dr.readInt();
		}
		dr.reset();

		chiCnt = dr.readIntKey("#chi_cnt");

		ponCnt = dr.readIntKey("#pon_cnt");

		cpkCnt2 = dr.readIntKey("#cpk_cnt2");

		dr.beginBlock("#cpk_tbl");
		for (int i = 0; i < 4; i++) {
			cpkTbl[i] = dr.readInt();
		}
		dr.reset();

		dr.beginBlock("#cpk_select_tbl");
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 4; j++) {
				cpkSelectTbl[i][j] = dr.readInt();
			}
		}
		dr.reset();

		yameKanou = dr.readIntKey("#yame_kanou");

		agariYame = dr.readIntKey("#agari_yame");

		kaisiTen = dr.readIntKey("#kaisi_ten");

		kaesiTen = dr.readIntKey("#kaesi_ten");

		agariLimit = dr.readIntKey("#agari_lim");

		dr.beginBlock("#pif_all");
		pif.serial = dr.readInt();
		pif.context.gameType = dr.readInt();
		pif.context.kazeMode = dr.readInt();
		pif.context.startLevel = dr.readInt();
		pif.context.endLevel = dr.readInt();
		pif.context.umaLevel = dr.readInt();
		pif.context.tenpaiMode = dr.readInt();
		pif.context.ruleG = dr.readInt();
		pif.context.waremeMode = dr.readInt();
		pif.context.startRiichi = dr.readInt();
		pif.context.ruleJ = dr.readInt();
		pif.context.ruleK = dr.readInt();
		pif.context.singleRon = dr.readInt();
		pif.context.tripleRonAbort = dr.readInt();
		pif.context.endOnNegative = dr.readInt();
		pif.context.kuiTanyao = dr.readInt();
		pif.context.akaCount = dr.readInt();
		pif.context.extraRoundRule = dr.readInt();
		pif.context.optionR = dr.readInt();
		pif.context.optionS = dr.readInt();
		pif.context.optionT = dr.readInt();
		pif.context.optionU = dr.readInt();
		pif.context.kuiBonusRule = dr.readInt();
		pif.context.noUradora = dr.readInt();
		pif.context.singleDora = dr.readInt();
		pif.context.optionY = dr.readInt();
		pif.context.optionZ = dr.readInt();
		pif.context.chipAllowed = dr.readInt();
		pif.context.optionB = dr.readInt();
		pif.context.optionC = dr.readInt();
		pif.context.kanDrawRule = dr.readInt();
		pif.context.specialRule = dr.readInt();
		pif.context.dokaDouble = dr.readInt();
		for (int i = 0; i < 4; i++) {
			pif.slots[i].count = dr.readInt();
			pif.slots[i].total = dr.readInt();
			for (int j = 0; j < 4; j++) {
				pif.slots[i].values[j] = dr.readInt();
			}
		}
		pif.depth = dr.readInt();
		for (int i = 0; i < 64; i++) {
			pif.frames[i].kind = dr.readInt();
			pif.frames[i].length = dr.readInt();
			for (int j = 0; j < 4; j++) {
				pif.frames[i].params[j] = dr.readInt();
			}
			for (int j = 0; j < 136; j++) {
				pif.frames[i].payload[j] = dr.readByte();
			}
			for (int j = 0; j < 100; j++) {
				pif.frames[i].scratch[j] = dr.readByte();
			}
		}
		pifCount = dr.readInt();
		dr.reset();

		actCount = dr.readIntKey("#act_cnt");

		traceFlag = dr.readIntKey("#trace_flag");

		endFlag = dr.readIntKey("#end_flag");

		lastKaze = dr.readIntKey("#last_kaze");
	}

	/**
	 * The mirror of read: every value written here has a read at the same position.
	 */
	@Override
	public void write(DataWriter dw) {
		dw.beginBlock("#pao");
		for (int i = 0; i < 4; i++) {
			dw.writeInt(pao[i]);
		}
		dw.finishBlock();

		dw.beginBlock("#mode");
		dw.writeInt(phase);
		dw.writeInt(mode);
		dw.writeInt(kyokuMode);
		dw.writeInt(state);
		dw.writeInt(stateArg);
		dw.finishBlock();

		dw.beginBlock("#rule");
		dw.writeInt(rule.gameType);
		dw.writeInt(rule.kazeMode);
		dw.writeInt(rule.startLevel);
		dw.writeInt(rule.endLevel);
		dw.writeInt(rule.umaLevel);
		dw.writeInt(rule.tenpaiMode);
		dw.writeInt(rule.ruleG);
		dw.writeInt(rule.waremeMode);
		dw.writeInt(rule.startRiichi);
		dw.writeInt(rule.ruleJ);
		dw.writeInt(rule.ruleK);
		dw.writeInt(rule.singleRon);
		dw.writeInt(rule.tripleRonAbort);
		dw.writeInt(rule.endOnNegative);
		dw.writeInt(rule.kuiTanyao);
		dw.writeInt(rule.akaCount);
		dw.writeInt(rule.extraRoundRule);
		dw.writeInt(rule.optionR);
		dw.writeInt(rule.optionS);
		dw.writeInt(rule.optionT);
		dw.writeInt(rule.optionU);
		dw.writeInt(rule.kuiBonusRule);
		dw.writeInt(rule.noUradora);
		dw.writeInt(rule.singleDora);
		dw.writeInt(rule.optionY);
		dw.writeInt(rule.optionZ);
		dw.writeInt(rule.chipAllowed);
		dw.writeInt(rule.optionB);
		dw.writeInt(rule.optionC);
		dw.writeInt(rule.kanDrawRule);
		dw.writeInt(rule.specialRule);
		dw.writeInt(rule.dokaDouble);
		dw.finishBlock();

		dw.writeIntKey("#kaze", kaze);

		dw.writeIntKey("#kyoku", kyoku);

		dw.writeIntKey("#honba", honba);

		dw.writeIntKey("#ribou", ribou);

		dw.beginBlock("#tensu");
		for (int i = 0; i < 4; i++) {
			dw.writeInt(tensu[i]);
			dw.writeInt(startTensu[i]);
			dw.writeInt(finalTensu[i]);
			dw.writeInt(rankOrder[i]);
			dw.writeInt(rankOf[i]);
			dw.writeInt(uma[i]);
			dw.writeInt(settled[i]);
			dw.writeInt(tensuSum[i]);
			dw.writeInt(tensuDelta[i]);
			dw.writeInt(bonusPoints[i]);
			dw.writeInt(ribouDelta[i]);
			dw.writeInt(honbaDelta[i]);
			dw.writeInt(rankBonus[i]);
			dw.writeInt(rankBonus2[i]);
			dw.writeInt(riichiDeclared[i]);
			dw.writeInt(ronPlayers[i]);
			dw.writeInt(agariTensu[i]);
		}
		dw.finishBlock();

		dw.writeIntKey("#top", top);

		dw.beginBlock("#player");
		for (int i = 0; i < 4; i++) {
			dw.writeInt(boards[i].handCount);
			dw.writeInt(boards[i].drawnTile);
			dw.writeInt(boards[i].discardCount);
			dw.writeInt(boards[i].riichiIndex);
			dw.writeInt(boards[i].meldCount);
			dw.writeInt(boards[i].flags);

			for (int j = 0; j < 16; j++) {
				dw.writeInt(boards[i].handTiles[j]);
			}
			for (int j = 0; j < 40; j++) {
				dw.writeInt(boards[i].discards[j]);
			}
			for (int j = 0; j < 4; j++) {
				dw.writeInt(boards[i].meldTypes[j]);
			}
			for (int j = 0; j < 4; j++)
				for (int k = 0; k < 4; k++) {
					dw.writeInt(boards[i].meldTiles[j][k]);
				}
		}
		dw.finishBlock();

		dw.writeIntKey("#oya", oya);

		dw.writeIntKey("#teban", teban);

		dw.beginBlock("#yama");
		for (int i = 0; i < 136; i++) {
			dw.writeInt(yama[i]);
		}
		dw.finishBlock();

		dw.writeIntKey("#yama_cnt", yamaCnt);

		dw.writeIntKey("#kan_cnt", kanCnt);

		dw.beginBlock("#dora");
		for (int i = 0; i < 8; i++) {
			dw.writeInt(dora[i]);
		}
		dw.finishBlock();

		dw.beginBlock("#uradora");
		for (int i = 0; i < 8; i++) {
			dw.writeInt(uradora[i]);
		}
		dw.finishBlock();

		dw.writeIntKey("#renchan", renchan);

		dw.writeIntKey("#renchan_flag", renchanFlag);

		dw.writeIntKey("#sutehai", sutehai);

		dw.writeIntKey("#atari_hai", atariHai);

		dw.beginBlock("#slist");
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 64; j++) {
				dw.writeInt(ownDiscards[i][j]);
				dw.writeInt(otherDiscards[i][j]);
			}
		}
		dw.finishBlock();

		dw.writeIntKey("#agari_cnt", agariCount);

		dw.writeIntKey("#trilon", trilon);

		dw.writeIntKey("#naki_pn", nakiPn);

		dw.beginBlock("#tenpai");
		for (int i = 0; i < 4; i++) {
			dw.writeInt(tenpai[i]);
		}
		dw.finishBlock();

		dw.beginBlock("#dice");
		for (int i = 0; i < 2; i++) {
			dw.writeInt(dice[i]);
		}
		dw.finishBlock();

		dw.writeIntKey("#wareme", wareme);

		dw.writeIntKey("#ooware", ooware);

		dw.writeIntKey("#doka_pn", dokaPn);

		dw.writeIntKey("#doka_cnt", dokaCnt);

		dw.writeIntKey("#doka_pn0", dokaPn0);

		dw.writeIntKey("#doka_cnt0", dokaCnt0);

		dw.beginBlock("#yama_info");
		for (int i = 0; i < 5; i++) {
			dw.writeInt(yamaInfo[i].first);
			dw.writeInt(yamaInfo[i].second);
			dw.writeInt(yamaInfo[i].third);
		}
		dw.finishBlock();

		dw.writeIntKey("#nodo_flag", nodoFlag);

		dw.beginBlock("#richi_ka");
		for (int i = 0; i < 16; i++) {
			dw.writeInt(richiKa[i]);
		}
		dw.finishBlock();

		dw.writeIntKey("#richi_ka_cnt", richiKaCnt);

		dw.writeIntKey("#richi_flag", richiFlag);

		dw.beginBlock("#kan_ka");
		for (int i = 0; i < 4; i++) {
			dw.writeInt(kanKa[i]);
		}
		dw.finishBlock();

		dw.writeIntKey("#kan_ka_cnt", kanKaCnt);

		dw.beginBlock("#sute_kanou");
		for (int i = 0; i < 16; i++) {
			dw.writeInt(suteKanou[i]);
		}
		dw.finishBlock();

		dw.beginBlock("#cpk_flag");
		for (int i = 0; i < 4; i++) {
			dw.writeInt(cpkFlag[i]);
		}
		dw.finishBlock();

		dw.beginBlock("#huriten_stat");
		for (int i = 0; i < 4; i++) {
			dw.writeInt(huritenStat[i]);
		}
		dw.finishBlock();

		dw.writeIntKey("#chi_cnt", chiCnt);

		dw.writeIntKey("#pon_cnt", ponCnt);

		dw.writeIntKey("#cpk_cnt2", cpkCnt2);

		dw.beginBlock("#cpk_tbl");
		for (int i = 0; i < 4; i++) {
			dw.writeInt(cpkTbl[i]);
		}
		dw.finishBlock();

		dw.beginBlock("#cpk_select_tbl");
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 4; j++) {
				dw.writeInt(cpkSelectTbl[i][j]);
			}
		}
		dw.finishBlock();

		dw.writeIntKey("#yame_kanou", yameKanou);

		dw.writeIntKey("#agari_yame", agariYame);

		dw.writeIntKey("#kaisi_ten", kaisiTen);

		dw.writeIntKey("#kaesi_ten", kaesiTen);

		dw.writeIntKey("#agari_lim", agariLimit);

		dw.beginBlock("#pif_all");
		dw.writeInt(pif.serial);
		dw.writeInt(pif.context.gameType);
		dw.writeInt(pif.context.kazeMode);
		dw.writeInt(pif.context.startLevel);
		dw.writeInt(pif.context.endLevel);
		dw.writeInt(pif.context.umaLevel);
		dw.writeInt(pif.context.tenpaiMode);
		dw.writeInt(pif.context.ruleG);
		dw.writeInt(pif.context.waremeMode);
		dw.writeInt(pif.context.startRiichi);
		dw.writeInt(pif.context.ruleJ);
		dw.writeInt(pif.context.ruleK);
		dw.writeInt(pif.context.singleRon);
		dw.writeInt(pif.context.tripleRonAbort);
		dw.writeInt(pif.context.endOnNegative);
		dw.writeInt(pif.context.kuiTanyao);
		dw.writeInt(pif.context.akaCount);
		dw.writeInt(pif.context.extraRoundRule);
		dw.writeInt(pif.context.optionR);
		dw.writeInt(pif.context.optionS);
		dw.writeInt(pif.context.optionT);
		dw.writeInt(pif.context.optionU);
		dw.writeInt(pif.context.kuiBonusRule);
		dw.writeInt(pif.context.noUradora);
		dw.writeInt(pif.context.singleDora);
		dw.writeInt(pif.context.optionY);
		dw.writeInt(pif.context.optionZ);
		dw.writeInt(pif.context.chipAllowed);
		dw.writeInt(pif.context.optionB);
		dw.writeInt(pif.context.optionC);
		dw.writeInt(pif.context.kanDrawRule);
		dw.writeInt(pif.context.specialRule);
		dw.writeInt(pif.context.dokaDouble);
		for (int i = 0; i < 4; i++) {
			dw.writeInt(pif.slots[i].count);
			dw.writeInt(pif.slots[i].total);
			for (int j = 0; j < 4; j++) {
				dw.writeInt(pif.slots[i].values[j]);
			}
		}
		dw.writeInt(pif.depth);
		for (int i = 0; i < 64; i++) {
			dw.writeInt(pif.frames[i].kind);
			dw.writeInt(pif.frames[i].length);
			for (int j = 0; j < 4; j++) {
				dw.writeInt(pif.frames[i].params[j]);
			}
			for (int j = 0; j < 136; j++) {
				dw.writeByte(pif.frames[i].payload[j]);
			}
			for (int j = 0; j < 100; j++) {
				dw.writeByte(pif.frames[i].scratch[j]);
			}
		}
		dw.writeInt(pifCount);
		dw.finishBlock();

		dw.writeIntKey("#act_cnt", actCount);

		dw.writeIntKey("#trace_flag", traceFlag);

		dw.writeIntKey("#end_flag", endFlag);

		dw.writeIntKey("#last_kaze", lastKaze);
	}

	/**
	 * Affects both the dice in initKyoku2 and the wall in initYama.
	 */
	public void setDiceFixed(boolean b) {
		diceFixed = b;
	}

	/**
	 * Stable insertion sort of the first _size tiles with compareTileOrder. Slots past _size are
	 * untouched, which discardAt and the meld code use to drop tiles.
	 */
	public void sortTiles(int[] tiles3, int _size) {
		for (int i = 1; i < _size; i++) {
			int x = tiles3[i];
			int j = i;
			while ((j > 0) && (compareTileOrder(x, tiles3[(j - 1)]) < 0)) {
				tiles3[j] = tiles3[(j - 1)];
				j--;
			}
			tiles3[j] = x;
		}
	}

	/**
	 * Counts by kind, with red and 0x400 bits masked off; counts is cleared first.
	 */
	public void countTiles(int[] tiles2, int n, int[] counts) {
		for (int i = 0; i < 64; i++) {
			counts[i] = 0;
		}
		for (int i = 0; i < n; i++)
			counts[(tiles2[i] & 0x3F)] += 1;
	}

	public int getKyokuMode() {
		return kyokuMode;
	}

	public int getOtherDiscard(int npn, int sjy) {
		return otherDiscards[npn][sjy];
	}

	/**
	 * Counts the drawn tile when one is held, so the result is 14 after a draw and 13 otherwise
	 * (for a concealed hand).
	 */
	public int getHandSize(Board ba) {
		return ba.drawnTile == 0 ? ba.handCount : ba.handCount + 1;
	}

	/**
	 * Starts a game. It stores the rule, resets the round counters and scores, sets riichiDeclared
	 * from startRiichi, and rebuilds the record session with 64 empty frames and the slot entries
	 * from ShogiTables.
	 */
	public void initGame2(Hand rule) {
		log("initGame()");
		this.rule = rule;
		for (int i = 0; i < 4; i++)
			boards[i] = new Board();
		phase = 2;
		setMode(1);
		kyokuMode = 0;
		kaze = 0;
		kyoku = 0;
		honba = 0;
		renchan = 0;
		ribou = 0;
		endFlag = 0;

		// kazeMode 1 ends the game after the first wind round; any other value allows a second.
		if (this.rule.kazeMode == 1)
			lastKaze = 0;
		else {
			lastKaze = 1;
		}
		dice[1] = 1;
		dice[0] = 1;

		// Example: startLevel 1 starts every seat at 25000, and endLevel 0 puts the return score
		// at 30000.
		kaisiTen = (30000 - this.rule.startLevel * 5000);
		kaesiTen = (30000 - this.rule.endLevel * 5000);
		for (int i = 0; i < 4; i++) {
			tensu[i] = kaisiTen;
			rankBonus[i] = 0;
			rankBonus2[i] = 0;
			if (this.rule.startRiichi != 0)
				riichiDeclared[i] = 1;
			else {
				riichiDeclared[i] = 0;
			}
		}

		// The session is first cleared with a fresh Hand and empty slots, then given the real rule
		// and entries.
		pif.serial = 0;
		pif.context = new Hand();

		for (int i = 0; i < 4; i++) {
			pif.slots[i].count = 0;
			pif.slots[i].total = 0;
			for (int j = 0; j < 4; j++) {
				pif.slots[i].values[j] = 0;
			}
			pif.slots[i].label = "";
		}

		pif.limit = 0;
		pif.depth = 0;

		for (int i = 0; i < 64; i++) {
			pif.frames[i] = new Frame();
		}

		pif.serial = 0;
		pif.context = this.rule;
		for (int i = 0; i < 4; i++) {
			pif.slots[i] = ShogiTables.getEntry(i);
		}
		pif.limit = ShogiTables.getIndex();
		pifCount = 0;
	}

	/**
	 * Writes the static table, so every instance sees the change; yakuEnabled2 needs at least nine
	 * entries.
	 */
	public void setYakuEnabled(int[] yakuEnabled2) {
		for (int i = 0; i < yakuEnabled.length; i++)
			yakuEnabled[i] = yakuEnabled2[i];
	}

	public int getState() {
		return state;
	}

	public int getTensu(int npn) {
		return tensu[npn];
	}

	public int getCpkSelect(int i, int j) {
		return cpkSelectTbl[i][j];
	}

	/**
	 * Sets nodoFlag bit 8 when, on its first turn with a drawn tile, the seat holds at least nine
	 * distinct terminal, wind or dragon kinds among its 14 tiles.
	 */
	void checkKyuushuKyuuhai(Board ba) {
		int[] counts = new int[64];

		if (((ba.flags & 0x20) == 0) || (ba.drawnTile == 0)) {
			return;
		}
		countTiles(ba.handTiles, ba.handCount, counts);
		counts[(ba.drawnTile & 0x3F)] += 1;
		int _count = 0;
		for (int i = 0; i < 13; i++) {
			if (counts[terminalKinds[i]] == 0)
				continue;
			_count++;
		}

		if (_count >= 9) {
			nodoFlag |= 8;
		}
	}

	public int getStateArg() {
		return stateArg;
	}

	public int getUma(int npn) {
		return uma[npn];
	}

	public void setTileDoraCount(int x, int cnt) {
		tileDoraCounts[x] = cnt;
	}

	/**
	 * Counts red tiles (bit 0x40) into akaDoraCount and strips the bit so kinds compare plainly. It
	 * mutates the board, so callers pass copies.
	 */
	public void stripAkaDora(Board ba) {
		akaDoraCount = 0;
		for (int i = 0; i < ba.handCount; i++) {
			if ((ba.handTiles[i] & 0x40) != 0) {
				akaDoraCount += 1;
			}
			ba.handTiles[i] &= 63;
		}

		for (int i = 0; i < ba.meldCount; i++) {
			// Meld types up to 3 hold three tiles; kans hold four.
			int n = ba.meldTypes[i] <= 3 ? 3 : 4;
			for (int j = 0; j < n; j++) {
				if ((ba.meldTiles[i][j] & 0x40) != 0) {
					akaDoraCount += 1;
				}
				ba.meldTiles[i][j] &= 63;
			}
		}
	}

	/**
	 * Finds the best-scoring decomposition of the board's hand, with drawnTile as the winning
	 * tile. Callers strip red bits first, as tryAgari, checkTenpai and collectCandidates do, since
	 * comparisons and tables use the raw value. It returns a new GameState copied from the best
	 * result, or null when nothing completes; hand sizes other than 1, 4, 7, 10 and 13 always give
	 * null.
	 */
	public GameState evaluateHand(Board ba) {
		int best = 0;
		int[] tiles2 = new int[16];

		for (int i = 0; i < ba.handCount; i++) {
			tiles2[i] = ba.handTiles[i];
		}

		// A fresh agariState, so no groups or flags carry over from an earlier evaluation.
		agariState = new GameState();

		loadMelds(ba);

		agariState.winTile = ba.drawnTile;
		// Board bits 0x001 to 0x800 pass into agariFlags; 0x1000 is added for a concealed hand and
		// 0x400 for seven dealer continuations.
		agariState.agariFlags = (ba.flags & 0xFFF);

		if (isConcealed(ba)) {
			agariState.agariFlags |= 0x1000;
		}

		if ((yakuEnabled[8] != 0) && (renchan >= 7) && ((agariState.agariFlags & 0x80) != 0)) {
			agariState.agariFlags |= 0x400;
		}

		// The 14 tiles are stored for calcYaku and checkThirteenPuto, which need the raw hand
		// rather than the groups.
		for (int i = 0; i < 16; i++) {
			handTiles[i] = ba.handTiles[i];
		}
		handTiles[ba.handCount] = ba.drawnTile;
		tileCount = (ba.handCount + 1);

		countTiles(handTiles, tileCount, tileCounts);
		// The hand size leaves room for the melds: 13 concealed tiles with none, 10 with one, down
		// to 1 with four.
		switch (ba.handCount) {

		case 1:
			tiles2[1] = agariState.winTile;
			sortTiles(tiles2, 2);
			agariResultCount = 0;
			pairSplit2(tiles2);
			break;

		case 4:
			tiles2[4] = agariState.winTile;
			sortTiles(tiles2, 5);
			agariResultCount = 0;
			pairSplit5(tiles2);
			break;

		case 7:
			tiles2[7] = agariState.winTile;
			sortTiles(tiles2, 8);
			agariResultCount = 0;
			pairSplit8(tiles2);
			break;

		case 10:
			tiles2[10] = agariState.winTile;
			sortTiles(tiles2, 11);
			agariResultCount = 0;
			pairSplit11(tiles2);
			break;

		case 13:
			tiles2[13] = agariState.winTile;
			sortTiles(tiles2, 14);
			agariResultCount = 0;
			pairSplit14(tiles2);
			break;

		default:
			break;
		}

		GameState rc;
		if (agariResultCount != 0) {
			// pick the highest score, then the most han
			for (int j = 1; j < agariResultCount; j++) {
				if (agariResults[j].basePoints > agariResults[best].basePoints) {
					best = j;
				} else if ((agariResults[j].basePoints == agariResults[best].basePoints)
						&& (agariResults[j].han > agariResults[best].han)) {
					best = j;
				}
			}
			agariState = new GameState(agariResults[best]);

			rc = agariState;
		} else {
			rc = null;
		}

		return rc;
	}

	public Board getBoard(int npn) {
		return boards[npn];
	}

	public Hand getRule() {
		return rule;
	}

	public void setYakuhaiHan(int x, int cnt) {
		yakuhaiHan[x] = cnt;
	}

	public int getKaze() {
		return kaze;
	}

	public int getDoraAt(int n) {
		return dora[n];
	}

	/**
	 * Settles seat npn's ron on atariHai against discarder npn2. The ron bit is set so scoring
	 * treats it as a ron, and the winner's riichiDeclared is cleared.
	 */
	public GameState resolveRon(int npn, int npn2) {
		Board ba = boards[npn];
		ba.flags |= 1;
		ba.drawnTile = atariHai;
		GameState st = settleAgari(npn, npn2);
		riichiDeclared[npn] = 0;
		return st;
	}

	/**
	 * True when every meld is a concealed kan (type 7), including a hand with no melds.
	 */
	public boolean isConcealed(Board ba) {
		for (int i = 0; i < ba.meldCount; i++) {
			if (ba.meldTypes[i] != 7) {
				return false;
			}
		}
		return true;
	}

	public int getKyoku() {
		return kyoku;
	}

	public int getUradoraAt(int n) {
		return uradora[n];
	}

	/**
	 * Counts the distinct ways the concealed hand splits into groups with one incomplete part.
	 * checkKanKeepsWait compares this count before and after a kan. Sizes other than 13, 10, 7 and
	 * 4 return 0.
	 */
	public int countTallies(Board ba) {
		int[] tiles2 = new int[16];
		Tally ta = new Tally();

		for (int i = 0; i < ba.meldCount; i++) {
			// Melds enter as triplet lanes (1280 + kind), so tallies from hands with melds still
			// compare correctly.
			ta.lanes[(ta.total++)] = (ba.meldTiles[i][0] & 0x3F) + 1280;
		}
		for (int i = 0; i < ba.handCount; i++) {
			tiles2[i] = ba.handTiles[i];
		}
		// findIndex needs the 0 right after the last tile.
		tiles2[ba.handCount] = 0;
		tallyCount = 0;
		if (ba.handCount == 13) {
			expand13(ta, tiles2);
		} else if (ba.handCount == 10) {
			expand10(ta, tiles2);
		} else if (ba.handCount == 7) {
			expand7(ta, tiles2);
		} else if (ba.handCount == 4) {
			expand4(ta, tiles2);
		}
		for (int i = 0; i < tallyCount; i++) {
			normalizeTally(tallies[i]);
		}
		return tallyCount;
	}

	/**
	 * Zeroes tensuDelta, settles the win and adds the deltas to tensuSum. applyKaten later moves
	 * them into tensu.
	 */
	public GameState settleAgari(int npn, int npn2) {
		for (int i = 0; i < 4; i++) {
			tensuDelta[i] = 0;
		}
		GameState st = resolveAgari(npn, npn2);
		for (int i = 0; i < 4; i++) {
			log(String.format("dtensu[%d]=%d", new Object[] { Integer.valueOf(i), Integer.valueOf(tensuDelta[i]) }));
			tensuSum[i] += tensuDelta[i];
		}
		return st;
	}

	public int getHonba() {
		return honba;
	}

	public int getTensuSum(int n) {
		return tensuSum[n];
	}

	/**
	 * Records seat npn's answer and clears its pending bit. The returned mask reaches 0 once every
	 * seat with options has answered.
	 */
	public int setCpkTbl(int npn, int value) {
		cpkTbl[npn] = value;
		cpkCnt2 &= ~(1 << npn);
		return cpkCnt2;
	}

	public int getRibou() {
		return ribou;
	}

	public int getTensuDelta(int n) {
		return tensuDelta[n];
	}

	/**
	 * Scores seat npn's hand completed by tile on a stripped copy of the board. It returns null
	 * when the hand size is not 3n+1 or nothing completes. Yakuhai and dora tables are rebuilt
	 * here for every call, because the seat wind and the riichi state differ per seat.
	 */
	public GameState tryAgari(int npn, int tile) {
		Board ba = new Board(boards[npn]);
		stripAkaDora(ba);
		// The red bit of the winning tile is counted here, since stripAkaDora only saw the hand
		// and melds.
		if ((tile & 0x40) != 0) {
			akaDoraCount++;
		}
		int _tile = tile & 0x3F;
		GameState st;
		// 3n+1 tiles in hand (13, 10, 7, 4, 1) are the only sizes that can take one more tile to
		// win.
		if (ba.handCount % 3 != 1) {
			st = null;
		} else {
			int tmpPn = npn - kyoku & 3;
			for (int i = 0; i < 64; i++) {
				yakuhaiHan[i] = 0;
			}
			yakuhaiHan[57] = 1;
			yakuhaiHan[59] = 1;
			yakuhaiHan[61] = 1;
			yakuhaiHan[(kaze * 2 + 49)] += 1;
			yakuhaiHan[(tmpPn * 2 + 49)] += 1;
			for (int i = 0; i < 64; i++) {
				tileDoraCounts[i] = 0;
				uraDoraCounts[i] = 0;
			}
			// singleDora 1 counts only the first indicator, however many kans were made.
			int n = getDoraCount();
			if (rule.singleDora == 1) {
				n = 1;
			}
			for (int i = 0; i < n; i++) {
				int x = doraNext[(dora[i] & 0x3F)];
				tileDoraCounts[x] += 1;
			}
			// Ura dora count only for a riichi board unless noUradora is set, and they are tracked
			// separately in uraDoraCounts for calcDoraBonus.
			if ((rule.noUradora == 0) && ((ba.flags & 0xA) != 0)) {
				int n2 = getUradoraCount();
				for (int i = 0; i < n2; i++) {
					int x = doraNext[(uradora[i] & 0x3F)];
					tileDoraCounts[x] += 1;
					uraDoraCounts[x] += 1;
				}
			}
			ba.drawnTile = _tile;
			st = evaluateHand(ba);
			if (st != null) {
				log(String.format("mahjong_calc x:ap.tensu=%d, ap.fan=%d, ap.hu=%d", new Object[] {
						Integer.valueOf(st.basePoints), Integer.valueOf(st.han), Integer.valueOf(st.fu) }));
			}
		}
		return st;
	}

	public int getTop() {
		return top;
	}

	public int getRibouDelta(int n) {
		return ribouDelta[n];
	}

	/**
	 * Returns 1 when a riichi seat may declare a kan of kind tile. The tile must be the drawn
	 * kind, and the number of distinct splits (countTallies) must be unchanged by the kan. A
	 * 13-tile one-group hand within deviation 2 of calcDeviation's shape is always refused.
	 */
	public int checkKanKeepsWait(int npn, int tile) {
		int rc = 0;
		Board ba = new Board(boards[npn]);
		if ((tile == (ba.drawnTile & 0x3F)) && ((ba.handCount != 13) || (calcDeviation(ba.handTiles) > 2))) {
			int[] saved = new int[16];
			for (int i = 0; i < 16; i++) {
				saved[i] = ba.handTiles[i];
				if ((ba.handTiles[i] & 0x40) != 0) {
					ba.handTiles[i] ^= 0x40;
				}
			}
			// the kan is allowed only when it leaves the hand decompositions unchanged
			int before = countTallies(ba);
			addAndRemoveQuad(ba, tile);
			int after = countTallies(ba);
			for (int i = 0; i < 16; i++) {
				ba.handTiles[i] = saved[i];
			}
			if (before == after) {
				rc = 1;
			}
		}
		return rc;
	}

	public int getOya() {
		return oya;
	}

	public int getHonbaDelta(int n) {
		return honbaDelta[n];
	}

	public int getTeban() {
		return teban;
	}

	public int getRankBonus(int n) {
		return rankBonus[n];
	}

	public int getYamaCnt() {
		return yamaCnt;
	}

	public int getRankBonus2(int n) {
		return rankBonus2[n];
	}

	public int getKanCnt() {
		return kanCnt;
	}

	/** The number of seats below zero. */
	public int getBustedCount() {
		int n = 0;
		for (int i = 0; i < 4; i++) {
			if (tensu[i] < 0)
				n++;
		}
		return n;
	}

	/** The discard count of the seat whose turn it is. */
	public int getTurnCount() {
		return boards[teban].discardCount;
	}

	public int getRiichiDeclared(int n) {
		return riichiDeclared[n];
	}

	public int getSutehai() {
		return sutehai;
	}

	public int getRonPlayer(int n) {
		return ronPlayers[n];
	}

	public int getAgariCount() {
		return agariCount;
	}

	public int getTenpai(int n) {
		return tenpai[n];
	}

	public int getNakiPn() {
		return nakiPn;
	}

	public int getDice(int n) {
		return dice[n];
	}

	public int getWareme() {
		return wareme;
	}

	public Triple getYamaInfo(int n) {
		return yamaInfo[n];
	}

	public int getNodoFlag() {
		return nodoFlag;
	}

	public int getKanKa(int n) {
		return kanKa[n];
	}

	public int getKanKaCnt() {
		return kanKaCnt;
	}

	public boolean isSuteKanou(int n) {
		return suteKanou[n] != 0;
	}

	public int getChiCnt() {
		return chiCnt;
	}

	public int getCpkFlag(int n) {
		return cpkFlag[n];
	}

	public int getPonCnt() {
		return ponCnt;
	}

	public int getCpkTbl(int n) {
		return cpkTbl[n];
	}

	public int getCpkCnt2() {
		return cpkCnt2;
	}

	public int getAgariTensu(int n) {
		return agariTensu[n];
	}

	public int getTileDoraCount(int idx) {
		return tileDoraCounts[idx];
	}

	public boolean isYameKanou() {
		return yameKanou != 0;
	}

	public int getKaesiTen() {
		return kaesiTen;
	}

	public int getTileAttr(int idx) {
		return tileAttrs[idx];
	}

	public int getAgariLimit() {
		return agariLimit;
	}

	public int getDoraNext(int idx) {
		return doraNext[idx];
	}
}

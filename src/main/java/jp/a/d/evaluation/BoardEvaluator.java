/*
 * Chooses moves for one mahjong seat on a MahjongTable. run() sends the listener either the turn
 * decision from computeScore (win, kan, or discard slot with a declaration bit) or the call
 * decision from checkMove (win, pon, chi option), as picked by setRequest. Each candidate is
 * scored by evaluateWith: searchDepth first looks for an expected value of winning draws through
 * board.evaluateHand, and otherwise buildTree enumerates hand decompositions and scoreSequence
 * rates them. Both mask tables must be loaded before any path reaches isAllowed, unless flag 0x200
 * is set. Working state lives in instance fields (currentLine, patternCounts, counts, nodes,
 * maxScore, excluded, dangerLevels), so calls on one instance must not overlap.
 */
package jp.a.d.evaluation;

import jp.obverel.ResourceReader;
import jp.fendatia.core.BaseRecord;
import jp.fendatia.core.Board;
import jp.fendatia.core.GameState;
import jp.fendatia.core.Listener;
import jp.fendatia.core.MahjongTable;
import jp.fendatia.core.Vector2;

public class BoardEvaluator extends BaseRecord implements Runnable{
	/**
	 * Indexed by tile code. In the three suit rows, rank r maps to 5^(r-1); in the last row only
	 * the odd codes 49 to 61 get powers. Summing entries over a group's tiles gives a base-5
	 * number with one digit per rank, so up to four copies per rank stay distinct. For example,
	 * two of code 1 and one of code 3 sum to 2 + 25 = 27.
	 */
	private static final int fivePowers[] = {0, 1, 5, 25, 125, 625, 3125, 15625, 78125, 390625, 0, 0, 0, 0, 0, 0,
												0, 1, 5, 25, 125, 625, 3125, 15625, 78125, 390625, 0, 0, 0, 0, 0, 0,
												0, 1, 5, 25, 125, 625, 3125, 15625, 78125, 390625, 0, 0, 0, 0, 0, 0,
												0, 1, 0, 5, 0, 25, 0, 125, 0, 625, 0, 3125, 0, 15625, 0, 0};
	/**
	 * Bonus indexed by how many unseen tiles complete a two-tile shape (0 to 19). It rises
	 * steeply, then flattens: 7 tiles give 65.
	 */
	private static final int bonusTable[] = {
		0,
		14,
		26,
		36,
		45,
		53,
		59,
		65,
		70,
		75,
		78,
		81,
		84,
		87,
		89,
		90,
		92,
		93,
		94,
		95 };
	/**
	 * Weight for an extra pair, indexed by the unseen count of its tile (0 to 8); scoreSequence
	 * applies it as a percentage.
	 */
	private static final int pairWeights[] = {
		0,
		40,
		64,
		78,
		87,
		92,
		95,
		97,
		98 };
	/**
	 * Indexed by rank (code & 0xf). Ranks 4 to 6 get 4, falling to 1 at ranks 1 and 9, so central
	 * lone tiles score higher in scoreSequence.
	 */
	private static final int distanceTable[] = {
		0,
		1,
		2,
		3,
		4,
		4,
		4,
		3,
		2,
		1 };
	private int moveCount;
	/**
	 * Seat passed to scoreBoardDepth when limited; it is also sent back to the listener with the
	 * value.
	 */
	private int limit;
	private boolean limited;
	private MahjongTable board;
	/**
	 * Best scoreSequence result found by the current buildTree walk; evaluateLine resets it to 0
	 * first.
	 */
	private int maxScore;
	/**
	 * Hand whose open melds and concealed bit (flags & 2) scoreSequence reads; evaluateWith swaps
	 * in a copy and restores the previous one.
	 */
	private Board currentLine;
	/**
	 * Unseen-tile counts of the current evaluation. evaluateLine sets it so scoreSequence can
	 * weigh shapes by the tiles still available.
	 */
	private int patternCounts[];
	/**
	 * Option bits set by setFlags; each bit tested here changes a scoring rule or closes a path,
	 * e.g. 0x200 makes both table tests fail.
	 */
	private int flags;
	/**
	 * Bitsets indexed by the base-5 group encoding built from fivePowers: entry i >> 3, bit i & 7.
	 * A serves the three suit rows, B the last row.
	 */
	private short maskTableA[];
	private short maskTableB[];
	/**
	 * Decomposition path of buildTree: entry n holds the shape and first tile chosen at depth n.
	 */
	private Vector2 nodes[] = new Vector2[16];
	/**
	 * Tile codes the discard and swap loops skip while the entry is nonzero.
	 */
	private int excluded[] = new int[64];
	/**
	 * Per hand slot (drawn tile last): the highest dangerLevel against any other seat, 0 to 7.
	 */
	private int dangerLevels[] = new int[16];
	/**
	 * How many of each tile code the hand under buildTree holds; used for neighbour checks on lone
	 * tiles.
	 */
	private int counts[] = new int[64];
	private Listener listener;

	/**
	 * Fills nodes because buildTree writes into existing Vector2 entries instead of allocating new
	 * ones.
	 */
	public BoardEvaluator() {
		for (int i = 0; i < 16; i++)
			nodes[i] = new Vector2();
		listener = null;
	}

	/**
	 * Returns 256 to declare a win, 257 + i to declare the i-th kan candidate, or else the discard
	 * slot from findBestMove, with 0x10 set when the declaration is also taken. The checks run in
	 * that order, so a win outranks a kan.
	 */
	private int computeScore() {
		int intTC[] = new int[64];
		int teban = board.getTeban();
		int fTmp = getFlags();
		int returnVal;
		// A win is taken only if the table offers it (nodo bit 1), flag 0x400 is clear, and the
		// seat's win score reaches the table's limit.
		if ((board.getNodoFlag() & 1) != 0 && (fTmp & 0x400) == 0
				&& board.getAgariTensu(teban) >= board.getAgariLimit()) {
			returnVal = 256;
		} else {
			if ((board.getNodoFlag() & 4) != 0) {
				// The first kan candidate whose tile has attribute bits 2 or 4 is chosen; if none
				// qualify, the discard search runs.
				for (int i = 0; i < board.getKanKaCnt(); i++) {
					int k = board.getKanKa(i);
					if ((board.getTileAttr(k) & 6) != 0)
						return 257 + i;
				}
			}
			int yamaCount = board.getYamaCnt();
			int kanCount = board.getKanCnt();
			// countUnseen fills intTC with a count per tile code; every probability below is drawn
			// from these counts.
			board.countUnseen(teban, intTC);
			// The search level is 122 minus both counts; e.g. yamaCount 70 and kanCount 1 give 51.
			// Later steps turn it into draw counts through level / 2 and level / 8.
			returnVal = findBestMove(teban, intTC, 122 - yamaCount
					- kanCount);
			// A result of 256 or more keeps only its low byte plus 0x10, and the declaration is
			// marked on the table.
			if (returnVal >= 256) {
				board.setRichiFlag(1);
				returnVal = returnVal & 0xff | 0x10;
			}
			// Below 1000 points, the declaration bit is cleared unless rule.endOnNegative is set.
			if (board.getTensu(teban) < 1000
					&& board.getRule().endOnNegative == 0)
				returnVal &= 0xffffffef;
			// Bit 0x10 is also dropped when fewer than 12 draws would remain beyond yamaCount, or
			// when flag 0x10 is set; those cases return a plain discard.
			if (board.getDrawsLeft() - yamaCount < 12)
				returnVal &= 0xffffffef;
			if ((fTmp & 0x10) != 0)
				returnVal &= 0xffffffef;
		}
		return returnVal;
	}

	public int getFlags() {
		return flags;
	}

	/**
	 * Rates on a 0-7 scale how risky tile tc is against seat p, from p's own discards and other
	 * discards. Of p's board it reads only the flags, never the hand.
	 */
	int dangerLevel(int p, int tc) {
		Board h = board.getBoard(p);
		int r = tc & 0x3f;
		int v;
		// A tile already discarded scores 0 and skips the flag bonus below.
		if (board.getOwnDiscard(p, r) != 0 || board.getOtherDiscard(p, r) != 0)
			v = 0;
		else {
			int k = board.getTileAttr(r);
			// Tiles with attribute bits 2 or 4 score 1. Tiles with bit 1 score 1 or 2 depending on
			// whether the tile three ranks inward was discarded: rank 1 checks rank 4, any other
			// rank checks three below.
			if ((k & 6) != 0)
				v = 1;
			else if ((k & 1) != 0) {
				if ((r & 0xf) == 1)
					r += 3;
				else
					r -= 3;
				if (board.getOwnDiscard(p, r) != 0
						|| board.getOtherDiscard(p, r) != 0)
					v = 1;
				else
					v = 2;
			}
			else if ((r & 0xf) != 2 && (r & 0xf) != 3
					&& (r & 0xf) != 7 && (r & 0xf) != 8) {
				// Ranks other than 2, 3, 7 and 8 that reach here score 4, unless both tiles three
				// away are discarded, which gives 2. For example, rank 5 checks ranks 2 and 8.
				if (board.getOwnDiscard(p, r - 3) != 0
						|| board.getOtherDiscard(p, r - 3) != 0) {
					if (board.getOwnDiscard(p, r + 3) != 0
							|| board.getOtherDiscard(p, r + 3) != 0)
						v = 2;
					else
						v = 4;
				} else
					v = 4;
			} else {
				// Ranks 2, 3, 7 and 8 check only the tile three ranks toward the middle: 2 if it
				// was discarded, 3 if not.
				if ((r & 0xf) < 5)
					r += 3;
				else
					r -= 3;
				if (board.getOwnDiscard(p, r) != 0
						|| board.getOtherDiscard(p, r) != 0)
					v = 2;
				else
					v = 3;
			}
			// When p's flags have bits 2 or 8, the level rises by 4 and is capped at 7, so 4
			// becomes 7.
			if ((h.flags & 0xa) != 0)
				v += 4;
			if (v > 7)
				v = 7;
		}
		return v;
	}

	/**
	 * Probability, in units of 1/4096, that d draws from tot tiles hit at least one of gnd good
	 * tiles, computed as 4096 minus the product of (tot - gnd - i) / (tot - i). Example: tot 10,
	 * gnd 2, d 2 gives 4096*8/10 = 3276, then *7/9 = 2548, so 4096 - 2548 = 1548. If gnd + d
	 * reaches tot, 4096 is returned; with d 0 and gnd < tot the result is 0.
	 */
	int successChance(int tot, int gnd, int d) {
		int result = 4096;
		if (gnd + d < tot) {
			for (int i = 0; i < d; i++)
				result = (result * (tot - gnd - i))
						/ (tot - i);
			result = 4096 - result;
		}
		return result;
	}

	/**
	 * Picks which slot of seat ctName to discard. Each allowed slot is replaced by the drawn tile
	 * and scored by evaluateWith; the highest score wins, the earliest slot on ties, slot 0 if all
	 * score 0. Before that it rebuilds the table's han and dora counts that evaluateHand and
	 * scoreSequence read.
	 */
	int findBestMove(int ctName, int tiles[], int draws) {
		int bestMove = 0;
		int bestScore = 0;
		Board line = new Board(board.getBoard(ctName));

		// Hands with flag bits 2 or 8 skip the search and return handCount, the drawn tile's slot.
		if ((line.flags & 0xa) != 0)
			return line.handCount;
		// Without a separate drawn tile, the last hand tile takes that role, so the search always
		// covers handCount + 1 tiles.
		if (line.drawnTile == 0) {
			line.handCount--;
			line.drawnTile = line.handTiles[line.handCount];
		}
		board.stripAkaDora(line);
		// Marker bit 0x40 on the drawn tile is added to the table's aka count before the code is
		// masked to six bits.
		if ((line.drawnTile & 0x40) != 0)
			board.setAkaDoraCount(board.getAkaDoraCount() + 1);
		line.drawnTile &= 0x3f;
		line.handTiles[line.handCount] = line.drawnTile;
		Board ln1 = new Board(line);
		ln1.flags |= 1;
		// Sets bit 1 and clears bits 0x4, 0x10, 0x20, 0x40 and 0x200 (the complement of 0xfffffd8b
		// is 0x274). The same two steps prepare every evaluated hand.
		ln1.flags &= 0xfffffd8b;
		currentLine = ln1;
		int pn = (ctName - board.getKyoku()) & 3;
		// Codes 57, 59 and 61 get one han each. The code getKaze()*2 + 49 and the seat's own code
		// pn*2 + 49 each add one more, so when both are the same code it gets 2.
		board.clearYakuhaiHan();
		board.setYakuhaiHan(57, 1);
		board.setYakuhaiHan(59, 1);
		board.setYakuhaiHan(61, 1);
		int i = board.getKaze() * 2 + 49;
		int v = board.getYakuhaiHan(i);
		board.setYakuhaiHan(i, v + 1);
		i = pn * 2 + 49;
		v = board.getYakuhaiHan(i);
		board.setYakuhaiHan(i, v + 1);
		// Each dora indicator marks getDoraNext of its masked tile, so two indicators on one tile
		// give that tile a count of 2.
		board.clearTileDoraCounts();
		int discards = board.getDoraCount();
		for (i = 0; i < discards; i++) {
			int r = board.getDoraNext(board.getDoraAt(i) & 0x3f);
			board.setTileDoraCount(r, board.getTileDoraCount(r) + 1);
		}
		clearExcluded(line);
		if (board.isConcealed(ln1))
			ln1.flags |= 2;
		// Slots whose danger exceeds the allowed level are skipped. When none of flags 0x800,
		// 0x1000 or 0x2000 is set, the level is 7 and nothing is filtered.
		int minLevel = computeAllowedDanger();
		if ((getFlags() & 0x3800) == 0)
			minLevel = 7;
		for (int i1 = 0; i1 <= ln1.handCount; i1++) {
			int k = ln1.handTiles[i1];
			if (excluded[k] != 0 || dangerLevels[i1] > minLevel)
				continue;
			// Putting the drawn tile into slot i1 models discarding the tile there. Slot handCount
			// already holds the drawn tile, so that case models discarding the draw itself.
			ln1.handTiles[i1] = ln1.drawnTile;
			v = evaluateWith(ln1, tiles, draws);
			ln1.handTiles[i1] = k;
            if (v > bestScore) {
				bestScore = v;
                bestMove = i1;
			}
        }
		// For a concealed hand, the best discard is rated by evaluateRate with bit 2 off (k) and
		// on (v); only board.evaluateHand sees that bit. 0x10 is added when v beats k and either
		// the best one-swap rate x is at most 2v or evaluateGroups finds at least two unseen
		// winning tiles.
		if (board.isConcealed(line) && (line.flags & 0xa) == 0) {
			Board h = new Board(line);
			h.handTiles[bestMove] = h.drawnTile;
			h.flags |= 1;
			int k = evaluateRate(h, tiles, draws);
			h.flags |= 2;
			v = evaluateRate(h, tiles, draws);
			int w = evaluateGroups(h, tiles);
			int x = searchDepthSimple(h, tiles, draws);
			if (v > k && (x <= v * 2 || w >= 2))
				bestMove |= 0x10;
		}
		return bestMove;
	}

	/**
	 * Returns 1 when all three suit encodings pass maskTableA and the last row passes maskTableB,
	 * else 0.
	 */
	int allPresent(int groups[]) {
		if (isAllowed(groups[0]) != 0 && isAllowed(groups[1]) != 0
				&& isAllowed(groups[2]) != 0
				&& isAllowedSecondary(groups[3]) != 0)
			return 1;
		return 0;
	}

	/**
	 * Heuristic value of one decomposition: nodes[0..keyCount) from buildTree plus currentLine's
	 * open melds. Sets, pairs and partial shapes earn points from unseen counts in patternCounts,
	 * han values and dora counts. Bonuses follow, and a positive terminalCount doubles the total
	 * and adds 100 per tally beyond the first.
	 */
	int scoreSequence(Vector2 keys[], int keyCount) {
		int headScores[] = new int[8];
		int bodyScores[] = new int[8];
		int tripletScores[] = new int[8];
		int headCards[] = new int[8];
		int bodyCards[] = new int[8];
		int tripletCards[] = new int[8];
		int usedTiles[] = new int[64];
		int hasPlain = 0;
		int terminalCount = 0;
		// Weight per han: 35, or 50 with flag 0x100.
		int multi = 35;
		if ((flags & 0x100) != 0)
			multi = 50;
		for (int i = 0; i < 64; i++)
			usedTiles[i] = 0;

		int setCount = 0;
		int pairs = 0;
		// Open melds go straight into the set scores and count against the four-set cap applied
		// later.
		for (int i1 = 0; i1 < currentLine.meldCount; i1++) {
			int k;
			switch (currentLine.meldTypes[i1]) {
			case 1:
			case 2:
			case 3:
				// Types 1-3 whose first two tiles match score like one repeated tile: 90 + multi
				// per han + 90 per dora. Otherwise they score as a run from the lowest tile, 90 +
				// 30 per dora on each of its three tiles, and also bump pairs.
				if (currentLine.meldTiles[i1][0] == currentLine.meldTiles[i1][1]) {
					k = currentLine.meldTiles[i1][0];
					tripletScores[setCount] = 90;
					tripletScores[setCount] += multi * board.getYakuhaiHan(k);
					tripletScores[setCount] += 90 * board.getTileDoraCount(k);
					terminalCount += board.getYakuhaiHan(k);
					tripletCards[setCount] = k;
					if ((board.getTileAttr(k) & 7) != 0)
						hasPlain = 1;
					if ((board.getTileAttr(k) & 2) != 0) {
					}
					if ((board.getTileAttr(k) & 4) != 0) {
					}
					setCount++;
				} else {
					k = currentLine.meldTiles[i1][0];
					if (currentLine.meldTiles[i1][1] < k)
						k = currentLine.meldTiles[i1][1];
					if (currentLine.meldTiles[i1][2] < k)
						k = currentLine.meldTiles[i1][2];
					tripletScores[setCount] = 90;
					for (int i4 = k; i4 < k + 3; i4++) {
						tripletScores[setCount] += 30 * board.getTileDoraCount(i4);
						int l = board.getTileAttr(i4);
						if ((l & 7) != 0)
							hasPlain = 1;
					}

					tripletCards[setCount++] = k;
					pairs++;
					usedTiles[k]++;
				}
				break;

			// These types score 120 per dora instead of 90, e.g. one dora gives 90 + 120 = 210
			// before han.
			case 4:
			case 5:
			case 6:
			case 8:
			case 9:
			case 10:
				k = currentLine.meldTiles[i1][0];
				tripletScores[setCount] = 90;
				tripletScores[setCount] += multi * board.getYakuhaiHan(k);
				tripletScores[setCount] += 120 * board.getTileDoraCount(k);
				terminalCount += board.getYakuhaiHan(k);
				tripletCards[setCount] = k;
				if ((board.getTileAttr(k) & 7) != 0)
					hasPlain = 1;
				if ((board.getTileAttr(k) & 2) != 0) {
				}
				if ((board.getTileAttr(k) & 4) != 0) {
				}
				setCount++;
				break;

			case 7:
				k = currentLine.meldTiles[i1][0];
				tripletScores[setCount] = 90;
				tripletScores[setCount] += multi * board.getYakuhaiHan(k);
				tripletScores[setCount] += 120 * board.getTileDoraCount(k);
				terminalCount += board.getYakuhaiHan(k);
				tripletCards[setCount] = k;
				if ((board.getTileAttr(k) & 7) != 0)
					hasPlain = 1;
				if ((board.getTileAttr(k) & 2) != 0) {
				}
				if ((board.getTileAttr(k) & 4) != 0) {
				}
				setCount++;
				break;
			}
		}

		int bodyCount = 0;
		int majorPairs = 0;
		int kans = 0;
		// Walks the shapes chosen by buildTree; the shape codes match the ones set there.
		for (int i3 = 0; i3 < keyCount; i3++) {
			int i2 = keys[i3].tile;
			switch (keys[i3].shape) {
			case 0:
				// Shape 0 is a lone tile, and its points go to kans. It earns 2 per han if at
				// least three copies remain unseen and 3 per dora. Codes below 48 also earn
				// distanceTable[rank] + 1 (rank 5 gives 5), plus 1 if the hand holds a neighbour.
				if (patternCounts[i2] >= 3) {
					kans += 2 * board.getYakuhaiHan(i2);
					if ((board.getTileAttr(i2) & 2) != 0) {
					}
					if ((board.getTileAttr(i2) & 4) != 0) {
					}
				}
				kans += 3 * board.getTileDoraCount(i2);
				if (i2 < 48) {
					kans += distanceTable[i2 & 0xf] + 1;
					if (counts[i2 - 1] != 0 || counts[i2 + 1] != 0)
						kans++;
					// One point is taken back only in two cases: a rank 1-2 tile with nothing at
					// +1 or +2 but a tile at +3, or the mirror case for rank 8-9 with -1, -2 and
					// -3.
					if ((i2 & 0xf) > 2 || counts[i2 + 1] != 0
							|| counts[i2 + 2] != 0
							|| counts[i2 + 3] == 0)
						if ((i2 & 0xf) < 8 || counts[i2 - 1] != 0
								|| counts[i2 - 2] != 0
								|| counts[i2 - 3] == 0)
							break;
					kans--;
				}
				break;

			// Shape 1, three equal tiles in hand, starts at 100 rather than the 90 of an open
			// meld.
			case 1:
				tripletScores[setCount] = 100;
				tripletScores[setCount] += multi * board.getYakuhaiHan(i2);
				tripletScores[setCount] += 90 * board.getTileDoraCount(i2);
				terminalCount += board.getYakuhaiHan(i2);
				tripletCards[setCount] = i2;
				if ((board.getTileAttr(i2) & 7) != 0)
					hasPlain = 1;
				if ((board.getTileAttr(i2) & 2) != 0) {
				}
				if ((board.getTileAttr(i2) & 4) != 0) {
				}
				setCount++;
				break;

			// Shape 2 is a run held in hand: 100 plus 30 per dora on its three tiles.
			case 2:
				tripletScores[setCount] = 100;
				for (int i5 = i2; i5 < i2 + 3; i5++) {
					tripletScores[setCount] += 30 * board.getTileDoraCount(i5);
					int i6 = board.getTileAttr(i5);
					if ((i6 & 7) != 0)
						hasPlain = 1;
				}

				tripletCards[setCount++] = i2;
				usedTiles[i2]++;
				pairs++;
				break;

			// The first pair becomes the head: 50, plus 25 per han only while copies remain
			// unseen, plus 60 per dora.
			case 3:
				if (majorPairs == 0) {
					headScores[0] = 50;
					if (patternCounts[i2] != 0)
						headScores[0] += 25 * board.getYakuhaiHan(i2);
					headScores[0] += 60 * board.getTileDoraCount(i2);
					headCards[0] = i2;
					if ((board.getTileAttr(i2) & 7) != 0)
						hasPlain = 1;
					if ((board.getTileAttr(i2) & 2) != 0) {
					}
					if ((board.getTileAttr(i2) & 4) != 0) {
					}
					majorPairs++;
					break;
				}
				// Later pairs are ignored under flag 0x40 or when no copies remain. Otherwise they
				// score by pairWeights of the unseen count: 2 unseen gives 64*20/100 = 12, or
				// 64*5/100 = 3 under flag 0x80.
				if ((flags & 0x40) != 0)
					break;
				if (patternCounts[i2] != 0) {
					bodyScores[bodyCount] = (pairWeights[patternCounts[i2]]
							* 20) / 100;
					if ((flags & 0x80) != 0)
						bodyScores[bodyCount] = (pairWeights[patternCounts[i2]]
								* 5) / 100;
					bodyScores[bodyCount] += (pairWeights[patternCounts[i2]]
							* multi * board.getYakuhaiHan(i2))
							/ 100;
					bodyScores[bodyCount] += (pairWeights[patternCounts[i2]]
							* 90 * board.getTileDoraCount(i2))
							/ 100;
					bodyCards[bodyCount] = i2;
					if ((board.getTileAttr(i2) & 7) != 0)
						hasPlain = 1;
					if ((board.getTileAttr(i2) & 2) != 0) {
					}
					if ((board.getTileAttr(i2) & 4) != 0) {
					}
					bodyCount++;
				}
				break;

			// Adjacent tiles i2 and i2+1 wait on i2-1 or i2+2. They score 80 percent of bonusTable
			// for the combined unseen count (3 + 4 unseen gives 65*80/100 = 52), plus dora shares
			// weighted by the tiles that would complete them.
			case 4:
				if (patternCounts[i2 - 1] + patternCounts[i2 + 2] != 0) {
					bodyScores[bodyCount] = (bonusTable[patternCounts[i2 - 1]
							+ patternCounts[i2 + 2]] * 80) / 100;
					bodyScores[bodyCount] += (bonusTable[patternCounts[i2 - 1]] * 30 * board
							.getTileDoraCount(i2 - 1)) / 100;
					bodyScores[bodyCount] += (bonusTable[patternCounts[i2 - 1]
							+ patternCounts[i2 + 2]] * 30 * board
							.getTileDoraCount(i2 + 0)) / 100;
					bodyScores[bodyCount] += (bonusTable[patternCounts[i2 - 1]
							+ patternCounts[i2 + 2]] * 30 * board
							.getTileDoraCount(i2 + 1)) / 100;
					bodyScores[bodyCount] += (bonusTable[patternCounts[i2 + 2]] * 30 * board
							.getTileDoraCount(i2 + 2)) / 100;
					bodyCards[bodyCount] = i2;
					bodyCount++;
					usedTiles[i2]++;
					usedTiles[i2 - 1]++;
					pairs++;
				}
				break;

			// Shape 5 is the same two-tile shape at rank 1 or 8, as picked by buildTree; it scores
			// the same way but also sets hasPlain.
			case 5:
				if (patternCounts[i2 - 1] + patternCounts[i2 + 2] != 0) {
					bodyScores[bodyCount] = (bonusTable[patternCounts[i2 - 1]
							+ patternCounts[i2 + 2]] * 80) / 100;
					bodyScores[bodyCount] += (bonusTable[patternCounts[i2 - 1]] * 30 * board
							.getTileDoraCount(i2 - 1)) / 100;
					bodyScores[bodyCount] += (bonusTable[patternCounts[i2 - 1]
							+ patternCounts[i2 + 2]] * 30 * board
							.getTileDoraCount(i2 + 0)) / 100;
					bodyScores[bodyCount] += (bonusTable[patternCounts[i2 - 1]
							+ patternCounts[i2 + 2]] * 30 * board
							.getTileDoraCount(i2 + 1)) / 100;
					bodyScores[bodyCount] += (bonusTable[patternCounts[i2 + 2]] * 30 * board
							.getTileDoraCount(i2 + 2)) / 100;
					bodyCards[bodyCount] = i2;
					bodyCount++;
					usedTiles[i2]++;
					usedTiles[i2 - 1]++;
					pairs++;
					hasPlain = 1;
				}
				break;

			// Tiles i2 and i2+2 wait on i2+1. The unseen count is raised by products of
			// neighbouring unseen counts divided by 8, e.g. 4 * 2 / 8 adds 1.
			case 6:
				if (patternCounts[i2 + 1] != 0) {
					int j3 = patternCounts[i2 + 1];
					if ((i2 & 0xf) >= 3)
						j3 += (patternCounts[i2 - 1] * patternCounts[i2 - 2])
								/ 8;
					if ((i2 & 0xf) <= 5)
						j3 += (patternCounts[i2 + 3] * patternCounts[i2 + 4])
								/ 8;
					bodyScores[bodyCount] = (bonusTable[j3] * 80) / 100;
					bodyScores[bodyCount] += (bonusTable[patternCounts[i2 + 1]] * 30 * board
							.getTileDoraCount(i2 + 0)) / 100;
					bodyScores[bodyCount] += (bonusTable[patternCounts[i2 + 1]] * 30 * board
							.getTileDoraCount(i2 + 1)) / 100;
					bodyScores[bodyCount] += (bonusTable[patternCounts[i2 + 1]] * 30 * board
							.getTileDoraCount(i2 + 2)) / 100;
					bodyCards[bodyCount] = i2;
					if ((board.getTileAttr(i2) & 7) != 0)
						hasPlain = 1;
					if ((board.getTileAttr(i2 + 2) & 7) != 0)
						hasPlain = 1;
					bodyCount++;
					pairs++;
					usedTiles[i2]++;
				}
				break;

			// Shape 7 is tiles i2, i2+2 and i2+4, waiting on i2+1 and i2+3, with the same
			// neighbour adjustment.
			case 7:
				if (patternCounts[i2 + 1] + patternCounts[i2 + 3] != 0) {
					int j3 = patternCounts[i2 + 1] + patternCounts[i2 + 3];
					if ((i2 & 0xf) >= 3)
						j3 += (patternCounts[i2 - 1] * patternCounts[i2 - 2])
								/ 8;
					if ((i2 & 0xf) <= 3)
						j3 += (patternCounts[i2 + 5] * patternCounts[i2 + 6])
								/ 8;
					bodyScores[bodyCount] = (bonusTable[j3] * 80) / 100;
					bodyScores[bodyCount] += (bonusTable[patternCounts[i2 + 1]] * 30 * board
							.getTileDoraCount(i2 + 0)) / 100;
					bodyScores[bodyCount] += (bonusTable[patternCounts[i2 + 1]] * 30 * board
							.getTileDoraCount(i2 + 1)) / 100;
					bodyScores[bodyCount] += (bonusTable[patternCounts[i2 + 1]
							+ patternCounts[i2 + 3]] * 30 * board
							.getTileDoraCount(i2 + 2)) / 100;
					bodyScores[bodyCount] += (bonusTable[patternCounts[i2 + 3]] * 30 * board
							.getTileDoraCount(i2 + 3)) / 100;
					bodyScores[bodyCount] += (bonusTable[patternCounts[i2 + 3]] * 30 * board
							.getTileDoraCount(i2 + 4)) / 100;
					bodyCards[bodyCount++] = i2;
					pairs++;
				}
				break;
			}
		}

		// Packs score above the low 8 bits so the tile code travels with its score through the
		// sort; the sort orders by score, highest first.
		for (int i4 = 0; i4 < bodyCount; i4++)
			bodyScores[i4] = (bodyScores[i4] << 8) + bodyCards[i4];

		// Equal scores fall back to the higher tile code first.
		sortDescending(bodyScores, bodyCount);
		for (int i6 = 0; i6 < bodyCount; i6++) {
			bodyCards[i6] = bodyScores[i6] & 0xff;
			bodyScores[i6] >>= 8;
		}

		// At most four groups count in full. Sets take their slots first, and the top partial
		// shapes fill the rest; the others count at 2/3. Example: 2 sets and 4 shapes let 2 shapes
		// count fully and the other 2 at 2/3, so 30 becomes 20.
		int sequenceCount = 0;
		if (bodyCount + setCount > 4)
			sequenceCount = 4 - setCount;
		else
			sequenceCount = bodyCount;
		int score = 0;
		if (majorPairs != 0)
			score += headScores[0];
		int i7;
		for (i7 = 0; i7 < sequenceCount; i7++)
			score += bodyScores[i7];

		for (; i7 < bodyCount; i7++)
			score += (bodyScores[i7] * 2) / 3;

		for (int i8 = 0; i8 < setCount; i8++)
			score += tripletScores[i8];

		// Lone-tile points enter at 3/2 weight, e.g. kans 7 adds 10.
		score += (kans * 3) / 2;
		// A concealed hand adds 100 and one tally, and 70 more with another tally when pairs
		// reaches 4.
		if ((currentLine.flags & 2) != 0) {
			score += 100;
			terminalCount++;
		}

		if ((currentLine.flags & 2) != 0 && pairs == 4) {
			score += 70;
			terminalCount++;
		}

		// headScores is reused below as per-suit presence flags
		int rv2 = 0;
		int k9 = 0;
		headScores[3] = 0;
		headScores[2] = 0;
		headScores[1] = 0;
		headScores[0] = 0;
		if (majorPairs != 0) {
			rv2 = headCards[0];
			k9 = (rv2 >> 4) & 3;
			headScores[k9] = 1;
		}
		for (int j8 = 0; j8 < sequenceCount; j8++) {
			rv2 = bodyCards[j8];
			k9 = (rv2 >> 4) & 3;
			headScores[k9] = 1;
		}

		for (int k8 = 0; k8 < setCount; k8++) {
			rv2 = tripletCards[k8];
			k9 = (rv2 >> 4) & 3;
			headScores[k9] = 1;
		}

		// With at least five groups counted, or under flag 0x20: groups from a single suit row add
		// 250 and five tallies, while one suit row plus last-row groups add 120 and two tallies.
		if (majorPairs + sequenceCount + setCount >= 5
				|| (flags & 0x20) != 0) {
			if (headScores[3] == 0 && headScores[0] + headScores[1]
					+ headScores[2] == 1) {
				score += 250;
				terminalCount += 5;
			} else if (headScores[3] == 1 && headScores[0] + headScores[1]
					+ headScores[2] == 1) {
				score += 120;
				terminalCount += 2;
			}
		}
		// Five groups with no tile carrying attribute bits 0x1, 0x2 or 0x4 add 35 and one tally.
		if (majorPairs + sequenceCount + setCount >= 5 && hasPlain == 0) {
			score += 35;
			terminalCount++;
		}
		// With no runs and at least two groups, this adds two tallies and 80 for 2-3 groups, 110
		// for 4-5, or 270 for five in a concealed hand.
		if (pairs == 0 && majorPairs + sequenceCount + setCount >= 2) {
			terminalCount += 2;
			int l9 = 0;
			if (majorPairs + sequenceCount + setCount == 2)
				l9 = 80;
			else if (majorPairs + sequenceCount + setCount == 3)
				l9 = 80;
			else if (majorPairs + sequenceCount + setCount == 4)
				l9 = 110;
			else if (majorPairs + sequenceCount + setCount == 5) {
				l9 = 110;
				if ((currentLine.flags & 2) != 0)
					l9 += 160;
			}
			score += l9;
		}
		// Any tally doubles the score, and each tally past the first adds 100: a score of 300 with
		// three tallies becomes 600 + 200 = 800.
		if (terminalCount >= 1) {
			score <<= 1;
			if (terminalCount >= 2) {
				terminalCount--;
				score += terminalCount * 100;
			}
		}
		return score;
	}

	/**
	 * Zeros all 64 entries of excluded, so the loops that follow start with no tile skipped.
	 */
	void clearExcluded(Board ln1) {
		for (int i = 0; i < 64; i++)
			excluded[i] = 0;

	}

	// insertion sort
	void sortDescending(int values[], int count) {
		// The strict comparison keeps equal values in their original order; a count of 0 or 1
		// leaves the array as it is.
		for (int i = 1; i < count; i++) {
			int j = values[i];
			int i2;
			for (i2 = i; i2 > 0 && j > values[i2 - 1]; i2--)
				values[i2] = values[i2 - 1];

			values[i2] = j;
		}

	}

	/**
	 * Enumerates decompositions of the sorted tiles local16[0..length). At each depth it fixes a
	 * shape for the first tile in nodes[treeLevel], recurses on the rest, and at length 0 scores
	 * nodes[0..treeLevel) into maxScore. Deeper entries may be stale, but only the first treeLevel
	 * are read. Input must be sorted, since equal tiles are found by adjacency.
	 */
	void buildTree(int local16[], int length, int treeLevel) {
		int vertexPositions[] = new int[16];
		if (length == 0) {
			int score = scoreSequence(nodes, treeLevel);
			if (score > maxScore)
				maxScore = score;
			return;
		}
		boolean bpreLoopCheck = false;
		// A single remaining tile can only be a lone tile.
		if (length == 1)
			bpreLoopCheck = true;
		int i3 = 0;
		if (!bpreLoopCheck) {
			i3 = local16[0];
			// Three equal tiles are tried first as shape 1, then two of them as a pair (shape 3).
			if (length >= 3 && local16[1] == i3 && local16[2] == i3) {
				nodes[treeLevel].shape = 1;
				nodes[treeLevel].tile = local16[0];
				for (int i = 0; i < length - 3; i++)
					vertexPositions[i] = local16[i + 3];

				buildTree(vertexPositions, length - 3, treeLevel + 1);
			}
			if (local16[1] == i3) {
				nodes[treeLevel].shape = 3;
				nodes[treeLevel].tile = local16[0];
				for (int j = 0; j < length - 2; j++)
					vertexPositions[j] = local16[j + 2];

				buildTree(vertexPositions, length - 2, treeLevel + 1);
				// After a pair, codes above 48 stop here, so such a tile is never also tried alone
				// when it has a twin.
				if (i3 > 48)
					return;
			}
			// Codes above 48 skip every run-like shape.
			if (i3 > 48)
				bpreLoopCheck = true;
		}
		int j3 = 1;
		int k = 1;
		int l = 4;
		if (!bpreLoopCheck) {
			// These find the first positions of i3+1, i3+2 and i3+4; a position equal to length
			// means the tile is absent.
			for (j3 = 1; j3 < length && local16[j3] != i3 + 1; j3++)
				;
			for (k = 1; k < length && local16[k] != i3 + 2; k++)
				;
			for (l = 1; l < length && local16[l] != i3 + 4; l++)
				;
			// Run i3, i3+1, i3+2 becomes shape 2. The remainder keeps sorted order because only
			// the two matched positions are dropped.
			if (length >= 3 && j3 < length && k < length) {
				nodes[treeLevel].shape = 2;
				nodes[treeLevel].tile = local16[0];
				int i1 = 0;
				for (int l1 = 1; l1 < length; l1++) {
					if (l1 == j3 || l1 == k)
						continue;
					vertexPositions[i1++] = local16[l1];
				}

				buildTree(vertexPositions, length - 3, treeLevel + 1);
			}
			// An adjacent pair is shape 5 at ranks 1 and 8, otherwise shape 4.
			if (j3 < length) {
				if ((local16[0] & 0xf) == 1 || (local16[0] & 0xf) == 8)
					nodes[treeLevel].shape = 5;
				else
					nodes[treeLevel].shape = 4;
				nodes[treeLevel].tile = local16[0];
				int i2 = 0;
				for (int i4 = 1; i4 < length; i4++) {
					if (i4 == j3)
						continue;
					vertexPositions[i2++] = local16[i4];
				}

				buildTree(vertexPositions, length - 2, treeLevel + 1);
			}
			// Tiles i3 and i3+2 with a gap form shape 6.
			if (k < length) {
				nodes[treeLevel].shape = 6;
				nodes[treeLevel].tile = local16[0];
				int j2 = 0;
				for (int j4 = 1; j4 < length; j4++) {
					if (j4 == k)
						continue;
					vertexPositions[j2++] = local16[j4];
				}

				buildTree(vertexPositions, length - 2, treeLevel + 1);
			}
			// Tiles i3, i3+2 and i3+4 form shape 7.
			if (length >= 3 && k < length && l < length) {
				nodes[treeLevel].shape = 7;
				nodes[treeLevel].tile = local16[0];
				int k2 = 0;
				for (int k4 = 1; k4 < length; k4++) {
					if (k4 == k || k4 == l)
						continue;
					vertexPositions[k2++] = local16[k4];
				}

				buildTree(vertexPositions, length - 3, treeLevel + 1);
			}
		}
		// Every call also tries the first tile as a lone tile, so the walk always reaches length
		// 0.
		nodes[treeLevel].shape = 0;
		nodes[treeLevel].tile = local16[0];
		for (int j1 = 0; j1 < length - 1; j1++)
			vertexPositions[j1] = local16[j1 + 1];

		buildTree(vertexPositions, length - 1, treeLevel + 1);
	}

    /**
     * mask tableに読み込み
     */
	public boolean loadMaskTable(int resId) {
		// Stores each byte as a value 0-255. On any exception it returns false and leaves the
		// previous maskTableA in place.
		boolean flag = false;
		try {
			byte buf[] = ResourceReader.readRawResource(resId);
			maskTableA = new short[buf.length];
			for (int i = 0; i < buf.length; i++)
				maskTableA[i] = (short) (buf[i] & 0xff);
			flag = true;
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * Works out per-slot danger for the acting seat's hand, with the drawn tile folded in as the
	 * last slot, and returns the lowest level over all slots but never below 3. Levels 0, 2, 5
	 * return 3; levels 5, 6, 7 return 5, so only the level-5 slot may be discarded.
	 */
	int computeAllowedDanger() {
		// Slot order matches findBestMove, which also places the drawn tile at handCount.
		Board h = new Board(board.getBoard(board.getTeban()));
		if (h.drawnTile != 0) {
			h.handTiles[h.handCount] = h.drawnTile;
			h.drawnTile = 0;
			h.handCount++;
		}
		for (int i = 0; i < 16; i++)
			dangerLevels[i] = 0;

		for (int j = 0; j < 4; j++) {
			if (j == board.getTeban())
				continue;
			for (int i1 = 0; i1 < h.handCount; i1++) {
				int k = dangerLevel(j, h.handTiles[i1]);
				if (k > dangerLevels[i1])
					dangerLevels[i1] = k;
			}

		}

		for (int k1 = 0; k1 < h.handCount; k1++)
			if (dangerLevels[k1] > 7)
				dangerLevels[k1] = 7;

		// An empty hand keeps the start value 7.
		int l1 = 7;
		for (int i2 = 0; i2 < h.handCount; i2++)
			if (dangerLevels[i2] < l1)
				l1 = dangerLevels[i2];

		if (l1 < 3)
			l1 = 3;
		return l1;
	}

	/**
	 * Decides whether seat index should pon the current discard. It returns 1 only if the best
	 * discard after the pon beats keeping the hand closed. It returns 0 early for flag bits 2 or
	 * 8, for a hand that fails the gates below, or for a hand without exactly two copies of the
	 * discard.
	 */
	int evaluateCandidate(int index, int powers[], int level) {
		int candidates[] = new int[64];
		int groupCounts[] = new int[4];
		Board line = new Board(board.getBoard(index));
		line.drawnTile = board.getSutehai() & 0x3f;
		if ((line.flags & 0xa) != 0)
			return 0;
		board.stripAkaDora(line);
		int k = line.drawnTile;
		line.handTiles[line.handCount] = line.drawnTile;
		int pn = index - board.getKyoku() & 3;
		board.clearYakuhaiHan();
		board.setYakuhaiHan(57, 1);
		board.setYakuhaiHan(59, 1);
		board.setYakuhaiHan(61, 1);
		int i1 = board.getKaze() * 2 + 49;
		int j1 = board.getYakuhaiHan(i1);
		board.setYakuhaiHan(i1, j1 + 1);
		i1 = pn * 2 + 49;
		j1 = board.getYakuhaiHan(i1);
		board.setYakuhaiHan(i1, j1 + 1);
		board.clearTileDoraCounts();
		int k1 = board.getDoraCount();
		for (int l1 = 0; l1 < k1; l1++) {
			int i2 = board.getDoraNext(board.getDoraAt(l1) & 0x3f);
			board.setTileDoraCount(i2, board.getTileDoraCount(i2) + 1);
		}

		clearExcluded(line);
		// candidates counts the hand tiles, while groupCounts covers slots 0..handCount, including
		// the discard.
		board.countTiles(line.handTiles, line.handCount, candidates);
		for (int j2 = 0; j2 < 4; j2++)
			groupCounts[j2] = 0;

		for (int k2 = 0; k2 <= line.handCount; k2++) {
			int l2 = (line.handTiles[k2] >> 4) & 3;
			groupCounts[l2]++;
		}

		// The hand passes when two of the three suit rows together hold at most 2 tiles, or when
		// it is concealed, or when it has enough han tiles. Han tiles count as codes with han and
		// three or more copies, plus one if the discard has han; one suffices before turn 5, two
		// after.
		boolean flag = false;
		if (groupCounts[0] + groupCounts[1] <= 2 || groupCounts[0] + groupCounts[2] <= 2
				|| groupCounts[1] + groupCounts[2] <= 2)
			flag = true;
		if (!flag && board.isConcealed(line))
			flag = true;
		if (!flag) {
			int matchCount = 0;
			boolean flag2 = false;
			for (int i3 = 0; i3 < 64; i3++)
				if (board.getYakuhaiHan(i3) != 0 && candidates[i3] >= 3)
					matchCount++;

			if (board.getYakuhaiHan(k) != 0)
				matchCount++;
			if (board.getTurnCount() < 5) {
				if (matchCount >= 1)
					flag2 = true;
			} else if (matchCount >= 2)
				flag2 = true;
			if (flag2)
				flag = true;
		}
		if (!flag)
			return 0;
		if (candidates[k] != 2)
			return 0;
		Board ln1 = new Board(line);
		currentLine = ln1;
		ln1.flags |= 1;
		ln1.flags &= 0xfffffd8b;
		if (board.isConcealed(ln1))
			ln1.flags |= 2;
		// Baseline is the hand as it stands (handCount tiles, discard left out), i.e. the score of
		// not calling.
		int j3 = evaluateWith(ln1, powers, level);
		// The pon opens the hand, so bit 2 is cleared before the meld is appended.
		ln1.flags &= 0xfffffffd;
		ln1.meldTypes[ln1.meldCount] = 1;
		ln1.meldTiles[ln1.meldCount][0] = k;
		ln1.meldTiles[ln1.meldCount][1] = k;
		ln1.meldTiles[ln1.meldCount][2] = k;
		ln1.meldCount++;
		int k3;
		// The first copy and the slot after it are zeroed, which assumes the two copies sit side
		// by side. Zero then marks emptied slots for the compaction below.
		for (k3 = 0; ln1.handTiles[k3] != k; k3++)
			;
		ln1.handTiles[k3] = 0;
		ln1.handTiles[k3 + 1] = 0;
		int l3 = 0;
		for (int i4 = 0; i4 < ln1.handCount; i4++)
			if (ln1.handTiles[i4] != 0)
				ln1.handTiles[l3++] = ln1.handTiles[i4];

		// Example: 13 tiles minus two copies leave 11 in slots 0..10. handCount becomes 10 and
		// slot 10 acts as the drawn tile, so the loop tries discarding each of the 11.
		ln1.handCount -= 3;
		ln1.drawnTile = ln1.handTiles[ln1.handCount];
		int j4 = 0;
		for (int k4 = 0; k4 < ln1.handCount + 1; k4++) {
			int l4 = ln1.handTiles[k4];
			if (excluded[l4] != 0)
				continue;
			ln1.handTiles[k4] = ln1.drawnTile;
			int i5 = evaluateWith(ln1, powers, level);
			ln1.handTiles[k4] = l4;
			if (i5 > j4)
				j4 = i5;
		}

		// On a tie the hand stays closed.
		return j4 <= j3 ? 0 : 1;
	}

	/**
	 * Scores the hand in ln1. If searchDepth finds a value k, it returns 20 * (k + 60), e.g. 40
	 * gives 2000. Otherwise it returns 0 at level 2 or below, else the best buildTree
	 * decomposition times (level - 1) / 10, with level capped at 15: 500 at level 15 gives 700.
	 */
	int evaluateLine(Board ln1, int tc[], int level) {
		int keyRows[] = new int[16];
		// scoreSequence reads these counts through the field while buildTree runs.
		patternCounts = tc;
		int k = searchDepth(ln1, tc, level);
		if (k != 0)
			return 20 * (k + 60);
		if (level <= 2)
			return 0;
		if (level > 15)
			level = 15;
		for (int i = 0; i < 16; i++)
			keyRows[i] = ln1.handTiles[i];

		int j = ln1.handCount;
		maxScore = 0;
		// buildTree needs sorted input; counts is rebuilt from the same tiles for neighbour
		// checks.
		board.sortTiles(keyRows, j);
		for (int i1 = 0; i1 < 64; i1++)
			counts[i1] = 0;

		for (int i1 = 0; i1 < j; i1++)
			counts[keyRows[i1]]++;

		buildTree(keyRows, j, 0);
		int i2 = maxScore * (level - 1);
		i2 /= 10;
		return i2;
	}

    /**
     * mask tableに読み込み
     */
	public boolean loadSecondaryTable(int resId) {
		// Same as loadMaskTable, but fills maskTableB.
		boolean flag = false;
		try {
			byte buf[] = ResourceReader.readRawResource(resId);
			maskTableB = new short[buf.length];
			for (int i = 0; i < buf.length; i++)
				maskTableB[i] = (short) (buf[i] & 0xff);
			flag = true;
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * Chooses among keeping the hand (0), pon (1), and chi with the discard k at the top (2),
	 * middle (3) or bottom (4). Each option is scored as its best discard after the call, behind
	 * the same gates as evaluateCandidate. The highest result wins, and ties go to the lower
	 * index.
	 */
	int evaluateAlternate(int index, int powers[], int level) {
		int results[] = new int[8];
		int candidates[] = new int[64];
		int groupCounts[] = new int[4];
		Board line = new Board(board.getBoard(index));
		line.drawnTile = board.getSutehai() & 0x3f;
		if ((line.flags & 0xa) != 0)
			return 0;
		board.stripAkaDora(line);
		int k = line.drawnTile;
		line.handTiles[line.handCount] = line.drawnTile;
		int pn = index - board.getKyoku() & 3;
		board.clearYakuhaiHan();
		board.setYakuhaiHan(57, 1);
		board.setYakuhaiHan(59, 1);
		board.setYakuhaiHan(61, 1);
		int i1 = board.getKaze() * 2 + 49;
		int j1 = board.getYakuhaiHan(i1);
		board.setYakuhaiHan(i1, j1 + 1);
		i1 = pn * 2 + 49;
		j1 = board.getYakuhaiHan(i1);
		board.setYakuhaiHan(i1, j1 + 1);
		board.clearTileDoraCounts();
		int k1 = board.getDoraCount();
		for (int l1 = 0; l1 < k1; l1++) {
			int i2 = board.getDoraNext(board.getDoraAt(l1) & 0x3f);
			board.setTileDoraCount(i2, board.getTileDoraCount(i2) + 1);
		}

		clearExcluded(line);
		board.countTiles(line.handTiles, line.handCount, candidates);
		for (int j2 = 0; j2 < 4; j2++)
			groupCounts[j2] = 0;

		for (int k2 = 0; k2 <= line.handCount; k2++) {
			int l2 = (line.handTiles[k2] >> 4) & 3;
			groupCounts[l2]++;
		}

		boolean flag = false;
		if (groupCounts[0] + groupCounts[1] <= 2
				|| groupCounts[0] + groupCounts[2] <= 2
				|| groupCounts[1] + groupCounts[2] <= 2)
			flag = true;
		if (!flag && board.isConcealed(line))
			flag = true;
		if (!flag) {
			int matchCount = 0;
			boolean flag2 = false;
			for (int i3 = 0; i3 < 64; i3++)
				if (board.getYakuhaiHan(i3) != 0 && candidates[i3] >= 3)
					matchCount++;

			if (board.getYakuhaiHan(k) != 0)
				matchCount++;
			if (board.getTurnCount() < 5) {
				if (matchCount >= 1)
					flag2 = true;
			} else if (matchCount >= 2)
				flag2 = true;
			if (flag2)
				flag = true;
		}
		if (!flag)
			return 0;
		Board ln1 = new Board(line);
		currentLine = ln1;
		ln1.flags |= 1;
		ln1.flags &= 0xfffffd8b;
		if (board.isConcealed(ln1))
			ln1.flags |= 2;
		results[0] = evaluateWith(ln1, powers, level);
		ln1.flags &= 0xfffffffd;
		results[4] = 0;
		results[3] = 0;
		results[2] = 0;
		results[1] = 0;

		// Pon needs exactly two copies, as in evaluateCandidate.
		if (candidates[k] == 2) {
			ln1 = new Board(line);
			ln1.flags |= 1;
			ln1.flags &= 0xfffffd8b;
			currentLine = ln1;
			ln1.meldTypes[ln1.meldCount] = 1;
			ln1.meldTiles[ln1.meldCount][0] = k;
			ln1.meldTiles[ln1.meldCount][1] = k;
			ln1.meldTiles[ln1.meldCount][2] = k;
			ln1.meldCount++;
			int j3;
			for (j3 = 0; ln1.handTiles[j3] != k; j3++)
				;
			ln1.handTiles[j3] = 0;
			ln1.handTiles[j3 + 1] = 0;
			int k3 = 0;
			for (int l3 = 0; l3 < ln1.handCount; l3++)
				if (ln1.handTiles[l3] != 0)
					ln1.handTiles[k3++] = ln1.handTiles[l3];

			ln1.handCount -= 3;
			ln1.drawnTile = ln1.handTiles[ln1.handCount];
			results[1] = 0;
			for (int i4 = 0; i4 < ln1.handCount + 1; i4++) {
				int j4 = ln1.handTiles[i4];
				if (excluded[j4] != 0)
					continue;
				ln1.handTiles[i4] = ln1.drawnTile;
				int l4 = evaluateWith(ln1, powers, level);
				ln1.handTiles[i4] = j4;
				if (l4 > results[1])
					results[1] = l4;
			}

		}
		// Chi with k-2 and k-1 removes the first copy of each. The discard sits outside the
		// compaction range, so the hand shrinks by three through handCount -= 3.
		if (k > 2 && candidates[k - 2] != 0 && candidates[k - 1] != 0) {
			ln1 = new Board(line);
			ln1.flags |= 1;
			ln1.flags &= 0xfffffd8b;
			currentLine = ln1;
			ln1.meldTypes[ln1.meldCount] = 1;
			ln1.meldTiles[ln1.meldCount][0] = k - 2;
			ln1.meldTiles[ln1.meldCount][1] = k - 1;
			ln1.meldTiles[ln1.meldCount][2] = k;
			ln1.meldCount++;
			int i4;
			for (i4 = 0; ln1.handTiles[i4] != k - 2; i4++)
				;
			ln1.handTiles[i4] = 0;
			for (i4 = 0; ln1.handTiles[i4] != k - 1; i4++)
				;
			ln1.handTiles[i4] = 0;
			int k4 = 0;
			for (int j5 = 0; j5 < ln1.handCount; j5++)
				if (ln1.handTiles[j5] != 0)
					ln1.handTiles[k4++] = ln1.handTiles[j5];

			ln1.handCount -= 3;
			ln1.drawnTile = ln1.handTiles[ln1.handCount];
			results[2] = 0;
			for (int k5 = 0; k5 < ln1.handCount + 1; k5++) {
				int l5 = ln1.handTiles[k5];
				if (excluded[l5] != 0)
					continue;
				ln1.handTiles[k5] = ln1.drawnTile;
				int i6 = evaluateWith(ln1, powers, level);
				ln1.handTiles[k5] = l5;
				if (i6 > results[2])
					results[2] = i6;
			}

		}
		// Chi k-1, k, k+1 puts the discard in the middle.
		if (candidates[k - 1] != 0 && candidates[k + 1] != 0) {
			ln1 = new Board(line);
			ln1.flags |= 1;
			ln1.flags &= 0xfffffd8b;
			currentLine = ln1;
			ln1.meldTypes[ln1.meldCount] = 1;
			ln1.meldTiles[ln1.meldCount][0] = k - 1;
			ln1.meldTiles[ln1.meldCount][1] = k;
			ln1.meldTiles[ln1.meldCount][2] = k + 1;
			ln1.meldCount++;
			int k5;
			for (k5 = 0; ln1.handTiles[k5] != k - 1; k5++)
				;
			ln1.handTiles[k5] = 0;
			for (k5 = 0; ln1.handTiles[k5] != k + 1; k5++)
				;
			ln1.handTiles[k5] = 0;
			int i6 = 0;
			for (int j6 = 0; j6 < ln1.handCount; j6++)
				if (ln1.handTiles[j6] != 0)
					ln1.handTiles[i6++] = ln1.handTiles[j6];

			ln1.handCount -= 3;
			ln1.drawnTile = ln1.handTiles[ln1.handCount];
			results[3] = 0;
			for (int k6 = 0; k6 < ln1.handCount + 1; k6++) {
				int l6 = ln1.handTiles[k6];
				if (excluded[l6] != 0)
					continue;
				ln1.handTiles[k6] = ln1.drawnTile;
				int i7 = evaluateWith(ln1, powers, level);
				ln1.handTiles[k6] = l6;
				if (i7 > results[3])
					results[3] = i7;
			}

		}
		// Chi k, k+1, k+2 gives up k+1 and k+2 from the hand.
		if (candidates[k + 1] != 0 && candidates[k + 2] != 0) {
			ln1 = new Board(line);
			ln1.flags |= 1;
			ln1.flags &= 0xfffffd8b;
			currentLine = ln1;
			ln1.meldTypes[ln1.meldCount] = 1;
			ln1.meldTiles[ln1.meldCount][0] = k;
			ln1.meldTiles[ln1.meldCount][1] = k + 1;
			ln1.meldTiles[ln1.meldCount][2] = k + 2;
			ln1.meldCount++;
			int l6;
			for (l6 = 0; ln1.handTiles[l6] != k + 1; l6++)
				;
			ln1.handTiles[l6] = 0;
			for (l6 = 0; ln1.handTiles[l6] != k + 2; l6++)
				;
			ln1.handTiles[l6] = 0;
			int j7 = 0;
			for (int k7 = 0; k7 < ln1.handCount; k7++)
				if (ln1.handTiles[k7] != 0)
					ln1.handTiles[j7++] = ln1.handTiles[k7];

			ln1.handCount -= 3;
			ln1.drawnTile = ln1.handTiles[ln1.handCount];
			results[4] = 0;
			for (int l7 = 0; l7 < ln1.handCount + 1; l7++) {
				int i8 = ln1.handTiles[l7];
				if (excluded[i8] != 0)
					continue;
				ln1.handTiles[l7] = ln1.drawnTile;
				int j8 = evaluateWith(ln1, powers, level);
				ln1.handTiles[l7] = i8;
				if (j8 > results[4])
					results[4] = j8;
			}

		}
		// The strict comparison keeps the lowest index among equal results, so not calling wins
		// ties.
		int l2 = 0;
		for (int k8 = 1; k8 <= 4; k8++)
			if (results[k8] > results[l2])
				l2 = k8;

		return l2;
	}

	/**
	 * Scores a copy of h, so whatever the evaluation writes (drawnTile, swapped slots) never
	 * reaches h. It restores currentLine afterwards so callers keep their own.
	 */
	int evaluateWith(Board h, int tc[], int level) {
		Board h1 = currentLine;
		currentLine = new Board(h);
		int i = evaluateLine(currentLine, tc, level);
		currentLine = h1;
		return i;
	}

	/**
	 * Counts unseen copies of tiles that complete h, using the same table filter as evaluateRate
	 * but with no value or probability. Two waits with 3 and 2 unseen give 5. It returns 0 when
	 * two or more groups fail the tables, and h.drawnTile is left at the last tile tested.
	 */
	int evaluateGroups(Board h, int powers[]) {
		int lineVal = 0;
		int groupCounts[] = new int[4];
		groupCounts[3] = 0;
		groupCounts[2] = 0;
		groupCounts[1] = 0;
		groupCounts[0] = 0;
		for (int i = 0; i < h.handCount; i++) {
			int j = h.handTiles[i];
			int k = j >> 4;
			groupCounts[k] += fivePowers[h.handTiles[i]];
		}

		int l = 0;
		if (isAllowed(groupCounts[0]) == 0)
			l = 1;
		else
			l = 0;
		if (isAllowed(groupCounts[1]) == 0)
			l++;
		if (isAllowed(groupCounts[2]) == 0)
			l++;
		if (isAllowedSecondary(groupCounts[3]) == 0)
			l++;
		if (l <= 1) {
			int gndCnt = 0;
			for (int k1 = 0; k1 < 64; k1++) {
				if (powers[k1] == 0)
					continue;
				int i3 = k1 >> 4;
				groupCounts[i3] += fivePowers[k1];
				boolean flag = false;
				if (allPresent(groupCounts) != 0)
					flag = true;
				groupCounts[i3] -= fivePowers[k1];
				if (flag) {
					h.drawnTile = k1;
					GameState bs = board.evaluateHand(h);
					if (bs != null && bs.basePoints != 0)
						gndCnt += powers[k1];
				}
			}

			lineVal = gndCnt;
		}
		return lineVal;
	}

	public void setFlags(int i) {
		flags = i;
	}

	/**
	 * Call decision for seat ss on the current discard: 1 takes a win, 2 a pon, i + 5 picks chi
	 * option i from computeChiOptions, and 0 passes.
	 */
	int checkMove(int ss) {
		int retVal = 0;
		int intTC[] = new int[64];
		int imove = board.getCpkFlag(ss);
		int yamaCount = board.getYamaCnt();
		int kanCount = board.getKanCnt();
		int sutehai = board.getSutehai();
		int fTmp = getFlags();
		// When a win is offered (cpk bit 1), only the win is weighed: 1 if flag 0x400 is clear and
		// the score reaches the limit, else 0.
		if ((imove & 1) != 0) {
			if ((fTmp & 0x400) == 0
					&& board.getAgariTensu(ss) >= board.getAgariLimit())
				retVal = 1;
			return retVal;
		}
		// Flag 2 turns off all other calls.
		if ((fTmp & 2) != 0)
			return retVal;
		board.countUnseen(ss, intTC);
		int iBest;
		// Cpk bit 8 lets chi be weighed through evaluateAlternate's five-way choice; otherwise
		// only pon is weighed.
		if ((imove & 8) != 0)
			iBest = evaluateAlternate(ss, intTC, 122
					- yamaCount - kanCount);
		else
			iBest = evaluateCandidate(ss, intTC, 122
					- yamaCount - kanCount);
		if (iBest == 0)
			return retVal;
		if (iBest == 1)
			return retVal = 2;
		board.computeChiOptions(ss);
		int x;
		int y;
		// The chosen chi shape fixes the two hand tiles needed, e.g. discard 0x13 with iBest 3
		// needs 0x12 and 0x14. The first offered option whose two tiles match, ignoring bits above
		// 0x3f, is returned; if none match, the seat passes.
		if (iBest == 2) {
			x = (sutehai & 0x3f) - 2;
			y = (sutehai & 0x3f) - 1;
		} else if (iBest == 3) {
			x = (sutehai & 0x3f) - 1;
			y = (sutehai & 0x3f) + 1;
		} else {
			x = (sutehai & 0x3f) + 1;
			y = (sutehai & 0x3f) + 2;
		}
		for (int i = 0; i < board.getChiCnt(); i++) {
			int k = board.getCpkSelect(i, 0);
			int l = board.getCpkSelect(i, 1);
			if ((k & 0x3f) == x && (l & 0x3f) == y)
				return i + 5;
		}

		return retVal;
	}

	/**
	 * Expected value of the next draws for a hand one tile from winning. Each unseen tile is tried
	 * as the draw in board.evaluateHand, and winners add basePoints times their copies. Example:
	 * 100 unseen, 8 winners worth 2000 each, level 6 gives a chance of 916, then 916 * 16000 / 8
	 * >> 12 = 447. h.drawnTile is left at the last tile tried.
	 */
	int scoreWeighted(Board h, int tc[], int level) {
		if (level < 1)
			level = 1;
		int gndCnt = 0;
		int totCnt = 0;
		int gndWcnt = 0;
		for (int i = 0; i < 64; i++) {
			if (tc[i] == 0)
				continue;
			totCnt += tc[i];
			h.drawnTile = i;
			GameState bs = board.evaluateHand(h);
			if (bs != null && bs.basePoints != 0) {
				gndWcnt += bs.basePoints * tc[i];
				gndCnt += tc[i];
			}
		}

		if (gndWcnt == 0)
			return 0;
		int j = successChance(totCnt, gndCnt, level / 2);
		j = (j * gndWcnt) / gndCnt;
		j >>= 12;
		return j;
	}

	/**
	 * Looks one swap deeper than scoreWeighted. Each unseen tile near the hand replaces each slot
	 * and is rated by evaluateRate at half level, and its best rate is weighted by its copies. The
	 * average over helpful tiles times successChance(near, helpful, level / 8), over 4096, is
	 * scaled to 66 percent. Below level 8 this is 0 unless every near tile helps.
	 */
	int searchDepth(Board h, int tc[], int level) {
		int retVal = 0;
		int xtr1[] = new int[65];
		int tiles = scoreWeighted(h, tc, level);
		if (tiles != 0) {
			retVal = tiles;
			return retVal;
		}
		if (level <= 1)
			return retVal;
		for (int i = 0; i < 65; i++)
			xtr1[i] = 0;

		// xtr1 is shifted by one, so tile t sits at t + 1. Codes below 48 mark themselves and two
		// ranks either side; other codes mark only themselves.
		for (int j = 0; j < h.handCount; j++) {
			int k = h.handTiles[j];
			xtr1[k + 1] = 1;
			if (k < 48) {
				xtr1[k - 1] = 1;
				xtr1[k + 0] = 1;
				xtr1[k + 2] = 1;
				xtr1[k + 3] = 1;
			}
		}

		int l = 0;
		int i1 = 0;
		int j1 = 0;
		for (int k1 = 0; k1 < 64; k1++) {
			if (tc[k1] == 0 || xtr1[k1 + 1] == 0)
				continue;
			l += tc[k1];
			// The candidate leaves the unseen pool while it is tried and is put back after.
			tc[k1]--;
			int max = 0;
			for (int l1 = 0; l1 < h.handCount; l1++) {
				int i2 = h.handTiles[l1];
				if (excluded[i2] != 0)
					continue;
				h.handTiles[l1] = k1;
				int k2 = evaluateRate(h, tc, level / 2);
				if (k2 > max)
					max = k2;
				h.handTiles[l1] = i2;
			}

			tc[k1]++;
			if (max != 0) {
				j1 += tc[k1] * max;
				i1 += tc[k1];
			}
		}

		if (j1 == 0)
			return 0;
		retVal = successChance(l, i1, level / 8);
		retVal = (retVal * j1) / i1;
		retVal >>= 12;
		retVal = (retVal * 66) / 100;
		return retVal;
	}

	/**
	 * Returns the best evaluateRate over single swaps of a near tile into a hand slot, at the full
	 * level and without weighting by copies. findBestMove compares it with twice the concealed
	 * rate.
	 */
	int searchDepthSimple(Board h, int tc[], int level) {
		int xtr1[] = new int[65];
		for (int i = 0; i < 65; i++)
			xtr1[i] = 0;

		for (int j = 0; j < h.handCount; j++) {
			int k = h.handTiles[j];
			xtr1[k + 1] = 1;
			if (k < 48) {
				xtr1[k - 1] = 1;
				xtr1[k + 0] = 1;
				xtr1[k + 2] = 1;
				xtr1[k + 3] = 1;
			}
		}

		int l = 0;
		for (int i1 = 0; i1 < 64; i1++) {
			if (tc[i1] == 0 || xtr1[i1 + 1] == 0)
				continue;
			tc[i1]--;
			for (int j1 = 0; j1 < h.handCount; j1++) {
				int k1 = h.handTiles[j1];
				if (excluded[k1] != 0)
					continue;
				h.handTiles[j1] = i1;
				int l1 = evaluateRate(h, tc, level);
				h.handTiles[j1] = k1;
				if (l1 > l)
					l = l1;
			}

			tc[i1]++;
		}

		return l;
	}

	/**
	 * Nonzero when encoding i is marked in maskTableA. The value is the bit itself (bit 3 returns
	 * 8), so callers test against 0. Flag 0x200 makes every encoding fail.
	 */
	int isAllowed(int i) {
		if ((flags & 0x200) != 0)
			return 0;
		return maskTableA[i >> 3] & (1 << (i & 7));
	}

	/**
	 * Same test against maskTableB, for the last row.
	 */
	int isAllowedSecondary(int i) {
		if ((flags & 0x200) != 0)
			return 0;
		return maskTableB[i >> 3] & (1 << (i & 7));
	}

	/**
	 * Works like scoreWeighted with a filter first. The hand's four group encodings may fail the
	 * tables at most once, and an unseen tile reaches board.evaluateHand only if adding it makes
	 * all four pass. Level is raised to at least 1, but level / 2 can still be 0 draws.
	 */
	int evaluateRate(Board h, int tc[], int level) {
		int result = 0;
		int groups[] = new int[4];
		if (level < 1)
			level = 1;
		groups[3] = 0;
		groups[2] = 0;
		groups[1] = 0;
		groups[0] = 0;
		for (int i = 0; i < h.handCount; i++) {
			int j = h.handTiles[i];
			int k = j >> 4;
			groups[k] += fivePowers[h.handTiles[i]];
		}

		int disallowed = 0;
		if (isAllowed(groups[0]) == 0)
			disallowed = 1;
		else
			disallowed = 0;
		if (isAllowed(groups[1]) == 0)
			disallowed++;
		if (isAllowed(groups[2]) == 0)
			disallowed++;
		if (isAllowedSecondary(groups[3]) == 0)
			disallowed++;
		if (disallowed <= 1) {
			int totCnt = 0;
			int gndCnt = 0;
			int gndWcnt = 0;
			for (int m = 0; m < 64; m++) {
				if (tc[m] == 0)
					continue;
				totCnt += tc[m];
				int l = m >> 4;
				// The tile joins its group's encoding only for the table test and is removed right
				// away.
				groups[l] += fivePowers[m];
				boolean flag = false;
				if (allPresent(groups) != 0)
					flag = true;
				groups[l] -= fivePowers[m];
				if (flag) {
					h.drawnTile = m;
					GameState bs = board.evaluateHand(h);
					if (bs != null && bs.basePoints != 0) {
						gndWcnt += bs.basePoints * tc[m];
						gndCnt += tc[m];
					}
				}
			}

			if (gndWcnt != 0) {
				int c = successChance(totCnt, gndCnt, level / 2);
				result = (c * gndWcnt) / gndCnt;
				result >>= 12;
			}
		}
		return result;
	}

	@Override
	public void run() {
		// Runs the request stored by setRequest; with no listener, the result is computed and
		// dropped.
		if (limited) {
			int eval = scoreBoardDepth(board, moveCount, limit);
            if (listener !=null) {
	            listener.onValuePair(eval,limit) ;
			}
		} else {
			int eval = scoreBoard(board, moveCount);
            if (listener !=null) {
	            listener.onValue(eval) ;
			}
		}
	}

	/**
	 * Sets what run evaluates: the call decision for seat limit when limited, else the turn
	 * decision; the result goes to listener.
	 */
	public void setRequest(MahjongTable board, int moveCount, boolean limited, int limit, Listener listener) {
		this.board = board;
		this.moveCount = moveCount;
		this.limited = limited;
		this.limit = limit;
		this.listener = listener;
	}

	/**
	 * Turn decision for the table's acting seat, encoded as described for computeScore; flags and
	 * both mask tables must be set first.
	 */
	public int scoreBoard(MahjongTable board, int moveCount) {
		this.board = board;
		return computeScore();
	}

	/**
	 * Call decision for seat turn, with the encoding from checkMove.
	 */
	public int scoreBoardDepth(MahjongTable board, int moveCount, int turn) {
		this.board = board;
		return checkMove(turn);
	}
}

/*
 * Drives a mahjong game on top of a MahjongTable, turning each handleAction call into the next
 * step of the hand and reporting it to an optional GameLogicListener. Seats queue a turn action
 * through queueAction or answer a call prompt through answerCall, and handleAction consumes these
 * per-seat values (te, isAction, playerModes) while the table is in mode 1. In mode 2,
 * dispatchPhase resolves the hand result into hands, roundDeltas and ribouDeltas. getHand,
 * getRoundDelta and getRemainingScore then expose those results, and endPhase moves the table on.
 * read and write store the table and the per-seat fields under matching keys.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.DataReader;
import jp.obverel.DataSerializable;
import jp.obverel.DataWriter;
import jp.obverel.RandomUtil;
import jp.obverel.SceneHolder;
import jp.fendatia.core.Board;
import jp.fendatia.core.GameState;
import jp.fendatia.core.Hand;
import jp.fendatia.core.MahjongTable;
import jp.fendatia.core.Yaku;

public class GameLogic implements DataSerializable
{
    private MahjongTable table = new MahjongTable();
    // 手牌の並べ替えに使う牌種ごとの順位
    private static final int tileRank[] =
    {
        0, 0, 0, 1, 2, 5, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
        7, 7, 7, 3, 3, 4, 4, 8, 8, 9, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7
    };
    private int playerBottom;
    private int riichiSeat;
    private GameState tempHand;
    /**
     * True only while initMultiRound handles its first seat, so prepareSeat records ribouDeltas
     * once.
     */
    private boolean firstDeal;
    private GameLogicListener listener = null;
    private int players[] = new int[4];
    /**
     * Per-seat phase used by handleAction. It is 1 after a draw or a meld, 3 while a call choice
     * is pending and 0 otherwise; queueAction requires 1.
     */
    private int playerModes[] = new int[4];
    private int characters[] = new int[4];
    private int mLevels[] = new int[4];
    private boolean actionFlags[] = new boolean[7];
    private boolean isAction[] = new boolean[4];
    // 鳴き選択のとき onReady を一度だけ通知するためのフラグ
    private boolean isFirstCpk[] = new boolean[4];
    /**
     * Queued action code per seat. handleAction reports codes below 256 as discards and codes 257
     * to 259 as melds, and bit 0x10 marks riichi.
     */
    private int te[] = new int[4];
    private GameState hands[] = new GameState[3];
    /**
     * Sum of getTensuDelta over the winners resolved this round; resetGame and initMultiRound zero
     * it.
     */
    private int roundDeltas[] = new int[4];
    private int ribouDeltas[] = new int[4];
    /**
     * Indexed by winner (up to three) and then by seat; only initMultiRound fills it.
     */
    private int scoreTable[][] = new int[3][4];
    private boolean locked;

    public GameLogic()
    {
        locked = false;
        characters[0] = 0;
        characters[1] = 1;
        characters[2] = 2;
        characters[3] = 3;
    }

    /**
     * Stable insertion sort, in place, of the first yakuCount entries by the tileRank of their id;
     * for ids 5 and 3 the ranks are 5 and 1, so id 3 moves first. An id outside tileRank throws
     * ArrayIndexOutOfBoundsException.
     */
    private GameState sortHand(GameState state)
    {
    	Yaku gamehandrec = null;
        for (int i = 1; i < state.yakuCount; i++)
        {
            gamehandrec = state.entries[i];
            int j = i;
            // The strict > keeps entries of equal rank in their original order.
            while (j > 0 && tileRank[state.entries[j - 1].id] > tileRank[gamehandrec.id])
            {
                state.entries[j] = state.entries[j - 1];
                j--;
            }
            state.entries[j] = gamehandrec;
        }

        return state;
    }

    /**
     * Sets bit 0x80000000 on seat i's board, sorts the entries and passes fu through roundUpTen
     * unless it is exactly 25, then calls applyKaten for seat i.
     */
    private GameState finalizeHand(GameState state, int i, int j)
    {
        Board dtse = table.getBoard(i);
        dtse.flags |= 0x80000000;
        state = sortHand(state);
        if (state.fu != 25)
        {
            state.fu = MahjongTable.roundUpTen(state.fu);
        }
        table.applyKaten(i);
        return state;
    }

    /**
     * When firstDeal is set, the riichi-stick deltas are captured before katen clears them.
     * initMultiRound clears the flag after the first seat.
     */
    private void prepareSeat(int i)
    {
        table.settleDraw(i);
        Board dtse = table.getBoard(i);
        dtse.flags |= 0x80000000;
        table.setBoard(i, dtse);
        if (firstDeal)
        {
            for (int k1 = 0; k1 < 4; k1++)
            {
                ribouDeltas[k1] = table.getRibouDelta(k1);
            }
        }
        table.applyKaten(i);
    }

    private void resetRound()
    {
        // Clears queued actions, action codes and phases for all four seats.
        for (int i = 0; i < 4; i++)
        {
            isAction[i] = false;
            te[i] = 0;
            playerModes[i] = 0;
        }
    }

    private void resetActionFlags()
    {
        for (int j = 0; j < 7; j++)
        {
            actionFlags[j] = false;
        }
    }

    /**
     * Single winner: the riichi-stick deltas are recorded before katen and the payments after, so
     * roundDeltas holds only this round's payment.
     */
    private void initSingleRound()
    {
        int l = table.getTeban();
        // The acting seat is taken as the sole tsumo winner, and its result always goes into
        // hands[0].
        GameState dthr = table.resolveTsumo(l);
        for (int i1 = 0; i1 < 4; i1++)
        {
            ribouDeltas[i1] = table.getRibouDelta(i1);
        }

        dthr = finalizeHand(dthr, l, -1);
        for (int j1 = 0; j1 < 4; j1++)
        {
            roundDeltas[j1] = table.getTensuDelta(j1);
        }
        hands[0] = dthr;
    }

    /**
     * Multiple winners: the riichi-stick deltas are taken once, at the first seat in order, and each
     * seat's payments add to roundDeltas. Callers must zero roundDeltas beforehand.
     */
    private void accumulateRound()
    {
        int l = table.getTeban();
        for (int i1 = 0; i1 < table.getAgariCount(); i1++)
        {
            int i = table.getRonPlayer(i1);
            // Each winner i is resolved against the acting seat l, and results fill hands in win
            // order, not by seat.
            GameState dthr = table.resolveRon(i, l);
            if (i1 == 0)
            {
                for (int k1 = 0; k1 < 4; k1++)
                {
                    ribouDeltas[k1] = table.getRibouDelta(k1);
                }
            }
            dthr = finalizeHand(dthr, i, l);
            hands[i1] = dthr;
            for (int j2 = 0; j2 < 4; j2++)
            {
                roundDeltas[j2] += table.getTensuDelta(j2);
            }
        }
    }

    private void initMultiRound()
    {
        firstDeal = true;
        for (int i1 = 0; i1 < 4; i1++)
        {
            roundDeltas[i1] = 0;
        }

        for (int j1 = 0; j1 < table.getAgariCount(); j1++)
        {
        	// Each seat in the win list gets a new synthetic result with fu 0, han 4 and one entry
        	// with id 38, and hands[j1] is built from it.
        	tempHand = new GameState();
            int i = table.getRonPlayer(j1);
            prepareSeat(i);
            // Cleared after the first prepareSeat so that later seats do not overwrite
            // ribouDeltas.
            firstDeal = false;
            tempHand.fu = 0;
            tempHand.han = 4;
            tempHand.yakumanCount = 0;
            tempHand.yakuCount = 1;
            tempHand.entries[0].id = 38;
            hands[j1] = new GameState(tempHand);
            for (int k1 = 0; k1 < 4; k1++)
            {
                // Adding the same delta twice leaves each cell at double it: a delta of 1000
                // stores 2000.
                scoreTable[j1][k1] = table.getTensuDelta(k1);
                scoreTable[j1][k1] += table.getTensuDelta(k1);
            }

            for (int l1 = 0; l1 < 4; l1++)
            {
                roundDeltas[l1] += table.getTensuDelta(l1);
            }
        }
    }

    private void finishRound()
    {
        // After settleTenpai, seats with a non-zero tenpai value have bit 0x80000000 cleared and
        // written back, and other seats keep the bit as it was; applyKaten(5) follows.
        table.settleTenpai();
        for (int i1 = 0; i1 < 4; i1++)
        {
            if (table.getTenpai(i1) != 0)
            {
                Board dtse = table.getBoard(i1);
                dtse.flags &= 0x7fffffff;
                table.setBoard(i1, dtse);
            }
        }

        table.applyKaten(5);
    }

    public int getCharacter(int i)
    {
        return characters[i];
    }
    
    public MahjongTable getTable(){
    	return table;
    }

    public void setCharacter(int i, int j)
    {
        characters[i] = j;
    }

    public void applyRule(Hand rule)
    {
        table.setRule(rule);
    }

    public void handleAction(SceneHolder sceneprovider)
    {
        int j2 = table.getTeban();
        int i3 = table.getMode();
        if (i3 == 1)
        {
            {
                // Each call handles one step for the current kyoku mode: 0 is the start, 1 and 2
                // draw for the acting seat, 3 is that seat's turn, and 4 to 6 are call prompts.
                switch (table.getKyokuMode())
                {
	                case 0: // '\0'
	                    if (listener != null)
	                    {
	                        listener.onStart();
	                    }
	                    break;
	
	                case 1: // '\001'
	                case 2: // '\002'
	                    table.drawTile();
	                    playerModes[j2] = 1;
	                    if (listener != null)
	                    {
	                        listener.onDraw();
	                    }
	                    break;
	
	                case 3: // '\003'
                    if (listener != null)
                    {
                        // onAction fires on every mode-3 call, even before any action is queued;
                        // the action is applied only after queueAction has set isAction.
                        listener.onAction(sceneprovider);
                    }
	                    if (isAction[j2])
	                    {
	                        // Bit 0x10 in a queued action declares riichi, and the acting seat is
	                        // recorded as the riichi seat.
	                        if ((te[j2] & 0x10) != 0)
	                        {
	                            riichiSeat = j2;
	                        }
	                        table.applyAction(te[j2]);
	                        isAction[j2] = false;
	                        // For example, te = 0x10 | 5 = 21 is below 256 with bit 0x10 set, so
	                        // it records riichiSeat, reports a riichi discard and fires onRiichi.
	                        // A code of exactly 256, or above 259, fires neither onDiscard nor
	                        // onMeld.
	                        if (listener != null && te[j2] < 256)
	                        {
	                            if ((te[j2] & 0x10) != 0)
	                            {
	                                listener.onDiscard(sceneprovider, j2, table.getSutehai(), true);
	                            } else
	                            {
	                                listener.onDiscard(sceneprovider, j2, table.getSutehai(), false);
	                            }
	                        }
	                        if (te[j2] >= 257 && te[j2] <= 259)
	                        {
	                            playerModes[j2] = 1;
	                            if (listener != null)
	                            {
	                                listener.onMeld();
	                            }
	                        }
	                        if ((te[j2] & 0x10) != 0 && listener != null)
	                        {
	                            listener.onRiichi();
	                        }
	                        // The kyoku mode is read again after applyAction. If a call window
	                        // opened (modes 4 to 6), seats with a cpk flag move to phase 3 and are
	                        // marked for one onReady, and all other seats drop to 0.
	                        switch (table.getKyokuMode())
	                        {
		                        case 4: // '\004'
		                        case 5: // '\005'
		                        case 6: // '\006'
		                            for (int i2 = 0; i2 < 4; i2++)
		                            {
		                                if (table.getCpkFlag(i2) == 0)
		                                {
		                                    playerModes[i2] = 0;
		                                } else
		                                {
		                                    playerModes[i2] = 3;
		                                    isFirstCpk[i2] = true;
		                                }
		                            }
	
		                            break;
	                        }
	                    }
	                    break;
	
	                case 4: // '\004'
	                case 5: // '\005'
	                case 6: // '\006'
	                    // Only the lowest-numbered seat still in phase 3 is prompted on each call;
	                    // isFirstCpk makes onReady fire once per window, while onSelect fires
	                    // every time.
	                    int l2 = 0;
	                    do
	                    {
	                        if (l2 >= 4)
	                        {
	                            break;
	                        }
	                        if (playerModes[l2] == 3)
	                        {
	                            if (listener != null)
	                            {
		                            if(isFirstCpk[l2]){
		                            	isFirstCpk[l2] = false;
		                            	listener.onReady(l2);
		                            }
	                                listener.onSelect(sceneprovider, l2);
	                            }
	                            break;
	                        }
	                        l2++;
	                    } while (true);
	                    // Resolution waits until getCpkCnt2 is zero, the same value in which
	                    // answerCall tests one bit per seat.
	                    if (table.getCpkCnt2() == 0)
	                    {
	                        table.checkCpk();
	                        boolean flag = false;
	                        // Both branches run execCpk2 and return the acting seat to phase 1.
	                        // Only when there is a win or getNakiPn is not -1 are the acting
	                        // seat's board flags adjusted and onMeld possibly fired.
	                        if (table.getAgariCount() > 0)
	                        {
	                            flag = true;
	                        } else
	                        if (table.getNakiPn() != -1)
	                        {
	                            flag = true;
	                        } else
	                        {
	                            table.execCpk2();
	                            playerModes[j2] = 1;
	                        }
	                        if (flag)
	                        {
	                            Board dtse1 = table.getBoard(j2);
	                            // On the acting seat's board, flag value 8 is replaced by 2 before
	                            // execCpk2 runs.
	                            if ((dtse1.flags & 8) != 0)
	                            {
	                                dtse1.flags &= 0xfffffff7;
	                                dtse1.flags |= 2;
	                                table.setBoard(j2, dtse1);
	                            }
	                            table.execCpk2();
	                            playerModes[j2] = 1;
	                            // onMeld is skipped when a win was found.
	                            if (listener != null && table.getAgariCount() == 0)
	                            {
	                                listener.onMeld();
	                            }
	                        }
	                    }
	                    break;
                }
            }
        } else if (i3 == 2)
        {
            if (listener != null)
            {
                listener.onScoringStart();
            }
            // dispatchPhase runs between onScoringStart and the result callback, so the listener
            // sees the deltas already computed. States 2 and 3 report onDrawSettled, and every
            // other state reports onWinScored.
            dispatchPhase();
            if (table.getState() == 3 || table.getState() == 2)
            {
                if (listener != null)
                {
                    listener.onDrawSettled();
                }
            } else
            if (listener != null)
            {
                listener.onWinScored();
            }
        } else
        if (i3 == 4 && listener != null)
        {
            listener.onHalt();
        }
    }

    @Override
    public void read(DataReader datareader)
    {
        // Reads the table first, then the per-seat fields, then playerBottom and the flags,
        // mirroring write. riichiSeat, the delta arrays, hands and scoreTable are not stored, so
        // they keep their current values after read.
        table.read(datareader);
        for (int i = 0; i < 4; i++)
        {
            players[i] = datareader.readIntKey("player[" + i);
            playerModes[i] = datareader.readIntKey("playerMode[" + i);
            te[i] = datareader.readIntKey("te[" + i);
            characters[i] = datareader.readIntKey("character[" + i);
            mLevels[i] = datareader.readIntKey("m_level[" + i);
            isAction[i] = datareader.readBoolean("isAction[" + i);
            isFirstCpk[i] = datareader.readBoolean("isFirstCpk[" + i);
        }

        playerBottom = datareader.readIntKey("playerBottom");
        for (int j = 0; j < 7; j++)
        {
            actionFlags[j] = datareader.readBoolean("isActionFlag[" + j);
        }

    }

    @Override
    public void write(DataWriter datawriter)
    {
        table.write(datawriter);
        for (int i = 0; i < 4; i++)
        {
            datawriter.writeIntKey("player[" + i, players[i]);
            datawriter.writeIntKey("playerMode[" + i, playerModes[i]);
            datawriter.writeIntKey("te[" + i, te[i]);
            datawriter.writeIntKey("character[" + i, characters[i]);
            datawriter.writeIntKey("m_level[" + i, mLevels[i]);
            datawriter.writeBoolKey("isAction[" + i, isAction[i]);
            datawriter.writeBoolKey("isFirstCpk[" + i, isFirstCpk[i]);
        }

        datawriter.writeIntKey("playerBottom", playerBottom);
        for (int j = 0; j < 7; j++)
        {
            datawriter.writeBoolKey("isActionFlag[" + j, actionFlags[j]);
        }

    }

    public void setListener(GameLogicListener gamelogiclistener)
    {
        listener = gamelogiclistener;
    }

    public void setLocked(boolean flag)
    {
        locked = flag;
    }

    public int getPlayerBottom()
    {
        return playerBottom;
    }

    public GameState getHand(int i)
    {
        return hands[i];
    }

    public void queueAction(int i, int j)
    {
        // The action is accepted only in kyoku mode 3, for the acting seat, while that seat is in
        // phase 1; otherwise the call is ignored. A later call made before handleAction consumes
        // the action replaces te.
        if (table.getKyokuMode() == 3 && i == table.getTeban() && playerModes[i] == 1)
        {
            isAction[i] = true;
            te[i] = j;
        }
    }

    public int getRiichiSeat()
    {
        return riichiSeat;
    }

    /**
     * Result is points − displayed hand score − riichi-stick delta, the score before the hand.
     */
    public int getRemainingScore(int i)
    {
        // With 30000 points, a round delta of 8000 and a stick delta of -1000, the result is 30000
        // - 8000 + 1000 = 23000.
        int k = table.getTensu(i);
        k -= getRoundDelta(i);
        k -= ribouDeltas[i];
        return k;
    }

    public void answerCall(int i, int j)
    {
        switch (table.getKyokuMode())
        {
            case 4: // '\004'
            case 5: // '\005'
            case 6: // '\006'
                // Seat i may answer only while bit 1 << i is set in getCpkCnt2 (seat 2 needs bit
                // value 4); the answer is then stored in the table and the seat returns to phase
                // 1.
                if ((table.getCpkCnt2() & 1 << i) != 0)
                {
                    table.setCpkTbl(i, j);
                    isAction[i] = false;
                    playerModes[i] = 1;
                }
                break;
        }
    }

    public void startGame()
    {
        table.resetState();
        table.initGame2(table.getRule());
        table.setDiceFixed(false);
        playerBottom = RandomUtil.randomRange(0, 4);
    }

    public int getRoundDelta(int i)
    {
        // In state 3 the table's own delta is returned; otherwise the result is the honba delta
        // plus the summed winner payments, for example 300 + 8000 = 8300.
        if (table.getState() == 3)
        {
            return table.getTensuDelta(i);
        } else
        {
            int j = table.getHonbaDelta(i);
            j += roundDeltas[i];
            return j;
        }
    }

    public void resetGame()
    {
        table.setDiceFixed(false);
        table.initRound();
        resetRound();
        resetActionFlags();
        for (int i = 0; i < 4; i++)
        {
            // Zeroing roundDeltas here is what accumulateRound relies on when state 1 is
            // dispatched.
            roundDeltas[i] = 0;
            ribouDeltas[i] = 0;
            for (int j = 0; j < 3; j++)
            {
                scoreTable[j][i] = 0;
            }

        }

    }

    public int getRibouDelta(int i)
    {
        return ribouDeltas[i];
    }

    public int getRankOf(int j)
    {
        // Counts seats with strictly more points, so 0 is top and tied seats share a rank. With
        // 30000, 25000, 25000 and 20000, both 25000 seats get 1 and the last seat gets 3.
        int k = 0;
        for (int i = 0; i < 4; i++)
        {
            if (table.getTensu(j) < table.getTensu(i))
            {
                k++;
            }
        }

        return k;
    }

    public void dispatchPhase()
    {
        // Does nothing unless the table is in mode 2. The table state picks the resolve path, and
        // state 3 settles only when getStateArg is 1. After that, setAgariYame runs whenever
        // isYameKanou holds.
        if (table.getMode() == 2)
        {

            for (int i = 0; i < 3; i++) {
			}

            switch (table.getState())
            {
            	default:
            		break;
            		
                case 0: // '\0'
                    initSingleRound();
                    break;

                case 1: // '\001'
                    accumulateRound();
                    break;

                case 2: // '\002'
                    initMultiRound();
                    break;

                case 3: // '\003'
                    if (table.getStateArg() == 1)
                    {
                        finishRound();
                    }
                    break;
            }
            if (table.isYameKanou())
            {
                table.setAgariYame();
            }
        }
    }

    public void endPhase()
    {
        if (table.getMode() == 2)
        {
            // Advances only in mode 2, the same mode dispatchPhase requires.
            table.nextKyoku();
        }
    }

}

/*
 * Picks discards and call answers for CPU seats, each seat steered by a random kind in cpuKinds
 * and by the rules' point preset. attach must run first, since it supplies rules and rolls the
 * kinds. read may then replace the kinds from a "cpu_kind" block that write stores in the same
 * order. chooseDiscard and chooseCall either answer with a fixed action or set the shared
 * evaluator's flags for the acting seat through lookupDiscardTable and let it score the board.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.DataReader;
import jp.obverel.DataSerializable;
import jp.obverel.DataWriter;
import jp.obverel.RandomUtil;
import jp.obverel.SceneHolder;
import jp.fendatia.core.Board;
import jp.fendatia.core.MahjongTable;
import jp.a.d.evaluation.BoardEvaluator;

public class CpuAiPlayer extends CpuPlayer implements DataSerializable {

	private GameRules rules;
	private BoardEvaluator evaluator = new BoardEvaluator();
	/**
	 * One kind per seat, indexed by seat number 0 to 3.
	 */
	private int[] cpuKinds = new int[4];

	public CpuAiPlayer(GameLogic gameLogic, GameContext gameContext) {
		super(gameLogic, gameContext);
	}

	/**
	 * Flags come from a table keyed by the seat's preset and kind and are always ORed with 14336.
	 * A preset above 5, or a kind without a case, leaves only those fixed bits.
	 */
	private void lookupDiscardTable(int seat) {
		int flags = 0;
		int preset;
		// The seat opposite the player uses the full preset, the others one level lower
		if (seat == (table.getPlayerBottom() + 2 & 3)) {
			preset = rules.getPointPreset();
		} else {
			preset = (rules.getPointPreset() - 1);
			if (preset < 0) {
				preset = 0;
			}
		}
		if (preset == 0) {
			switch (cpuKinds[seat]) {
			case 0:
				flags = 1;
				break;
			case 1:
				flags = 3;
				break;
			case 2:
				flags = 5;
				break;
			default:
				flags = 0;
				break;
			}

		} else if (preset == 1) {
			switch (cpuKinds[seat]) {
			case 0:
				flags = 43;
				break;
			case 1:
				flags = 139;
				break;
			case 2:
				flags = 45;
				break;
			}

		} else if (preset == 2) {
			switch (cpuKinds[seat]) {
			case 0:
				flags = 531;
				break;
			case 1:
				flags = 533;
				break;
			case 2:
				flags = 265;
				break;
			}

		} else if (preset == 3) {
			switch (cpuKinds[seat]) {
			case 0:
				flags = 290;
				break;
			case 1:
				flags = 386;
				break;
			case 2:
				flags = 292;
				break;
			}

		} else if (preset == 4) {
			switch (cpuKinds[seat]) {
			case 0:
				flags = 290;
				break;
			case 1:
				flags = 386;
				break;
			case 2:
				flags = 322;
				break;
			}

		} else if (preset == 5) {
			switch (cpuKinds[seat]) {
			case 0:
				flags = 2;
				break;
			case 1:
				flags = 64;
				break;
			case 2:
				flags = 8;
				break;
			}

		}
		// One evaluator serves every seat, so the flags are rebuilt on each call.
		evaluator.setFlags(flags | 14336);
	}

	@Override
	public void onTurnStart(int seat) {
	}

	@Override
	public void chooseDiscard(SceneHolder holder) {
		MahjongTable mahjong = table.getTable();
		int teban = mahjong.getTeban();
		Board board = mahjong.getBoard(teban);
		boolean preferred = game.getSettings().getAutoDiscard();
		int preset;
		if (teban == (table.getPlayerBottom() + 2 & 3)) {
			preset = rules.getPointPreset();
		} else {
			preset = (rules.getPointPreset() - 1);
			if (preset < 0) {
				preset = 0;
			}
		}
		int margin = table.getTable().getDrawsLeft() - table.getTable().getYamaCnt();
		// Presets 0 to 4 each pair a margin threshold with a roll limit out of randomRange(0,
		// 100). For example, preset 2 with margin 60 passes 60 >= 58 and then needs a roll below
		// 60. Preset 5 never forces the shortcut.
		switch (preset) {
		case 0:
			if (margin >= 46 && RandomUtil.randomRange(0, 100) < 60) {
				preferred = true;
			}
			break;
		case 1:
			if (margin >= 54 && RandomUtil.randomRange(0, 100) < 60) {
				preferred = true;
			}
			break;
		case 2:
			if (margin >= 58 && RandomUtil.randomRange(0, 100) < 60) {
				preferred = true;
			}
			break;
		case 3:
			if (margin >= 58 && RandomUtil.randomRange(0, 100) < 40) {
				preferred = true;
			}
			break;
		case 4:
			if (margin >= 62 && RandomUtil.randomRange(0, 100) < 50) {
				preferred = true;
			}
			break;
		}
		// This check runs before the nodo and tenpai tests, so with CPU calls on and a kan count
		// above zero, action 257 is queued whatever else holds.
		if (game.getSettings().getCpuCall() && table.getTable().getKanKaCnt() > 0) {
			table.queueAction(teban, 257);
			return;
		}
		// Bit 0 of the nodo flag, or a nonzero tenpai value, cancels the shortcut and sends the
		// choice to the evaluator.
		if ((mahjong.getNodoFlag() & 1) != 0) {
			preferred = false;
		} else if (mahjong.getTenpai(teban) != 0) {
			preferred = false;
		}
		// The shortcut needs a drawn tile and queues index board.handCount instead of a scored
		// choice.
		if (preferred && board.drawnTile > 0) {
			table.queueAction(teban, board.handCount);
			return;
		}
		lookupDiscardTable(table.getTable().getTeban());
		int discard = evaluator.scoreBoard(mahjong, 0);
		table.queueAction(teban, discard);
	}

	@Override
	public void chooseCall(SceneHolder holder, int seat) {
		MahjongTable mahjong = table.getTable();
		if (game.getSettings().getCpuCall()) {
			mahjong.computeChiOptions(seat);
			// Chi is checked before pon, so a seat with both answers 5, and a seat with neither
			// answers 4.
			if (mahjong.getChiCnt() > 0) {
				table.answerCall(seat, 5);
			} else {
				mahjong.computePonOptions(seat);
				if (mahjong.getPonCnt() > 0) {
					table.answerCall(seat, 2);
				} else {
					table.answerCall(seat, 4);
				}
			}
		} else if (game.getSettings().getAutoDiscard()) {
			table.answerCall(seat, 0);
		} else {
			lookupDiscardTable(seat);
			int discard = evaluator.scoreBoardDepth(mahjong, 0, seat);
			table.answerCall(seat, discard);
		}
	}

	@Override
	public void read(DataReader reader) {
		reader.beginBlock("cpu_kind");
		for (int i = 0; i < 4; i++) {
			cpuKinds[i] = reader.readInt();
		}
		reader.reset();
	}

	@Override
	public void write(DataWriter writer) {
		writer.beginBlock("cpu_kind");
		for (int i = 0; i < 4; i++) {
			writer.writeInt(cpuKinds[i]);
		}
		writer.finishBlock();
	}

	/**
	 * Rolls a new kind for every seat and overwrites any kinds read earlier, so read must follow
	 * attach to keep saved kinds.
	 */
	public void attach(GameRules rules) {
		this.rules = rules;
		for (int i = 0; i < 4; i++) {
			cpuKinds[i] = RandomUtil.randomRange(0, 3);
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	public boolean loadTables() {
		// && short-circuits, so the secondary table is not loaded when the mask table fails.
		return evaluator.loadMaskTable(R.raw.atbl1)
				&& evaluator.loadSecondaryTable(R.raw.atbl2);
	}

}

/*
 * Runs the end-of-game result screen as a state machine. onEnter prepares every sprite and
 * animation, then update, draw and the animation callbacks move the state through several stages:
 * the seat layout, each bonus tally, any rank reshuffle, the player's character close-up, the
 * winner banner, the point payout, the achievement windows, and a closing counter that hands off
 * to another scene. Most transitions come from listeners that are named by string and called
 * through onStart and onEnd while a node steps its animation, not from update directly. The
 * seat-indexed arrays scores, displayScores, scoreDeltas and displayDeltas are shared by the tally
 * logic and by draw, and rankOrder maps each seat to its rank 0 to 3, which picks its screen
 * slots. onEnter must run before the first setState, because the setup methods reattach and
 * restart animations that onEnter configures.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.peldanex.scene.AnimationListener;
import jp.peldanex.scene.DelayAnimation;
import jp.peldanex.scene.FloatAnimation;
import jp.peldanex.scene.GroupAnimation;
import jp.peldanex.scene.IntAnimation;
import jp.peldanex.scene.LineAnimation;
import jp.peldanex.scene.Node;
import jp.peldanex.scene.PointAnimation;
import jp.peldanex.scene.ShapeNode;
import jp.peldanex.scene.SpriteNode;
import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.Size;
import jp.obverel.TouchInput;

/**
 * 結果シーン.
 */
public class RoundResultScene extends Scene implements AnimationListener{
    /** 順位パネル内のラベル表示オフセット */
    private static final int IMG_ID_ROUND = 461;

    /** 開始状態 */
    private static final int ENTERING = 0;

    /** 変動値表示(1) */
    private static final int WAIT_ROUND1 = 1;

    /** 変動値表示(2) */
    private static final int WAIT_ROUND2 = 2;

    /** 変動値表示(3) */
    private static final int WAIT_ROUND4 = 3;

    /** 変動値表示(4) */
    private static final int WAIT_ROUND5 = 4;

    /** キャラアップ表示 */
    private static final int MY_CHARA_UP = 5;

    /** 優勝表示 */
    private static final int WINNER = 6;

    /** 獲得ポイント集計表示 */
    private static final int BONUS_CALC = 7;

    /** 実績表示 */
    private static final int JISSEKI = 8;

    /** 実績解放メッセージ表示 */
    private static final int JISSEKI_END = 9;

    /** 順位変動表示 */
    private static final int XBNS_RANK_WAIT = 10;

    /** タップ待ち */
    private static final int WAIT_TAP = 11;

    /** カウンタ表示 */
    private static final int INPUT_DIFF_SCORE = 12;

    /** 終了状態 */
    private static final int NEXT = 13;

    /** 現在の状態 */
    private int state;

    /** 次の状態 */
    private int nextState;

    /** 保存した状態 */
    private int savedState;

    /** スキップの有効・無効 */
    private static boolean debugEnabled;

    /** 親の家(インデックス) */
    private int playerSeat;

    /** フレームカウンタ */
    private int frameCounter;

    /**
     * Tally sub-step run by updateTallyPhase. 0 is idle, 1 counts the scores up from zero (set by
     * the TensuCount start), and 2 to 5 each apply one bonus delta (set by TensuCount2 from the
     * current WAIT_ROUND state).
     */
    private int phase;

    /**
     * Used only in phases 2 to 5. It is true while the delta figures count up, and false while the
     * pause and the transfer of the delta into the score run.
     */
    private boolean tallyMode;

    /** 実績の数 */
    private int achievedCount;

    /** 表示中の実績インデックス */
    private int achievedIndex;

    /** 持ち点表示フラグ */
    private boolean tensuVisible;

    /** 順位表示フラグ */
    private boolean rankVisible;

    /**
     * When true, draw shows the per-seat delta figures. TensuCount2 sets it, and updateTallyPhase
     * clears it once the delta has been folded into scores.
     */
    private boolean bonusVisible;

    /**
     * Set by setupCharaUp. draw then keeps the dark overlay and the close-up image for the rest of
     * the scene, and updateTallyResult checks it to avoid setting up a second close-up.
     */
    private boolean showExtra;

    /** 入力受付フラグ */
    private boolean tapEnabled;

    /** 功績表示中フラグ */
    private boolean jissekiVisible;

    /** 功績の文字列 */
    private String jissekiName;

    /** 実績リスト */
    private int[] achievedIds;

    /** ランク順リスト(0-3) */
    private int[] rankOrder;

    /**
     * Ranks recomputed by hasRankChanged from the updated scores. They are copied into rankOrder
     * only when the move animation ends, in applyRankChange.
     */
    private int[] newRankOrder;

    /** スコア(持ち点) */
    private int[] scores;

    /** スコア(表示用) */
    private int[] displayScores;

    /** スコア差分 */
    private int[] scoreDeltas;

    /** スコア差分(表示用) */
    private int[] displayDeltas;

    /** カウンタ */
    private ScrollController counter;

    /** キャラ付き背景 */
    private SpriteNode[] seatPanels;

    /** キャラ付き背景表示用アニメーション */
    private LineAnimation[] seatPanelFades;

    /** キャラ名 */
    private SpriteNode[] seatNameLabels;

    /** キャラ名表示用アニメーション */
    private LineAnimation[] seatNameFades;

    /** キャラ画像 */
    private SpriteNode[] seatPortraits;
    /**
     * Per-rank moves of the portraits toward the 470 to 473 points, grouped with the size and
     * alpha steps in portraitGroups.
     */
    private LineAnimation[] portraitFades;
    /**
     * Per-rank size animations that grow each portrait to the size of its image.
     */
    private PointAnimation[] portraitGlows;

    /**
     * Per-rank alpha steps that make a portrait visible one frame before its move and size
     * animations begin (delay 24 against 25).
     */
    private IntAnimation[] portraitGlowFades;

    /** キャラ画像用アニメーション */
    private GroupAnimation[] portraitGroups;

    /**
     * One sprite per index at the 474 to 477 points. Each starts at twice its image size and
     * invisible, then shrinks and fades in; the group for index 0 ends with RankFadeIn, which
     * starts the bonus chain.
     */
    private SpriteNode[] scoreBubbles;

    /**
     * Shrink, fade and group animations for scoreBubbles, configured in onEnter.
     */
    private PointAnimation[] scoreBubbleGlows;
    private IntAnimation[] scoreBubbleFades;
    private GroupAnimation[] scoreBubbleGroups;

    /** スコア画像ノード(結果表示用) */
    private ShapeNode[] tensuNumbers;
    private LineAnimation[] rankFades;
    /**
     * Delay attached to tensuNumbers[0] by setupRankLayout; its TensuCount start begins the score
     * count-up.
     */
    private DelayAnimation tensuTimer;
    /**
     * Delay attached to tensuNumbers[0] by setupTallyLabel; its TensuCount2 start begins the delta
     * tally of the current bonus step.
     */
    private DelayAnimation tensuTimer2;


    /**
     * Heading sprite for the current bonus step. setupTallyLabel picks its image by state, and it
     * runs bonusGroup.
     */
    private SpriteNode tallyLabel;
    /**
     * Four timed moves of tallyLabel. The last has the largest delay (70) and fires BonusCount,
     * which ends the step.
     */
    private LineAnimation[] bonusLabels;
    private IntAnimation bonusFade;
    private PointAnimation bonusGlow;
    private FloatAnimation bonusScale;
    /**
     * Holds the four moves plus the fade, size and scale animations, so tallyLabel runs all of
     * them as one animation.
     */
    private GroupAnimation bonusGroup;
    /**
     * Node that only carries rankChangeTimer; the timer's end fires RankChange after the rank
     * move.
     */
    private ShapeNode rankChangeDigits;
    private DelayAnimation rankChangeTimer;
    /**
     * Per-seat moves to the new rank slots, started in setupRankMove: name labels here, portraits
     * in rankIconGlows and score positions in rankIconFlashes.
     */
    private LineAnimation[] rankIconFades;
    private LineAnimation[] rankIconGlows;
    private LineAnimation[] rankIconFlashes;


    /** きゃらせんたーひょうじ */
    private LineAnimation charaFade;
    /**
     * Close-up image of the player's character, drawn with the dark overlay while showExtra is
     * true.
     */
    private SpriteNode charaImage;
    /**
     * Move of charaImage into place at point 494. Its end fires CharaUp, which resumes at
     * nextState.
     */
    private LineAnimation charaUpLabel;
    /**
     * Node whose alpha, raised by charaUpFlash, sets how dark draw makes the overlay.
     */
    private ShapeNode charaUpDigits;

    /** キャラ背景表示用アニメーション */
    private IntAnimation charaUpFlash;

    /**
     * Two sprites of the same image. Index 0 flies in once, and index 1 pulses over it repeatedly
     * while WINNER lasts.
     */
    private SpriteNode[] winnerBanners;
    /**
     * Move of banner 0 to point 496, part of winnerGroups[0].
     */
    private LineAnimation winnerBannerFade;
	private PointAnimation[] winnerBannerGlows;
	/**
	 * Three alpha steps. Index 0 fades banner 0 in, and indices 1 and 2 switch banner 1 on and
	 * then fade it out for each pulse.
	 */
	private IntAnimation[] winnerFlashes;
	/**
	 * Group 0 ends with Winner, which enables the tap. Group 1 ends with WinnerRepeatEffct, which
	 * restarts the pulse.
	 */
	private GroupAnimation[] winnerGroups;

	/**
	 * The two window layers drawn in JISSEKI and JISSEKI_END. setupJissekiWindow positions them
	 * and restarts their groups for each achievement.
	 */
	private SpriteNode[] winnerRepeatImages;
	private LineAnimation winnerRepeatFade;
	private FloatAnimation winnerRepeatScale;
	private IntAnimation[] winnerRepeatFlashes;
	private GroupAnimation[] winnerRepeatGroups;

	/**
	 * Sprite that runs hutaGroups[0] to enter, then hutaGroups[1] once HutaFadeIn calls
	 * setupHutaFade.
	 */
	private SpriteNode hutaImage;
	private LineAnimation[] hutaFades;

	/** 断片の透明度アニメーション */
	private IntAnimation hutaFlash;
	private FloatAnimation[] hutaScales;
	private PointAnimation[] hutaGlows;

	/** 断片エフェクトアニメーション */
	private GroupAnimation[] hutaGroups;
	/**
	 * Sprite whose jissekiFlash fade-in ends with JissekiNameWindow, after which draw writes
	 * jissekiName.
	 */
	private SpriteNode jissekiImage;

	/** 功績名のエフェクトアニメーション */
	private IntAnimation jissekiFlash;
	/**
	 * Two sprites of the same image. Index 0 moves into place with jissekiTaseiFade, and index 1
	 * grows and flashes with jissekiTaseiGroup, whose end enables the tap.
	 */
	private SpriteNode[] jissekiNameImages;
	private LineAnimation jissekiTaseiFade;
	private PointAnimation jissekiTaseiGlow;
	private IntAnimation[] jissekiTaseiFlashes;

	/** 断片エフェクトアニメーション */
	private GroupAnimation jissekiTaseiGroup;

	/**
	 * Shared dialog used for the unlock message. A result of 1 in updateJissekiNext moves on to
	 * the next achievement.
	 */
	private SeatScene messageBox;
	/**
	 * Source of points, characters, the player seat, the bonus values, the mode and the
	 * achievement flags.
	 */
	private GameState gameState;

    /**
     * Passed to awardRewards, and used to turn an achievement index into the id sent to
     * GooglePlayHelper.
     */
    private PlayStatistics statistics;

    /**
     * Holds the running point total that commitScore adds to and that updateTallyResult submits.
     * It also maps each achievement to a character index.
     */
    private MahjongPointData roundLogic;

    /**
     * View that animates the payout from the base total by the computed cost while the state is
     * BONUS_CALC.
     */
    private PointResultView resultTally;

	/**
	 * コンストラクタ.
	 * @param controller コントローラー
	 * @param holder     シーンホルダー
	 * @param context    コンテキスト
	 */
	public RoundResultScene(GameController controller, SceneHolder holder, GameContext context,
                            SeatScene messageBox, GameState gameState,
                            PlayStatistics statistics, MahjongPointData scoreBoard){
		// Allocates every node and animation once; onEnter configures them again each time the
		// scene is shown. Arrays of 4 hold one entry per seat or rank, arrays of 2 hold the two
		// layers of a two-part effect, and winnerFlashes holds 3 because the two banner groups
		// need three alpha steps between them.
		super(controller, holder, context);
		achievedIds = new int[15];
		rankOrder = new int[4];
		newRankOrder = new int[4];
		scores = new int[4];
		displayScores = new int[4];
		scoreDeltas = new int[4];
		displayDeltas = new int[4];
		counter = new ScrollController();


		/** 背景 */
		seatPanels = new SpriteNode[4];

		/** 背景アニメーション */
		seatPanelFades = new LineAnimation[4];

		/** 名前 */
		seatNameLabels = new SpriteNode[4];

		/** 名前アニメーション */
		seatNameFades = new LineAnimation[4];

		seatPortraits = new SpriteNode[4];

		portraitFades = new LineAnimation[4];
		portraitGlows = new PointAnimation[4];
		portraitGlowFades = new IntAnimation[4];

		portraitGroups = new GroupAnimation[4];

		scoreBubbles = new SpriteNode[4];

		scoreBubbleGlows = new PointAnimation[4];
		scoreBubbleFades = new IntAnimation[4];
		scoreBubbleGroups = new GroupAnimation[4];
		tensuNumbers = new ShapeNode[4];
		rankFades = new LineAnimation[4];
		tensuTimer = new DelayAnimation();
		tensuTimer2 = new DelayAnimation();
		tallyLabel = new SpriteNode();
		bonusLabels = new LineAnimation[4];
		bonusFade = new IntAnimation();
		bonusGlow = new PointAnimation();
		bonusScale = new FloatAnimation();
		bonusGroup = new GroupAnimation();
		rankChangeDigits = new ShapeNode();
		rankChangeTimer = new DelayAnimation();

		rankIconFades = new LineAnimation[4];
		rankIconGlows = new LineAnimation[4];
		rankIconFlashes = new LineAnimation[4];
		charaFade = new LineAnimation();
		charaImage = new SpriteNode();
		charaUpLabel = new LineAnimation();
		charaUpDigits = new ShapeNode();
		charaUpFlash = new IntAnimation();
		winnerBanners = new SpriteNode[2];
		winnerBannerFade = new LineAnimation();

		winnerBannerGlows = new PointAnimation[2];

		winnerFlashes = new IntAnimation[3];
		winnerGroups = new GroupAnimation[2];
		winnerRepeatImages = new SpriteNode[2];
		winnerRepeatFade = new LineAnimation();
		winnerRepeatScale = new FloatAnimation();
		winnerRepeatFlashes = new IntAnimation[2];
		winnerRepeatGroups = new GroupAnimation[2];
		hutaImage = new SpriteNode();
		hutaFades = new LineAnimation[2];
		hutaFlash = new IntAnimation();
		hutaScales = new FloatAnimation[2];
		hutaGlows = new PointAnimation[2];
		hutaGroups = new GroupAnimation[2];
		jissekiImage = new SpriteNode();
		jissekiFlash = new IntAnimation();
		jissekiNameImages = new SpriteNode[2];
		jissekiTaseiFade = new LineAnimation();
		jissekiTaseiGlow = new PointAnimation();
		jissekiTaseiFlashes = new IntAnimation[2];
		jissekiTaseiGroup = new GroupAnimation();
		this.messageBox = messageBox;
		this.gameState = gameState;
		this.statistics = statistics;
		this.roundLogic = scoreBoard;
		resultTally = new PointResultView(context);
		// Each slot is filled here before any use, because the setup, update and draw methods
		// index these arrays directly.
		for(int i = 0; i < 4; i = i + 1){
			seatPanels[i] = new SpriteNode();
			seatPanelFades[i] = new LineAnimation();
			seatNameLabels[i] = new SpriteNode();
			seatNameFades[i] = new LineAnimation();
			seatPortraits[i] = new SpriteNode();
			portraitFades[i] = new LineAnimation();
			portraitGlows[i] = new PointAnimation();
			portraitGlowFades[i] = new IntAnimation();
			portraitGroups[i] = new GroupAnimation();
			scoreBubbles[i] = new SpriteNode();
			scoreBubbleGlows[i] = new PointAnimation();
			scoreBubbleFades[i] = new IntAnimation();
			scoreBubbleGroups[i] = new GroupAnimation();
			tensuNumbers[i] = new ShapeNode();
			rankFades[i] = new LineAnimation();
			bonusLabels[i] = new LineAnimation();
			rankIconFades[i] = new LineAnimation();
			rankIconGlows[i] = new LineAnimation();
			rankIconFlashes[i] = new LineAnimation();
		}
		for(int i = 0; i < 2; i = i + 1){
			winnerBanners[i] = new SpriteNode();
			winnerBannerGlows[i] = new PointAnimation();
			winnerGroups[i] = new GroupAnimation();
			winnerRepeatImages[i] = new SpriteNode();
			winnerRepeatFlashes[i] = new IntAnimation();
			winnerRepeatGroups[i] = new GroupAnimation();
			hutaFades[i] = new LineAnimation();
			hutaScales[i] = new FloatAnimation();
			hutaGlows[i] = new PointAnimation();
			hutaGroups[i] = new GroupAnimation();
			jissekiNameImages[i] = new SpriteNode();
			jissekiTaseiFlashes[i] = new IntAnimation();
		}
		for(int i = 0; i < 3; i = i + 1){
			winnerFlashes[i] = new IntAnimation();
		}
	}

	/**
	 * debugEnabled状態によりスキップする.
	 */
	private void checkDebugSkip(){
		// debugEnabled is a static flag set through setDebugEnabled. When it is set, this jumps
		// straight to the closing counter. onEnter clears it, so it only takes effect if set after
		// the scene has been entered.
		if(debugEnabled == true){
			setState(INPUT_DIFF_SCORE);
		}
	}

    /**
     * Starts the closing counter in reverse. finishTally then steps it each frame until it reports
     * STATE_DONE.
     */
    private void stepCounter() {
        counter.startReverse();
    }

	/**
	 * カウンタ表示時更新処理.
	 */
	private void finishTally(){
		// Advances the counter once per frame. When it is done, target scene 2 is chosen (7 in
		// mode 1) and written to the round status with kind 1, and then the manager is switched to
		// scene 0.
		counter.step();
        if(counter.getState() == ScrollController.STATE_DONE){
            // カウンタ終了時
            int destmode = 2;
            if(gameState.getMode() == 1){
                destmode = 7;
            }
            RoundStatus status = getContext().getRoundStatus();
            status.setKind(1);
            status.setNextScene(destmode);
            getManager().setScene(0);
        }
	}

    /**
     * Adds getKaesiTen()/100 to the running total first, so base already includes it; for example,
     * 30000 adds 300 before base is read. The payout is then computed from the player's current
     * score, and base and cost go to resultTally before cost is also added. The total is therefore
     * final at once, while the tally is still animating.
     */
    private void commitScore() {
        int retry = gameState.getKaesiTen() / 100;
        this.roundLogic.addPoints(retry);

        int base = this.roundLogic.getPoints();
        int cost = this.roundLogic.calcPayout(scores[this.playerSeat],
                gameState.getRules().getPointPreset(),
                gameState.getKaesiTen(),
                gameState.getMode());
        this.resultTally.begin(base, cost);
        this.roundLogic.addPoints(cost);
    }

	/**
	 * 状態ステップ処理.
	 * @param step ステップ
	 */
	private void setState(int step){
		// Stores the new state and runs its one-off setup; the per-frame work is in update.
		// JISSEKI_END falls to default and only stores the value, because showUnlockMessage
		// prepares the dialog first. A setup may call setState again, so one call can move state
		// more than one step, as NEXT does when it moves to INPUT_DIFF_SCORE.
		state = step;
		switch(state){
		case ENTERING:
			setupRankLayout();
			break;
		case WAIT_ROUND1:
		case WAIT_ROUND2:
		case WAIT_ROUND4:
		case WAIT_ROUND5:
			setupTallyLabel();
			break;
		case MY_CHARA_UP:
			setupCharaUp();
			break;
		case XBNS_RANK_WAIT:
			setupRankMove();
			break;
		case WINNER:
			setupWinnerBanner();
			break;
		case BONUS_CALC:
            // The payout points are added once, here, on entry to BONUS_CALC.
            onCommitScore();
			break;
		case JISSEKI:
			setupJissekiWindow();
			break;
		case WAIT_TAP:
			idleState();
			break;
		case INPUT_DIFF_SCORE:
			stepCounter();
			break;
		case NEXT:
			finishRound();
			break;
		default:
			break;
		}
	}


	/**
	 * debugEnabled状態setter.
	 * @param test debugEnabled状態
	 */
	public static void setDebugEnabled(boolean test){
		// The flag is static, so its value is shared by every instance. onEnter resets it to
		// false.
		debugEnabled = test;
	}

	/**
	 * The rank counts the seats with a strictly higher score plus the seats with an equal score
	 * and a lower index. Ties therefore go to the lower seat, and the four results are always 0 to
	 * 3 with no repeats. For example, scores 300, 500, 500, 100 give seat 1 rank 0, seat 2 rank 1
	 * (seat 1 ties and comes first), seat 0 rank 2 and seat 3 rank 3.
	 */
	private int computeRank(int seat) {
        int rank = 0;
        int myScore = scores[seat];
        int j = 0;
        for(j = 0; j < 4; j = j + 1){
            if(myScore < scores[j]){
                rank = rank + 1;
            }
            else if(myScore == scores[j]){
                if(seat > j){
                    rank = rank + 1;
                }
            }
        }
        return rank;
    }

	/**
	 * A tap (pointer state 3) fast-forwards the bonus step by repeating the same per-frame
	 * stepping until a listener changes state. The delta tally and BonusCount still happen in
	 * their usual order, only within one frame. The loop ends only when bonusGroup on tallyLabel
	 * reaches its BonusCount end and that handler moves the state. Without a tap, one step runs
	 * per frame.
	 */
	private void updateTallyStep(SceneHolder holder){

		int s = state;
		boolean taped = holder.getState().getPointerState(0) == 3;
		if(taped == true){
			do{
				tallyLabel.stepAnimation();
                tensuNumbers[0].stepAnimation();
				updateTallyPhase();
			}while(s == state);
		}
		else{
			tallyLabel.stepAnimation();
            tensuNumbers[0].stepAnimation();
			updateTallyPhase();
		}
	}

	private void drawMessage(Renderer2D g2d){
	    messageBox.draw(g2d);
	}

    /**
     * Lays out the opening screen for ENTERING. Panels start off the left edge and slide in with
     * the moves set in onEnter. Name labels and portraits are placed by rank through rankOrder,
     * and score bubbles by index.
     */
    private void setupRankLayout() {
        PositionTable res = getContext().getResources();
        ImageBank atlas = getContext().getTileAtlas();
        // Negative panel width, so a panel starts just outside the left edge of the screen.
        int dx = -atlas.getImage(80).getWidth();

        // ランク順に従い、家の背景の初期設定
        int[] pos1 = new int[4];
        pos1[0] = 457;
        pos1[1] = 458;
        pos1[2] = 459;
        pos1[3] = 460;
        Point2 pt;
        int idx = 0;
        for(idx = 0; idx < 4; idx = idx + 1){
            pt = res.getPoint(pos1[idx]);
            // Only x is replaced; y stays that of the panel's own row, so each panel slides in
            // horizontally to the point its move targets.
            pt.x = dx;
            seatPanels[idx].setPosition(pt.x, pt.y);
            seatPanels[idx].setAnimation(seatPanelFades[idx]);
        }
        rankVisible = false;

        // ランク順で家名の初期設定
        int[] pos2 = new int[4];
        pos2[0] = 462;
        pos2[1] = 463;
        pos2[2] = 464;
        pos2[3] = 465;
        for(idx = 0; idx < 4; idx = idx + 1){
            int count = gameState.getCharacterAt(idx);
            // Characters 7 and above get their name label at half size. Their rank's move is
            // restarted with a target raised by half the new height, and the 20-frame duration is
            // kept.
            if(count >= 7){
                Size size1 = seatNameLabels[idx].getDisplaySize();
                seatNameLabels[idx].setDisplaySize(
                    (int)(size1.width * 0.5),
                    (int)(size1.height * 0.5));
                Size size2 = seatNameLabels[idx].getDisplaySize();
                pt = res.getPoint(pos2[rankOrder[idx]]);
                int finishy = pt.y - size2.height / 2;
                seatNameFades[rankOrder[idx]].start(20, pt.x, finishy);
            }

            // Every label starts half its own height below its rank point, so the move toward its
            // target is upward.
            int dispy = seatNameLabels[idx].getDisplaySize().height / 2;
            pt = res.getPoint(pos2[rankOrder[idx]]);
            pt.y = pt.y + dispy;
            seatNameLabels[idx].setPosition(pt.x, pt.y);
            // Moves are looked up by rank, not seat, because onEnter started seatNameFades[i]
            // toward rank slot i.
            seatNameLabels[idx].setAnimation(seatNameFades[rankOrder[idx]]);
        }

        // ランク順でキャラの初期設定
        int[] pos3 = new int[4];
        pos3[0] = 466;
        pos3[1] = 467;
        pos3[2] = 468;
        pos3[3] = 469;
        for(idx = 0; idx < 4; idx = idx + 1){
            // Each portrait starts at the 466 to 469 point for its rank, squeezed to 12% of the
            // height of image 78 and at alpha 0. Its rank's portraitGroups entry then reveals it,
            // grows it and moves it.
            pt = res.getPoint(pos3[rankOrder[idx]]);
            seatPortraits[idx].setPosition(pt.x, pt.y);
            seatPortraits[idx].setAnimation(portraitGroups[rankOrder[idx]]);
            seatPortraits[idx].setDisplaySize(atlas.getImage(78).getWidth(), (int)(atlas.getImage(78).getHeight() * 0.12f));
            seatPortraits[idx].setAlpha(0);
        }

        // ランク順でベース持ち点の初期設定
        int[] pos4 = new int[4];
        pos4[0] = 474;
        pos4[1] = 475;
        pos4[2] = 476;
        pos4[3] = 477;
        int[] pos5 = new int[4];
        pos5[0] = 105;
        pos5[1] = 106;
        pos5[2] = 107;
        pos5[3] = 108;

        int img = 105;
        // Bubbles are placed by index, not rank, at double their image size and invisible;
        // scoreBubbleGroups then shrinks them and fades them in.
        for(idx = 0; idx < 4; idx = idx + 1){
            img = pos5[idx];
            pt = res.getPoint(pos4[idx]);
            scoreBubbles[idx].setPosition(pt.x, pt.y);
            scoreBubbles[idx].setAlpha(0);
            scoreBubbles[idx].setDisplaySize(
                atlas.getImage(img).getWidth() * 2, atlas.getImage(img).getHeight() * 2);
            scoreBubbles[idx].setAnimation(scoreBubbleGroups[idx]);
        }


        tensuVisible = false;
        frameCounter = 0;
        // Attaching tensuTimer arms the TensuCount start that begins the score count-up. showExtra
        // is cleared so the first close-up can still happen.
        tensuNumbers[0].setAnimation(tensuTimer);
        showExtra = false;
    }

	/**
	 * Character 5 gets a two-line message that mentions free mode; every other character gets a
	 * one-line message. In both cases the dialog is set up before the state changes, and
	 * JISSEKI_END then feeds it input until it returns 1.
	 */
	private void showUnlockMessage(int chara){
		// 画面にメッセージを表示
		if(chara != 5){
			String head = "「" + StringTable.getLabel(chara);
			head = head + "」" + "が使用可能になりました";
			String [] message = {head};
			messageBox.setup(0, message, 1);
		}
		else{
			String head = "「" + StringTable.getLabel(chara);
			String tail = "」" + "がフリーモードで";
			String end = "使用可能になりました";
			String [] message = {head + tail, end};
			messageBox.setup(0, message, 2);
		}
		setState(JISSEKI_END);
	}

	/**
	 * Used in WAIT_TAP, when the player did not finish first. A tap (pointer state 3) moves on to
	 * the payout right away; unlike WINNER, no animation has to end first.
	 */
	private void checkWinnerAdvance(SceneHolder holder){
        int pressed = holder.getState().getPointerState(0);
        if(pressed == 3){
            setState(BONUS_CALC);
        }
        else{
            return;
        }
	}

	/**
	 * The banner animations keep stepping while waiting. Taps are ignored until the Winner end
	 * sets tapEnabled, once the fly-in is over.
	 */
	private void updateWinnerBanner(SceneHolder holder){
        TouchInput touch = holder.getState();
        winnerBanners[0].stepAnimation();
        winnerBanners[1].stepAnimation();
        if(tapEnabled == true){
            int pointer = touch.getPointerState(0);
            if(pointer == 3){
                setState(BONUS_CALC);
            }
        }
	}

    /**
     * When the payout view finishes, the total is submitted and the achievements are gathered. If
     * there are any, the close-up is shown first unless showExtra says it has already been shown
     * (as after a win), with JISSEKI stored in nextState so CharaUp resumes there. With no
     * achievements the scene goes straight to NEXT.
     */
    private void updateTallyResult(SceneHolder holder) {
        this.resultTally.onTimeline(holder);
		if(this.resultTally.isFinished() == true){
            GooglePlayHelper.getInstance().submitScore(this.roundLogic.getPoints());
			boolean gotBonus = collectWinners();

			if(gotBonus == true){
                if(showExtra == true){
                    setState(JISSEKI);
                }
                else{
                    nextState = JISSEKI;
                    setState(MY_CHARA_UP);
                }
			}
			else{
				// ボーナス無し
				setState(NEXT);
			}
		}
    }

    /**
     * Steps every entrance animation during ENTERING. tensuNumbers[0] carries tensuTimer, and
     * updateTallyPhase runs the count-up once TensuCount sets phase 1.
     */
    private void updateSeatAnims() {
        int i = 0;
        for(i = 0; i < 4; i = i + 1){
            seatPanels[i].stepAnimation();
        }
        for(i = 0; i < 4; i = i + 1){
            seatNameLabels[i].stepAnimation();
        }
        for(i = 0; i < 4; i = i + 1){
            seatPortraits[i].stepAnimation();
        }
        for(i = 0; i < 4; i = i + 1){
            scoreBubbles[i].stepAnimation();
        }
        tensuNumbers[0].stepAnimation();
        updateTallyPhase();
    }

    /**
     * Taps count only after JissekiTasseiMojiFadeIn sets tapEnabled. If the achievement is tied to
     * a character (getCharaIndex of 0 or more), the unlock message opens and JISSEKI_END advances
     * the index later. Otherwise the index advances here.
     */
    private void updateJissekiSelect(SceneHolder holder) {
        TouchInput touch = holder.getState();
        winnerRepeatImages[0].stepAnimation();
        winnerRepeatImages[1].stepAnimation();
        hutaImage.stepAnimation();
        jissekiImage.stepAnimation();
        jissekiNameImages[0].stepAnimation();
        jissekiNameImages[1].stepAnimation();

        if(tapEnabled == true){
            int pointer = touch.getPointerState(0);

            if(pointer == 3){
                // 実績が取得できるなら
                int chara = roundLogic.getCharaIndex(achievedIds[achievedIndex]);
                if(chara >= 0){
                    showUnlockMessage(chara);
                }
                else{
                    achievedIndex = achievedIndex + 1;
                    // After the last achievement the scene ends. Otherwise the window is set up
                    // again for the next entry, and tapEnabled is cleared there so the
                    // next tap waits for the new animation.
                    if(achievedIndex >= achievedCount){
                        setState(NEXT);
                    }
                    else{
                        setupJissekiWindow();
                    }
                }
            }
        }

    }

    /**
     * Called once per frame, from updateSeatAnims or updateTallyStep, so each frame adds one step
     * to frameCounter. Phase 0 does nothing. This is the only place where scores picks up the
     * bonus deltas.
     */
    private void updateTallyPhase() {
        int j = 0;
        switch(phase){
        case 1:
            // 持ち点集計時
            frameCounter = frameCounter + 1;
            for(j = 0; j < 4; j = j + 1){
                // Multiplying before dividing keeps integer precision. For example, a score of
                // 25000 at frame 3 gives 75000/10 = 7500.
                displayScores[j] = scores[j] * frameCounter / 10;
            }
            if(frameCounter >= 10){
                // At frame 10 the shown value equals the score exactly, since scores*10/10 equals
                // scores.
                phase = 0;
            }
            break;
        case 2:
        case 3:
        case 4:
        case 5:
            // 差分加算時
            if(tallyMode == true){
                // 差分を表示
                frameCounter = frameCounter + 1;
                for(j = 0; j < 4; j = j + 1){
                    // Counts the delta up over 8 frames; a delta of 15 shows 1, 3, 5, 7, 9, 11,
                    // 13, 15. frameCounter is then reset for the pause and the transfer.
                    displayDeltas[j] = scoreDeltas[j] * frameCounter / 8;
                }
                if(frameCounter >= 8){
                    tallyMode = false;
                    frameCounter = 0;
                }
            }
            else{
                // 差分を減らして持ち点に
                frameCounter = frameCounter + 1;
                // frameCounter restarts at 0 here, so frames 1 to 18 are a pause with the full
                // delta on screen.
                if(frameCounter > 18){
                    int delta = frameCounter - 18;
                    for(int k = 0; k < 4; k = k + 1){
                        // Both lines use the same quotient, so the shown score plus the shown
                        // delta stays at score plus delta. For example, delta 15 at step 4 shows
                        // 15 - 7 = 8 beside score + 7.
                        displayDeltas[k] = scoreDeltas[k] - (scoreDeltas[k] * (delta) / 8);
                        displayScores[k] = scores[k] + (scoreDeltas[k] * (delta) / 8);
                    }
                    if(delta >= 8){
                        phase = 0;
                        bonusVisible = false;
                        for(j = 0; j < 4; j = j + 1){
                            // scores changes only here, after the transfer. hasRankChanged and
                            // commitScore read these updated values.
                            scores[j] = scores[j] + scoreDeltas[j];
                        }
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Keeps the window animating behind the dialog and passes input to it. A result of 1 moves to
     * the next achievement, or to NEXT after the last; setState(JISSEKI) rebuilds the window for
     * the new index.
     */
    private void updateJissekiNext(SceneHolder holder) {
        winnerRepeatImages[0].stepAnimation();
        winnerRepeatImages[1].stepAnimation();
        hutaImage.stepAnimation();
        jissekiImage.stepAnimation();
        jissekiNameImages[0].stepAnimation();
        jissekiNameImages[1].stepAnimation();
        messageBox.handleEvent(holder);
        if(messageBox.getResult() == 1){
            achievedIndex = achievedIndex + 1;
            if(achievedIndex >= achievedCount){
                setState(NEXT);
            }
            else{
                setState(JISSEKI);
            }
        }
    }

    /**
     * Finds the next bonus step that has any nonzero value, starting after the current state. Each
     * case loads its values into scoreDeltas and, if all of them are zero, falls through to the
     * next case. Once every step is done, first place for the player leads to the close-up and
     * then WINNER; any other result leads to WAIT_TAP.
     */
    private void advanceRankState() {
        int j = 0;


        // Deltas are cleared first, because the top-place step writes only one seat. The other
        // seats then stay at zero, and draw skips them.
        for(j = 0; j < 4; j = j + 1){
            scoreDeltas[j] = 0;
            displayDeltas[j] = 0;
        }
        boolean checkend = true;
        switch(state){
        // ENTERING is reached from RankFadeIn. Later states are reached from BonusCount, or from
        // applyRankChange after a rank move with state restored to savedState.
        case ENTERING:
            checkend = true;
            for(j = 0; j < 4; j = j + 1){
                scoreDeltas[j] = gameState.getRankBonus2At(j);
                if(scoreDeltas[j] != 0){
                    checkend = false;
                }
            }
            if(checkend == false){
                setState(WAIT_ROUND1);
                break;
            }
            // fall through...
        case WAIT_ROUND1:
            checkend = true;
            for(j = 0; j < 4; j = j + 1){
                scoreDeltas[j] = gameState.getRankBonusAt(j);
                if(scoreDeltas[j] != 0){
                    checkend = false;
                }
            }
            if(checkend == false){
                setState(WAIT_ROUND2);
                break;
            }

            // fall through...
        case WAIT_ROUND2:
            checkend = true;
            for(j = 0; j < 4; j = j + 1){
                scoreDeltas[j] = gameState.getUmaAt(j);
                if(scoreDeltas[j] != 0){
                    checkend = false;
                }
            }
            if(checkend == false){
                setState(WAIT_ROUND4);
                break;
            }
            // fall through...
        case WAIT_ROUND4:
            // checkend is true here on every path, either from its initial value or left true by
            // the case that fell through. Only the seat ranked 0 receives getTop.
            for(j = 0; j < 4; j = j + 1){
                if(rankOrder[j] == 0){
                    // 1着
                    scoreDeltas[j] = gameState.getTop();
                    if(scoreDeltas[j] != 0){
                        checkend = false;
                    }
                    break;
                }
            }
            if(checkend == false){
                setState(WAIT_ROUND5);
                break;
            }
            // fall-through...
        case WAIT_ROUND5:
            // The loop stops at the seat ranked 0. Ranks are always 0 to 3 with no repeats, so
            // that seat exists and j ends between 0 and 3.
            for(j = 0; j < 4; j = j + 1){
                if(rankOrder[j] == 0){
                    // 1位の家を探す
                    break;
                }
            }

		    if(j == playerSeat){
			    // 1位ならキャラアップ後に優勝表示
			    nextState = WINNER;
			    setState(MY_CHARA_UP);
		    }
		    else{
			    setState(WAIT_TAP);
		    }
		    break;
        default:
            break;
        }
    }

    /**
     * Picks the heading image by step: 75, 76 and 77 for WAIT_ROUND1, WAIT_ROUND2 and WAIT_ROUND4,
     * and 74 otherwise, which is WAIT_ROUND5. The label starts invisible and rotated by -20 at
     * point 483, then runs bonusGroup, whose last move fires BonusCount.
     */
    private void setupTallyLabel() {
        PositionTable res = getContext().getResources();
        ImageBank atlas = getContext().getTileAtlas();
        int img = 74;
        if(state == WAIT_ROUND1){
            img = 75;
        }
        else if(state == WAIT_ROUND2){
            img = 76;
        }
        else if(state == WAIT_ROUND4){
            img = 77;
        }
        tallyLabel.clearImage();
        tallyLabel.setImage(atlas.getImage(img));
        Point2 pt;
        pt = res.getPoint(483);
        tallyLabel.setPosition(pt.x, pt.y);

        int dx = atlas.getImage(img).getWidth();
        int dy = atlas.getImage(img).getHeight();

        tallyLabel.setDisplaySize(dx, dy);
        tallyLabel.setAlpha(0);

        float rotate = -20f;
        tallyLabel.setRotation(rotate);
        tallyLabel.setAnimation(bonusGroup);

        // 差分表示タイマー開始
        tensuNumbers[0].setAnimation(tensuTimer2);
    }

    /**
     * Recomputes every seat's rank from the current scores into newRankOrder, then reports whether
     * any rank differs. All four entries are filled before comparing, since setupRankMove and
     * applyRankChange read the whole array.
     */
    private boolean hasRankChanged() {
        boolean updated = false;
        int j = 0;
        for(j = 0; j < 4; j = j + 1){
            newRankOrder[j] = computeRank(j);
        }

        for(j = 0; j < 4; j = j + 1){
            if(rankOrder[j] != newRankOrder[j]){
                updated = true;
                break;
            }
        }
        return updated;
    }

    /**
     * Starts 10-frame moves that take each seat's name label, portrait and score position to the
     * slots of its new rank, with the rank text hidden during the move. rankChangeTimer, set to
     * duration 10, fires RankChange to apply the new order.
     */
    private void setupRankMove() {
        PositionTable res = getContext().getResources();
        // ランク順に従い、家名の座標変更
        int[] pos1 = new int[4];
        pos1[0] = 462;
        pos1[1] = 463;
        pos1[2] = 464;
        pos1[3] = 465;

        // ランク順に従い、キャラ画像の座標変更
        int[] pos2 = new int[4];
        pos2[0] = 470;
        pos2[1] = 471;
        pos2[2] = 472;
        pos2[3] = 473;

        // ランク順に従い、持ち点の座標変更
        int[] pos3 = new int[4];
        pos3[0] = 478;
        pos3[1] = 479;
        pos3[2] = 480;
        pos3[3] = 481;

        int idx = 0;
        Point2 pt;
        rankVisible = false;
        for(idx = 0; idx < 4; idx = idx + 1){
            pt = res.getPoint(pos1[newRankOrder[idx]]);
            // Half-size labels of characters 7 and above aim half their height higher, as in
            // setupRankLayout.
            if(gameState.getCharacterAt(idx) >= 7){
                Size size = seatNameLabels[idx].getDisplaySize();
                pt = res.getPoint(pos1[newRankOrder[idx]]);
                pt.y = pt.y - size.height / 2;
            }
            rankIconFades[idx].start(10, pt.x, pt.y);
            seatNameLabels[idx].setAnimation(rankIconFades[idx]);

            pt = res.getPoint(pos2[newRankOrder[idx]]);
            rankIconGlows[idx].start(10, pt.x, pt.y);
            seatPortraits[idx].setAnimation(rankIconGlows[idx]);

            pt = res.getPoint(pos3[newRankOrder[idx]]);
            rankIconFlashes[idx].start(10, pt.x, pt.y);
            tensuNumbers[idx].setAnimation(rankIconFlashes[idx]);
        }
        rankChangeDigits.setAnimation(rankChangeTimer);
    }

    /**
     * Steps only the nodes moved by setupRankMove and the timer node. updateTallyPhase is not
     * called in this state.
     */
    private void stepRankMoves() {
        int idx = 0;
        // アニメーションの処理をここで行う
        for(idx = 0; idx < 4; idx = idx + 1){
            seatNameLabels[idx].stepAnimation();
            seatPortraits[idx].stepAnimation();
            tensuNumbers[idx].stepAnimation();
        }
        rankChangeDigits.stepAnimation();
    }

    /**
     * Assigns state directly instead of calling setState, so the setup of the saved bonus step
     * does not run again. advanceRankState then continues from that step with the new ranks.
     */
    private void applyRankChange() {
        int idx = 0;
        rankVisible = true;
        for(idx = 0; idx < 4; idx = idx + 1){
            rankOrder[idx] = newRankOrder[idx];
        }
        state = savedState;
        // 再計算を呼ぶ
        advanceRankState();
    }

    /**
     * WAIT_TAP needs no setup; checkWinnerAdvance handles the tap.
     */
    private void idleState() {

    }

    /**
     * The image id is 52 plus the character for characters 0 to 6, or 174 plus (character minus 7)
     * for 7 and above; character 9, for example, uses 176. The player's name label slides out past
     * the left edge over 7 frames, while charaImage moves in and the overlay darkens.
     */
    private void setupCharaUp() {
        PositionTable res = getContext().getResources();
        ImageBank atlas = getContext().getTileAtlas();
        // ランク順に従い、家名の座標変更
        int[] pos1 = new int[4];
        pos1[0] = 462;
        pos1[1] = 463;
        pos1[2] = 464;
        pos1[3] = 465;

        int img = 52;
        if(gameState.getCharacterAt(playerSeat) < 7){
            img = gameState.getCharacterAt(playerSeat) + 52;
        }
        else{
            img = (gameState.getCharacterAt(playerSeat) - 7) + 174;
        }
        Point2 pt = res.getPoint(pos1[rankOrder[playerSeat]]);
        pt.x = -atlas.getImage(img).getWidth();
        charaFade.start(7, pt.x, pt.y);
        seatNameLabels[playerSeat].setAnimation(charaFade);


        charaImage.clearImage();
        charaImage.setImage(atlas.getImage(img));
        pt = res.getPoint(493);
        charaImage.setPosition(pt.x, pt.y);
        charaImage.setAnimation(charaUpLabel);

        charaUpDigits.setAlpha(0);
        charaUpDigits.setAnimation(charaUpFlash);
        // From here on, showExtra keeps the overlay drawn and makes updateTallyResult skip a
        // second close-up.
        showExtra = true;
    }

    private void stepCharaUp() {
        // アニメーションの処理をここで行う
        seatNameLabels[playerSeat].stepAnimation();
        charaImage.stepAnimation();
        charaUpDigits.stepAnimation();
    }

    /**
     * Only WINNER and JISSEKI lead anywhere; any other value of nextState makes no state change.
     */
    private void resumeAfterCharaUp() {
        // 処理を再開する
        if(nextState == WINNER){
            setState(WINNER);
        }
        else if(nextState == JISSEKI){
            setState(JISSEKI);
        }
    }

    /**
     * Banner 0 starts invisible at half size and point 495. winnerGroups[0] then moves it to 496
     * at full size, and tapEnabled stays false until that group's Winner end.
     */
    private void setupWinnerBanner() {
        PositionTable res = getContext().getResources();
        ImageBank atlas = getContext().getTileAtlas();

        Point2 pt = res.getPoint(495);

        // 背景のフェーズ1用処理
        winnerBanners[0].setPosition(pt.x, pt.y);
        winnerBanners[0].setAlpha(0);
        winnerBanners[0].setDisplaySize(atlas.getImage(109).getWidth() / 2, atlas.getImage(109).getHeight() / 2);

        float rotate = -20.0f;
        winnerBanners[0].setRotation(rotate);
        winnerBanners[0].setAnimation(winnerGroups[0]);
        setupWinnerRepeat();
        tapEnabled = false;
    }

    /**
     * Resets banner 1 to full size, invisible, at point 496, and restarts winnerGroups[1]. The
     * WinnerRepeatEffct end calls this again, so the pulse repeats for as long as WINNER lasts.
     */
    private void setupWinnerRepeat() {
        PositionTable res = getContext().getResources();
        ImageBank atlas = getContext().getTileAtlas();

        // 背景のフェーズ2用処理
        Point2 pt = res.getPoint(496);
        winnerBanners[1].setPosition(pt.x, pt.y);
        winnerBanners[1].setAlpha(0);
        winnerBanners[1].setDisplaySize(atlas.getImage(109).getWidth(), atlas.getImage(109).getHeight());

        float rotate = -20.0f;
        winnerBanners[1].setRotation(rotate);
        winnerBanners[1].setAnimation(winnerGroups[1]);
    }

    private void onCommitScore() {
        commitScore();
    }

    /**
     * roundLogic records the rewards first, because the flags scanned afterwards are read from
     * gameState. The count and index are reset, so each call starts from the first achievement.
     */
    private boolean collectWinners() {
        boolean found = false;
        int j = 0;
        achievedCount = 0;
        achievedIndex = 0;
        // 獲得したキャラ実績の登録
        roundLogic.awardRewards(gameState, statistics);
        // Flags 0 to 14 fill achievedIds in index order, which is why it holds 15 entries;
        // achievedCount is the number that are set.
        for(j = 0; j < 15; j = j + 1){
            if(gameState.isFlagAt(j) == true){
                found = true;
                achievedIds[achievedCount] = j;
                achievedCount = achievedCount + 1;
            }
        }

        return found;
    }

    /**
     * Rebuilds the achievement window for achievedIndex. Each layer's position, alpha and
     * animation are reset, the name stays hidden until JissekiNameWindow, and taps stay disabled
     * until JissekiTasseiMojiFadeIn. The achievement is also unlocked through GooglePlayHelper
     * when it is connected.
     */
    private void setupJissekiWindow() {
        PositionTable res = getContext().getResources();
        ImageBank atlas = getContext().getTileAtlas();
        tapEnabled = false;
        Point2 pt = res.getPoint(497);
        // 功績ウィンドウ表示１のフェーズ用の処理
        winnerRepeatImages[0].setPosition(pt.x, pt.y);
        winnerRepeatImages[0].setAlpha(255);
        winnerRepeatImages[0].setAnimation(winnerRepeatGroups[0]);

        pt = res.getPoint(498);

        // 功績ウィンドウ表示２のフェーズ用の処理
        winnerRepeatImages[1].setPosition(pt.x, pt.y);
        winnerRepeatImages[1].setAlpha(0);
        winnerRepeatImages[1].setRotation(0.0f);
        winnerRepeatImages[1].setAnimation(winnerRepeatGroups[1]);

        pt = res.getPoint(499);

        // 断片のフェーズ１処理
        hutaImage.setPosition(pt.x, pt.y);
        hutaImage.setDisplaySize((int)(atlas.getImage(491).getWidth() * 0.3f), (int)(atlas.getImage(491).getHeight() * 0.6f));
        hutaImage.setRotation(45.0f);
        hutaImage.setAlpha(0);
        hutaImage.setAnimation(hutaGroups[0]);
        jissekiVisible = false;
        // achievedIds[achievedIndex] indexes modeNames, so achievedIndex must be below achievedCount
        // at this point.
        jissekiName = ModeListView.modeNames[achievedIds[achievedIndex]];

        pt = res.getPoint(502);
        // 断片のフェーズ２処理
        jissekiImage.setPosition(pt.x, pt.y);
        jissekiImage.setAlpha(0);
        jissekiImage.setAnimation(jissekiFlash);

        pt = res.getPoint(504);
        jissekiNameImages[0].setPosition(pt.x, pt.y);
        jissekiNameImages[0].setAnimation(jissekiTaseiFade);

        pt = res.getPoint(505);
        jissekiNameImages[1].setPosition(pt.x, pt.y);
        jissekiNameImages[1].setAlpha(0);
        jissekiNameImages[1].setDisplaySize(atlas.getImage(492).getWidth(), atlas.getImage(492).getHeight());
        jissekiNameImages[1].setAnimation(jissekiTaseiGroup);
        // ここでGooglePlayを呼ぶ
        if(GooglePlayHelper.getInstance().isConnected() == true){
            String id = statistics.getAchievementId(achievedIds[achievedIndex]);
            GooglePlayHelper.getInstance().unlockAchievement(id);
        }
    }

    /**
     * Runs after HutaFadeIn. The sprite settles at point 501, unrotated and at full image size,
     * and switches to hutaGroups[1], whose animation has a repeat count of -1.
     */
    private void setupHutaFade() {
        PositionTable res = getContext().getResources();
        ImageBank atlas = getContext().getTileAtlas();
        Point2 pt = res.getPoint(501);
        hutaImage.setPosition(pt.x, pt.y);
        hutaImage.setRotation(0.0f);
        hutaImage.setDisplaySize(atlas.getImage(491).getWidth(), atlas.getImage(491).getHeight());
        hutaImage.setAnimation(hutaGroups[1]);
    }

    /**
     * setState(INPUT_DIFF_SCORE) starts the closing counter before the saves run, so state has
     * already left NEXT when save2 is called.
     */
    private void finishRound() {
        if(gameState.getMode() == 0){
            setState(INPUT_DIFF_SCORE);
        }
        else{
            setState(INPUT_DIFF_SCORE);
        }
	    SaveManager manager = getContext().getSaveManager();
	    manager.save2(5);
	    manager.save2(7);
    }

	/**
	 * Prepares a fresh result screen. It loads the scores and the player seat, computes the
	 * starting ranks, assigns images, configures and wires every animation and listener, resets
	 * flags and the counter, and enters ENTERING. Animations are only configured here; the setup
	 * methods later attach or restart them.
	 */
	@Override
	public void onEnter(){
	    PositionTable res = getContext().getResources();
	    ImageBank atlas = getContext().getTileAtlas();
        int j = 0;
        for(j = 0; j < 4; j = j + 1){
            seatPanels[j].setImage(atlas.getImage(80));
        }
        rankVisible = false;
        int idx = 0;
        // 持ち点の対応
        for(idx = 0; idx < 4; idx = idx + 1){
            scores[idx] = gameState.getPointsAt(idx);
            if(idx == gameState.getPlayerSeat()){
                // プレイヤー情報を入手
                playerSeat = idx;
            }
        }

        for(idx = 0; idx < 4; idx = idx + 1){
            // Ranks are computed only after all four scores are loaded, since each rank compares
            // against every seat.
            rankOrder[idx] = computeRank(idx);
        }

        // 家名の対応
        int img;
        for(idx = 0; idx < 4; idx = idx + 1){
            if(gameState.getCharacterAt(idx) < 7){
                img = StringTable.getNameImageId(gameState.getCharacterAt(idx));
            }
            else{
                img = StringTable.getNameImageId(gameState.getCharacterAt(idx));
            }

            seatNameLabels[idx].setImage(atlas.getImage(img));
            seatNameLabels[idx].setAnchor(0.5f, 0.5f);
        }

        Point2 pt;
        int[] pos1 = new int[4];
        pos1[0] = 457;
        pos1[1] = 458;
        pos1[2] = 459;
        pos1[3] = 460;
        for(idx = 0; idx < 4; idx = idx + 1){
            pt = res.getPoint(pos1[idx]);
            // Panel slot i moves toward point 457 + i with delay 5; setupRankLayout attaches each
            // move to the panel of the same index.
            seatPanelFades[idx].start(20, pt.x, pt.y);
            seatPanelFades[idx].setDelay(5);
        }

        // ランク順に従い、家名の座標変更
        int[] pos2 = new int[4];
        pos2[0] = 462;
        pos2[1] = 463;
        pos2[2] = 464;
        pos2[3] = 465;
        for(idx = 0; idx < 4; idx = idx + 1){
            pt = res.getPoint(pos2[idx]);
            // seatNameFades[i] targets rank slot i, which is why setupRankLayout looks the moves
            // up through rankOrder.
            seatNameFades[idx].start(20, pt.x, pt.y);
            seatNameFades[idx].setDelay(5);
        }

        // キャラ画像の座標変更
        int[] pos3 = new int[4];
        pos3[0] = 470;
        pos3[1] = 471;
        pos3[2] = 472;
        pos3[3] = 473;
        for(idx = 0; idx < 4; idx = idx + 1){
            img = 78;
            if(idx == playerSeat){
                img = 79;
            }
            seatPortraits[idx].setImage(atlas.getImage(img));
            seatPortraits[idx].setAnchor(0.5f, 0.5f);
            // Image 79 marks the player's seat and 78 the others. The group built for each index
            // grows the portrait, moves it to its slot and reveals it.
            portraitGlows[idx].start(10, atlas.getImage(img).getWidth(), atlas.getImage(img).getHeight());
            portraitGlows[idx].setDelay(25);
            pt = res.getPoint(pos3[idx]);

            portraitFades[idx].start(10, pt.x, pt.y);
            portraitFades[idx].setDelay(25);
            portraitGlowFades[idx].start(1, 255);
            portraitGlowFades[idx].setDelay(24);
            portraitGroups[idx].clear();
            portraitGroups[idx].add(portraitGlows[idx]);
            portraitGroups[idx].add(portraitFades[idx]);
            portraitGroups[idx].add(portraitGlowFades[idx]);
        }

        // ベース持ち点の画像設定
        int[] pos4 = new int[4];
        pos4[0] = 105;
        pos4[1] = 106;
        pos4[2] = 107;
        pos4[3] = 108;
        for(idx = 0; idx < 4; idx = idx + 1){
            img = pos4[idx];
            scoreBubbles[idx].setImage(atlas.getImage(img));
            scoreBubbles[idx].setAnchor(0.5f, 0.5f);
            scoreBubbleGlows[idx].start(10, atlas.getImage(img).getWidth(), atlas.getImage(img).getHeight());
            scoreBubbleGlows[idx].setDelay(40);
            scoreBubbleFades[idx].start(10, 255);
            scoreBubbleFades[idx].setDelay(40);
            scoreBubbleGroups[idx].clear();
            scoreBubbleGroups[idx].add(scoreBubbleGlows[idx]);
            scoreBubbleGroups[idx].add(scoreBubbleFades[idx]);
        }
        // Only group 0 gets a listener, so RankFadeIn fires once and starts advanceRankState from
        // ENTERING.
        scoreBubbleGroups[0].setListener(this, "RankFadeIn");
        tensuVisible = false;
        bonusVisible = false;
        phase = 0;

        pos4[0] = 478;
        pos4[1] = 479;
        pos4[2] = 480;
        pos4[3] = 481;
        for(idx = 0; idx < 4; idx = idx + 1){
            displayScores[idx] = 0;
            // Score figures are placed at the 478 to 481 point of each seat's rank; draw writes
            // each seat's digits leftward from there.
            Point2 score = res.getPoint(pos4[rankOrder[idx]]);

            tensuNumbers[idx].setPosition(score.x, score.y);
        }
        // TensuCount and TensuCount2 are start events, handled in onStart. Every other listener
        // name is an end event, handled in onEnd.
        tensuTimer.setListener(this, "TensuCount");
        tensuTimer.setDelay(25);
        tensuTimer2.setListener(this, "TensuCount2");
        tensuTimer2.setDelay(30);
        tallyLabel.setAnchor(0.5f, 0.5f);

        pt = res.getPoint(484);
        bonusLabels[0].start(5, pt.x, pt.y);
        int easing = 2;
        bonusLabels[0].setEasing(easing);
        bonusLabels[0].setDelay(5);
        pt = res.getPoint(485);
        bonusLabels[1].start(10, pt.x, pt.y);
        bonusLabels[1].setDelay(10);

        pt = res.getPoint(486);
        easing = 2;
        bonusLabels[2].start(6, pt.x, pt.y);
        bonusLabels[2].setEasing(easing);
        bonusLabels[2].setDelay(20);
        pt = res.getPoint(487);
        easing = 1;
        bonusLabels[3].start(5, pt.x, pt.y);
        bonusLabels[3].setEasing(easing);
        bonusLabels[3].setDelay(70);
        // BonusCount ends every bonus step. It has the largest delay in bonusGroup, so the other
        // parts of the heading have started by then.
        bonusLabels[3].setListener(this, "BonusCount");
        bonusFade.start(5, 255);
        bonusFade.setDelay(5);

        int maxw = (int)(atlas.getImage(75).getWidth() * 0.75f);
        int maxh = (int)(atlas.getImage(75).getHeight() * 0.75f);
        bonusGlow.start(6, maxw, maxh);
        bonusGlow.setDelay(20);
        bonusScale.start(6, 0.0f);
        bonusScale.setDelay(20);
        bonusGroup.clear();
        bonusGroup.add(bonusLabels[0]);
        bonusGroup.add(bonusLabels[1]);
        bonusGroup.add(bonusLabels[2]);
        bonusGroup.add(bonusLabels[3]);
        bonusGroup.add(bonusFade);
        bonusGroup.add(bonusGlow);
        bonusGroup.add(bonusScale);
        // The rank move is timed by this 10-frame timer rather than by the moves themselves.
        rankChangeTimer.setDuration(10);
        rankChangeTimer.setListener(this, "RankChange");

        showExtra = false;
        easing = 1;
        charaFade.setEasing(easing);

        charaImage.setAnchor(0.5f, 0.5f);
        pt = res.getPoint(494);
        charaUpLabel.start(10, pt.x, pt.y);
        charaUpLabel.setDelay(9);
        easing = 2;
        charaUpLabel.setEasing(easing);
        // CharaUp resumes at nextState once the close-up image has moved into place.
        charaUpLabel.setListener(this, "CharaUp");
        charaUpFlash.start(15, 153);
        winnerBanners[0].setImage(atlas.getImage(109));
        winnerBanners[0].setAnchor(0.5f, 0.5f);

        winnerBanners[1].setImage(atlas.getImage(109));
        winnerBanners[1].setAnchor(0.5f, 0.5f);

        pt = res.getPoint(496);
        winnerBannerFade.start(7, pt.x, pt.y);
        easing = 2;
        winnerBannerFade.setEasing(easing);

        winnerBannerGlows[0].start(7, atlas.getImage(109).getWidth(), atlas.getImage(109).getHeight());
        winnerFlashes[0].start(7, 255);
        winnerGroups[0].clear();
        winnerGroups[0].add(winnerBannerFade);
        winnerGroups[0].add(winnerBannerGlows[0]);
        winnerGroups[0].add(winnerFlashes[0]);
        winnerGroups[0].setListener(this, "Winner");

        winnerBannerGlows[1].start(5, (int)(atlas.getImage(109).getWidth() * 1.1f), (int)(atlas.getImage(109).getHeight() * 1.1f));
        winnerBannerGlows[1].setDelay(7);
        winnerFlashes[1].start(1, 255);
        winnerFlashes[1].setDelay(6);
        winnerFlashes[2].start(5, 0);
        winnerFlashes[2].setDelay(7);
        winnerGroups[1].clear();
        winnerGroups[1].add(winnerBannerGlows[1]);
        winnerGroups[1].add(winnerFlashes[1]);
        winnerGroups[1].add(winnerFlashes[2]);
        winnerGroups[1].setListener(this, "WinnerRepeatEffct");

        winnerRepeatImages[0].setImage(atlas.getImage(489));
        winnerRepeatImages[0].setAnchor(0.5f, 0.5f);
        winnerRepeatImages[1].setImage(atlas.getImage(490));
        winnerRepeatImages[1].setAnchor(0.5f, 0.5f);
        pt = res.getPoint(498);
        winnerRepeatFade.start(10, pt.x, pt.y);
        winnerRepeatFade.setDelay(5);
        easing = 2;
        winnerRepeatFade.setEasing(easing);
        winnerRepeatFlashes[0].start(1, 0);
        winnerRepeatFlashes[0].setDelay(19);
        winnerRepeatGroups[0].clear();
        winnerRepeatGroups[0].add(winnerRepeatFade);
        winnerRepeatGroups[0].add(winnerRepeatFlashes[0]);
        winnerRepeatScale.start(2, 5.0f);
        winnerRepeatScale.setDelay(20);
        // Ping-pong makes the scale run out and back on each cycle.
        winnerRepeatScale.setPingPong(true);
        winnerRepeatFlashes[1].start(1, 255);
        winnerRepeatFlashes[1].setDelay(19);
        winnerRepeatGroups[1].clear();
        winnerRepeatGroups[1].add(winnerRepeatScale);
        winnerRepeatGroups[1].add(winnerRepeatFlashes[1]);
        hutaImage.setImage(atlas.getImage(491));
        hutaImage.setAnchor(0.5f, 0.5f);
        pt = res.getPoint(500);
        hutaFades[0].start(5, pt.x, pt.y);
        hutaFades[0].setDelay(20);
        pt = res.getPoint(501);
        hutaFades[1].start(5, pt.x, pt.y);
        hutaFades[1].setDelay(25);

        hutaScales[0].start(5, 0.0f);
        hutaScales[0].setDelay(20);
        hutaFlash.start(1, 255);
        hutaFlash.setDelay(19);
        hutaGlows[0].start(5, (int)(atlas.getImage(491).getWidth() * 0.1f),
            (int)(atlas.getImage(491).getHeight() * 0.6f));
        hutaGlows[0].setDelay(20);
        hutaGlows[1].start(5, atlas.getImage(491).getWidth(), atlas.getImage(491).getHeight());
        hutaGlows[1].setDelay(25);
        hutaGroups[0].clear();
        hutaGroups[0].add(hutaFades[0]);
        hutaGroups[0].add(hutaFades[1]);
        hutaGroups[0].add(hutaScales[0]);
        hutaGroups[0].add(hutaGlows[0]);
        hutaGroups[0].add(hutaGlows[1]);
        hutaGroups[0].add(hutaFlash);
        hutaGroups[0].setListener(this, "HutaFadeIn");
        hutaScales[1].start(120, 360.0f);
        hutaScales[1].setRepeatCount(-1);
        hutaGroups[1].clear();
        hutaGroups[1].add(hutaScales[1]);
        jissekiImage.setImage(atlas.getImage(493));
        jissekiImage.setAnchor(0.5f, 0.5f);
        jissekiFlash.start(10, 255);
        jissekiFlash.setDelay(25);
        jissekiFlash.setListener(this, "JissekiNameWindow");
        jissekiNameImages[0].setImage(atlas.getImage(492));
        jissekiNameImages[0].setAnchor(0.5f, 0.5f);
        jissekiNameImages[1].setImage(atlas.getImage(492));
        jissekiNameImages[1].setAnchor(0.5f, 0.5f);
        pt = res.getPoint(505);
        jissekiTaseiFade.start(10, pt.x, pt.y);
        jissekiTaseiFade.setDelay(30);
        jissekiTaseiGlow.start(10, (int)(atlas.getImage(492).getWidth() * 1.2f), atlas.getImage(492).getHeight());
        jissekiTaseiGlow.setDelay(40);
        jissekiTaseiFlashes[0].start(1, 255);
        jissekiTaseiFlashes[0].setDelay(39);
        jissekiTaseiFlashes[1].start(10, 0);
        jissekiTaseiFlashes[1].setDelay(40);
        jissekiTaseiGroup.clear();
        jissekiTaseiGroup.add(jissekiTaseiGlow);
        jissekiTaseiGroup.add(jissekiTaseiFlashes[0]);
        jissekiTaseiGroup.add(jissekiTaseiFlashes[1]);
        // This listener alone enables the tap that leaves each achievement window.
        jissekiTaseiGroup.setListener(this, "JissekiTasseiMojiFadeIn");
        tapEnabled = false;
        // Clears the static skip flag on every entry.
        setDebugEnabled(false);
        counter.start(atlas.getImage(512), res);
        achievedCount = 0;
        achievedIndex = 0;
        // Must come last, because setupRankLayout relies on rankOrder and on the images and
        // animations configured above.
        setState(ENTERING);
	}

	@Override
	public void onStart(Node target, String name){
	    // TensuCount begins the count-up and makes both the score digits and the rank text
	    // visible.
	    if(name.equals("TensuCount") == true){
	        phase = 1;
	        frameCounter = 0;
	        tensuVisible = true;
	        rankVisible = true;
	    }
	    else if(name.equals("TensuCount2") == true){
	        // Maps the bonus state to phases 2 to 5. All four phases run the same delta logic in
	        // updateTallyPhase.
	        if(state == WAIT_ROUND1){
	            phase = 2;
	        }
	        else if(state == WAIT_ROUND2){
	            phase = 3;
	        }
	        else if(state == WAIT_ROUND4){
	            phase = 4;
	        }
	        else{
	            phase = 5;
	        }
	        frameCounter = 0;
	        tallyMode = true;
	        bonusVisible = true;
	    }
	}

	@Override
	public void update(SceneHolder hold){
		// Per-frame work for each state. Most transitions happen inside these steps, through the
		// animation listeners.
		switch(state){
		case ENTERING:
		    updateSeatAnims();
		    break;
		case WAIT_ROUND1:
		case WAIT_ROUND2:
		case WAIT_ROUND4:
		case WAIT_ROUND5:
			updateTallyStep(hold);
			break;
		case MY_CHARA_UP:
		    stepCharaUp();
			break;
		case XBNS_RANK_WAIT:
			stepRankMoves();
			break;
		case WINNER:
			updateWinnerBanner(hold);
			break;
		case BONUS_CALC:
			updateTallyResult(hold);
			break;
		case JISSEKI:
			updateJissekiSelect(hold);
			break;
		case JISSEKI_END:
			updateJissekiNext(hold);
			break;
		case WAIT_TAP:
			checkWinnerAdvance(hold);
			break;
		case INPUT_DIFF_SCORE:
			finishTally();
			break;
		case NEXT:
            checkDebugSkip();
			break;
		default:
			break;
		}
	}

	@Override
	public void draw(Renderer2D g2d){
	    // Draws in fixed layers: background, panels, portraits, names, bubbles, rank text, score
	    // digits, delta digits, then the overlays for the current state. Later layers cover
	    // earlier ones.
	    PositionTable res = getContext().getResources();
	    ImageBank atlas = getContext().getTileAtlas();
		int j  = 0;

		int img = 230;
		g2d.drawTexture(atlas.getImage(img), 0, 0);
		for(j = 0; j < 4; j = j + 1){
		    seatPanels[j].draw(g2d);
		}
		for(j = 0; j < 4; j = j + 1){
		    seatPortraits[j].draw(g2d);
		}
		int k = 0;
		// Names are drawn from rank 3 down to rank 0, so a higher-ranked name lands on top where
		// labels overlap.
		for(k = 3; k >= 0; k = k - 1){
		    for(j = 0; j < 4; j = j + 1){
		        if(k == rankOrder[j]){
		            seatNameLabels[j].draw(g2d);
		        }
		    }
		}

		for(j = 0; j < 4; j = j + 1){
		    scoreBubbles[j].draw(g2d);
		}
		if(rankVisible == true){
		    g2d.setColorBytes(250, 250, 250);
		    Point2 pt1 = res.getPoint(IMG_ID_ROUND);
		    // Panel j sits in rank slot j, so the inner loop finds the seat with rank j and writes
		    // its character label at the panel's current position plus the IMG_ID_ROUND offset
		    // point. The text follows the panel as it slides.
		    for(j = 0; j < 4; j = j + 1){
		        Point2 panelPt = seatPanels[j].getAbsolutePosition();
		        for(k = 0; k < 4; k = k + 1){
		            if(rankOrder[k] == j){
		                String label = StringTable.getLabel(gameState.getCharacterAt(k));
                        g2d.drawString(label, panelPt.x + pt1.x, panelPt.y + pt1.y);
                        break;
		            }
		        }
		    }
		}

		if(tensuVisible == true){
		    int wordWidth = res.getWidth(482);
		    for(j = 0; j < 4; j = j + 1){
		        // Digits are drawn from the ones place leftward, wordWidth apart, for at most 10
		        // digits, and a minus image follows to the left when the value is negative. For
		        // example, -1200 draws 0, 0, 2, 1 right to left and then the sign. A value of 0
		        // still draws one digit, because the break comes after drawing.
		        int disp = displayScores[j];
                if(disp < 0){
                    disp = disp * -1;
                }
                Point2 pt1 = tensuNumbers[j].getAbsolutePosition();
		        for(k = 0; k < 10; k = k + 1){
		            img = (disp % 10) + 81;
		            g2d.drawTexture(atlas.getImage(img), pt1.x, pt1.y);
		            pt1.x = pt1.x - wordWidth;
		            disp = disp / 10;
		            if(disp == 0){
		                break;
		            }
		        }
		        if(displayScores[j] < 0){
		            g2d.drawTexture(atlas.getImage(91), pt1.x, pt1.y);
		        }
		    }
		}
		if(bonusVisible == true){
		    int w = res.getWidth(492);
		    for(j = 0; j < 4; j = j + 1){
		        // Seats with a zero step delta are skipped. Delta digits use their own images and
		        // the 488 to 491 points by rank, and a plus or minus image goes in front; a shown
		        // value of zero gets no sign.
		        if(scoreDeltas[j] != 0){
		            int disp = displayDeltas[j];
		            if(disp < 0){
		                disp = disp * -1;
		            }
		            Point2 pt1 = res.getPoint(rankOrder[j] + 488);
		            for(k = 0; k < 10; k = k + 1){
		                img = (disp % 10) + 93;
		                g2d.drawTexture(atlas.getImage(img), pt1.x, pt1.y);
		                pt1.x = pt1.x - w;
		                disp = disp / 10;
		                if(disp == 0){
		                    break;
		                }
		            }
		            if(displayDeltas[j] > 0){
		                // 小さな＋
		                g2d.drawTexture(atlas.getImage(103), pt1.x, pt1.y);
		            }
		            else if(displayDeltas[j] < 0){
		                // 小さな−
		                g2d.drawTexture(atlas.getImage(104), pt1.x, pt1.y);
		            }
		        }
		    }
		}

		if(state == WAIT_ROUND1 || state == WAIT_ROUND2
		    || state == WAIT_ROUND4 || state == WAIT_ROUND5){
		    tallyLabel.draw(g2d);
		}

		if(showExtra == true){
		    // The overlay alpha follows charaUpDigits, which charaUpFlash raises to 153. It stays
		    // drawn while showExtra is true.
		    int alpha = charaUpDigits.getAlpha();
		    g2d.setColorBytes(10, 10, 10);
		    g2d.fillRectAlpha(0, 0, 800, 440, alpha);
		    charaImage.draw(g2d);
		}

		if(state == WINNER){
		    // 背景は順番に表示
		    winnerBanners[0].draw(g2d);
		    winnerBanners[1].draw(g2d);
		}
		if(state == BONUS_CALC){
		    resultTally.draw(g2d);
		}
		if(state == JISSEKI || state == JISSEKI_END){
		    winnerRepeatImages[0].draw(g2d);
		    winnerRepeatImages[1].draw(g2d);
		    jissekiImage.draw(g2d);
		    hutaImage.draw(g2d);
		    jissekiNameImages[0].draw(g2d);
		    jissekiNameImages[1].draw(g2d);
		    if(jissekiVisible == true){
		        g2d.setColorBytes(250, 250, 250);
		        Point2 pt1 = res.getPoint(503);
		        g2d.drawString(jissekiName, pt1.x, pt1.y);
		    }
		}

		if(state == JISSEKI_END){
			drawMessage(g2d);
		}

		if(state == INPUT_DIFF_SCORE){
			counter.draw(g2d);
		}
	}

	/**
	 * Drops the images from the sprites that onEnter and the setup methods assign, so the next
	 * onEnter assigns them again. Nodes, animations and arrays are kept.
	 */
	@Override
	public void onExit(){
	    int j = 0;
        for(j = 0; j < 4; j = j + 1){
            seatNameLabels[j].clearImage();
            seatPanels[j].clearImage();
            seatPortraits[j].clearImage();
            scoreBubbles[j].clearImage();
        }
        for(j = 0; j < 2; j = j + 1){
            winnerBanners[j].clearImage();
            winnerRepeatImages[j].clearImage();
            jissekiNameImages[j].clearImage();
        }
        tallyLabel.clearImage();
        charaImage.clearImage();
        hutaImage.clearImage();
        jissekiImage.clearImage();
	}

	@Override
	public void onEnd(Node target, String name){
	    // Dispatches end events by listener name. These calls drive nearly every state change from
	    // ENTERING through JISSEKI.
	    if(name.equals("RankFadeIn") == true){
	        advanceRankState();
	    }
	    else if(name.equals("BonusCount") == true){
	        if(hasRankChanged() == true){
	            // もし順位の変動が必要ならば、アニメーションを呼ぶ
	            savedState = state;
	            setState(XBNS_RANK_WAIT);
	        }
	        else{
	            advanceRankState();
	        }
	    }
	    else if(name.equals("RankChange") == true){
	        applyRankChange();
	    }
	    else if(name.equals("CharaUp") == true){
	        resumeAfterCharaUp();
	    }
	    else if(name.equals("Winner") == true){
            // 入力受付開始
            tapEnabled = true;
        }
        else if(name.equals("WinnerRepeatEffct") == true){
            // Restarting the pulse here keeps banner 1 animating until the tap.
            setupWinnerRepeat();
        }
        else if(name.equals("HutaFadeIn") == true){
            setupHutaFade();
        }
        else if(name.equals("JissekiNameWindow") == true){
            jissekiVisible = true;
        }
        else if(name.equals("JissekiTasseiMojiFadeIn") == true){
            tapEnabled = true;
        }
        else{
            return;
        }
	}
}

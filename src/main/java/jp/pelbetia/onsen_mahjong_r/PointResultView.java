/*
 * Slides a result panel in, counts up three numbers on it, then slides it out after a touch. begin
 * stores the base points, the delta and a target clamped to 0 to 99999999, places the sprite at x
 * 800 and enters the rise state. The caller runs onTimeline and draw each frame; the animation end
 * callback moves rise to hold and fall to finished, while updateCounters moves hold to fall.
 * isFinished reports when the slide-out has ended.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.TouchInput;
import jp.peldanex.scene.AnimationListener;
import jp.peldanex.scene.LineAnimation;
import jp.peldanex.scene.Node;
import jp.peldanex.scene.SpriteNode;

public class PointResultView implements AnimationListener {
   private int state;
   private boolean finished;
   private int basePoints;
   private int delta;
   private int targetPoints;
   private int shownBase;
   private int shownDelta;
   private int shownTarget;
   private int frameCount;
   /**
    * phaseStart, phaseRun and phaseEnd count base, delta and target in that order; noState
    * follows, and only then is touch input checked.
    */
   private int phase;
   private final int stateRise = 0;
   private final int stateHold = 1;
   private final int stateFall = 2;
   private final int noState = -1;
   private final int phaseStart = 0;
   private final int phaseRun = 1;
   private final int phaseEnd = 2;
   private final int maxFrames = 10;
   private SpriteNode sprite;
   private LineAnimation lineAnimation;
   private GameContext context;

    @Override
    public void onStart(Node node, String tag) {
    }

    /**
     * Tags must match those passed to setListener in fadeIn and fadeOut; any other tag is ignored.
     */
    @Override
    public void onEnd(Node node, String tag) {
        if(tag.equals("fade_in")) {
           startCounting();
        } else if(tag.equals("fade_out")) {
           finishRun();
        }
    }


   public PointResultView(GameContext context) {
      this.sprite = new SpriteNode();
      this.lineAnimation = new LineAnimation();
      this.context = context;
   }

   /**
    * Entering a state does its setup once: rise starts the slide-in, hold zeroes the counters,
    * fall starts the slide-out.
    */
   private void setState(int state) {
      this.state = state;
      switch(this.state) {
            case stateRise:
               this.fadeIn();
               break;
            case stateHold:
               this.resetCounters();
               break;
            case stateFall:
               this.fadeOut();
      }

   }

   /**
    * Draws the absolute value right to left from the type's resource point, each digit as image
    * internal plus digit, stepping left by the type's width. At most eight digits are drawn, and
    * zero still draws one digit. The sprite's absolute position is added so the numbers move with
    * the panel.
    */
   private void drawNumber(Renderer2D g, int type, int number) {
      int internal = 81;
      PositionTable res = this.context.getResources();
      ImageBank tile = this.context.getTileAtlas();
      int value = Math.abs(number);
      Point2 basis;
      int dx;
      if(type == 0) {
         dx = res.getWidth(507);
         basis = res.getPoint(507);
      } else if(type == 1) {
         dx = res.getWidth(508);
         basis = res.getPoint(508);
      } else {
         dx = res.getWidth(509);
         basis = res.getPoint(509);
         internal = 450;
      }

      Point2 offset = this.sprite.getAbsolutePosition();
      basis.x = basis.x + offset.x;
      basis.y = basis.y + offset.y;

      for(int count = 0; count < 8; ++count) {
         g.drawTexture(tile.getImage(internal + value % 10), basis.x, basis.y);
         basis.x -= dx;
         value /= 10;
         if(value <= 0) {
            break;
         }
      }

      // Only the delta line gets a sign image, placed one step left of its highest digit and
      // chosen by whether the value is negative.
      if(type == 1) {
         if(number >= 0) {
            g.drawTexture(tile.getImage(92), basis.x, basis.y);
         } else {
            g.drawTexture(tile.getImage(91), basis.x, basis.y);
         }
      }

   }

   private void startCounting() {
      this.setState(stateHold);
   }

   private void updateTimelineHold(SceneHolder input) {
      this.sprite.stepAnimation();
   }

   private void finishRun() {
      this.finished = true;
   }

   // Counts each value up over maxFrames frames, then waits for a touch release.
   private void updateCounters(SceneHolder input) {
      TouchInput state = input.getState();
      if(this.phase == phaseStart) {
         ++this.frameCount;
         // Grows the shown value linearly with the frame. Example: 1234 at frame 5 gives
         // int(0.4*5)=2 plus 123*5=615, so 617; at frame 10 the exact value is set.
         this.shownBase = (int)((float)(this.basePoints % 10) / 10.0F * (float)this.frameCount) + this.basePoints / 10 * this.frameCount;
         if(this.frameCount >= maxFrames) {
            this.frameCount = 0;
            this.shownBase = this.basePoints;
            this.phase = phaseRun;
         }
      } else if(this.phase == phaseRun) {
         ++this.frameCount;
         // Negative deltas count down the same way: -35 at frame 4 gives -2 plus -12, so -14.
         this.shownDelta = (int)((float)(this.delta % 10) / 10.0F * (float)this.frameCount) + this.delta / 10 * this.frameCount;
         if(this.frameCount >= maxFrames) {
            this.frameCount = 0;
            this.shownDelta = this.delta;
            this.phase = phaseEnd;
         }
      } else if(this.phase == phaseEnd) {
         ++this.frameCount;
         this.shownTarget = (int)((float)(this.targetPoints % 10) / 10.0F * (float)this.frameCount) + this.targetPoints / 10 * this.frameCount;
         if(this.frameCount >= maxFrames) {
            this.frameCount = 0;
            this.shownTarget = this.targetPoints;
            this.phase = noState;
         }
      } else if(state.getPointerState(0) == 3) {
         this.setState(stateFall);
      }

   }

   private void fadeIn() {
      Point2 basis = this.context.getResources().getPoint(506);
      // Animates the sprite toward resource point 506; its end calls onEnd with "fade_in".
      this.lineAnimation.start(10, basis.x, basis.y);
      this.lineAnimation.setDelay(2);
      this.lineAnimation.setListener(this, "fade_in");
      this.sprite.setAnimation(this.lineAnimation);
   }

   private void updateTimelineFade(SceneHolder input) {
      this.sprite.stepAnimation();
   }

   private void fadeOut() {
      Point2 basis = this.context.getResources().getPoint(506);
      // Targets the same x that begin placed the sprite at, so the panel leaves toward where it
      // started.
      basis.x = 800;
      this.lineAnimation.start(10, basis.x, basis.y);
      this.lineAnimation.setDelay(1);
      this.lineAnimation.setListener(this, "fade_out");
      this.sprite.setAnimation(this.lineAnimation);
   }

   private void resetCounters() {
      this.shownBase = 0;
      this.shownDelta = 0;
      this.shownTarget = 0;
      this.phase = 0;
      this.frameCount = 0;
   }

   public void begin(int points, int delta) {
      this.basePoints = points;
      this.delta = delta;
      // The target is clamped but delta is not, so 100 points with delta -300 shows delta -300 and
      // target 0.
      this.targetPoints = points + delta;
      if(this.targetPoints < 0) {
         this.targetPoints = 0;
      } else if(this.targetPoints > 99999999) {
         this.targetPoints = 99999999;
      }

      this.finished = false;
      this.shownBase = 0;
      this.shownDelta = 0;
      this.shownTarget = 0;
      this.phase = 0;
      ImageBank tile = this.context.getTileAtlas();
      Point2 basis = this.context.getResources().getPoint(506);
      basis.x = 800;
      this.sprite.setImage(tile.getImage(159));
      this.sprite.setPosition(basis.x, basis.y);
      this.setState(stateRise);
   }

   /**
    * Rise and fall only step the sprite animation; their state changes arrive through onEnd.
    */
   public void onTimeline(SceneHolder input) {
      switch(this.state) {
            case stateRise:
               this.updateTimelineHold(input);
               break;
            case stateHold:
               this.updateCounters(input);
               break;
            case stateFall:
               this.updateTimelineFade(input);
      }

   }

   public void draw(Renderer2D g) {
      this.context.getTileAtlas();
      this.context.getResources();
      this.sprite.draw(g);
      // Rise shows zeros, hold shows the counting values and fall shows the final stored values.
      switch(this.state) {
            case stateRise:
               this.drawNumber(g, 0, 0);
               this.drawNumber(g, 1, 0);
               this.drawNumber(g, 2, 0);
               break;
            case stateHold:
               this.drawNumber(g, 0, this.shownBase);
               this.drawNumber(g, 1, this.shownDelta);
               this.drawNumber(g, 2, this.shownTarget);
               break;
            case stateFall:
               this.drawNumber(g, 0, this.basePoints);
               this.drawNumber(g, 1, this.delta);
               this.drawNumber(g, 2, this.targetPoints);
      }

   }

   /**
    * Set only when the fade_out animation ends; begin clears it for the next run.
    */
   public boolean isFinished() {
      return this.finished;
   }

}

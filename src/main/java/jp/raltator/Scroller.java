/*
 * A touch-driven scrolling viewport with inertia along one axis chosen by orientation. handleInput
 * turns pointer 0's state into one-frame press, drag and release flags and calls update. update
 * moves offsetY or offsetX with the finger and keeps a short history of recent positions. On
 * release it turns the distance from the oldest kept position into momentum, which later updates
 * spend in shrinking steps. setViewport must run before updating, since it sets the scrollable
 * extent and the indicator size that clamping and drawing use.
 */
package jp.raltator;

import jp.obverel.IntTriple;
import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.Size;
import jp.obverel.TouchInput;

public class Scroller {
  private int offsetY; // scroll content y offset
  private int offsetX; // scroll content x offset
  private int indicatorY; // scrollbar indicator y offset
  private int indicatorX; // scrollbar indicator x offset
  /**
   * Recomputed from momentum every active frame, so it shrinks as the glide slows.
   */
  private int step; // scroll step amount per frame
  
  // layout
  private Point2 position; // viewport screen position
  private Size size; // viewport size
  private Size indicatorSize; // scrollbar indicator size
  
  // input state
  private Point2 touchPoint; // touch position
  private boolean pressed; // touch went down
  private boolean released; // touch released
  private boolean dragging; // touch moved
  /**
   * Compared with forward on each drag; a change of direction clears the history so a fling only
   * measures travel in one direction.
   */
  private boolean lastDirection; // previous drag direction
  // scroll params
  private int extentY; // total scrollable height
  private int extentX; // total scrollable width
  /**
   * While true, update keeps moving the offset each frame until momentum reaches zero.
   */
  private boolean active; // inertial scrolling in progress
  private boolean forward; // scrolling towards larger offsets
  /**
   * Set only by an animated scrollTo; while true a new press is ignored and cannot start a drag.
   */
  private boolean scrollingTo; // animated scroll in progress
  /**
   * Set by a press inside the viewport and cleared by any release; drags are ignored until it is
   * set.
   */
  private boolean started; // touch began inside the viewport

  private Point2 lastPoint;
  /**
   * Zero means the finger has already moved more than 5 px, so resetItems has run; a nonzero value
   * means it has not run yet.
   */
  private int startY; // touch start y
  private int startX; // touch start x
  private int orientation; // 0=vertical, 1=horizontal

  /**
   * Pixels still to travel: the per-frame delta while dragging, the fling distance after release,
   * or the remaining distance of an animated scrollTo.
   */
  private int momentum; // remaining scroll distance
  private int count; // item count
  /**
   * Ranges 0 to 3 and selects the next history slot; once it exceeds 2 the window shifts instead
   * of growing.
   */
  private int historyCount; // number of drag history entries recorded
  /**
   * Slot 0 holds the oldest kept sample, and 0 doubles as no sample, which release checks before
   * building momentum.
   */
  private int[] historyY; // recent Y positions for vertical flick detection
  private int[] historyX; // recent X positions for horizontal flick detection
  
  // indicator color
  private IntTriple color;
  private Button[] items;



  public Scroller() {
	this.touchPoint = new Point2();
	this.lastPoint = new Point2();
	this.position = new Point2();
	this.size = new Size();
	this.indicatorSize = new Size();
	this.color = new IntTriple();
	this.historyY = new int[3];
	this.historyX = new int[3];
	this.offsetY = 0;
	this.offsetX = 0;
	this.momentum = 0;
	this.active = false;
	this.step = 0;
	this.historyCount = 0;
	
	this.lastPoint.x = 0;
	this.lastPoint.y = 0;
	this.started = false;
	// The indicator starts 8 px wide with zero height until setViewport sizes it, and its color
	// defaults to mid grey 127.
	this.indicatorSize.width = 8;
	this.indicatorSize.height = 0;
	this.indicatorY = 0;
	this.indicatorX = 0;
	this.color.x = 127;
	this.color.y = 127;
	this.color.z = 127;
	this.startY = 0;
	this.startX = 0;
	this.scrollingTo = false;
	this.orientation = 0;
	this.count = 0;
	this.items = null;
	for(int i=0; i< 3 ; i++) {
		this.historyY[i] = 0;
		this.historyX[i] = 0;
	}
  }
  


  /**
   * Calls setPressPosition(0, 0) on the first count entries of items, so items must be non-null
   * whenever count is above zero.
   */
  public void resetItems() {
    for (int i=0;i<this.count;i++) {
      this.items[i].setPressPosition(0, 0);
    }
  }



  public void setPosition(int x, int y) {
    this.position.x = x;
    this.position.y = y;
  }



  public void setViewport(int viewWidth, int viewHeight, int extent) {
    this.size.width = viewWidth;
    this.size.height = viewHeight;
    if (this.orientation == 0) {
    	// Extent is raised to at least the viewport size, so the largest offset, extent minus view
    	// size, is never negative.
    	if(extent < this.size.height){
    		this.extentY = this.size.height;
    	}else{
    		this.extentY = extent;
    	}
    	
      this.indicatorSize.width = 8;
      // The bar is view size squared over extent, e.g. a 400 px view over 1000 px of content gives
      // 400 / 2.5 = 160 px.
      this.indicatorSize.height = (int)(this.size.height/((float)this.extentY/this.size.height));
      int i = this.indicatorSize.height;
      if(this.indicatorSize.height-i > 0){
    	  this.indicatorSize.height++;

      }
    }
    if (this.orientation == 1) {
    	if(extent < this.size.width){
    		this.extentX = this.size.width;
    	}else{
    		this.extentX = extent;
    	}
      // Same ratio on the horizontal axis, e.g. a 300 px wide view over 900 px of content gives a
      // 100 px bar, with a fixed 8 px thickness.
      this.indicatorSize.width = (int)(this.size.width/((float)this.extentX/this.size.width));
      this.indicatorSize.height = 8;
      int i = this.indicatorSize.width;
      if(this.indicatorSize.width-i > 0){
    	  this.indicatorSize.width++;
      }
    }
  }



  public void scrollTo(int targetY, boolean animate) {
    // Animated mode only sets up momentum and direction; the movement itself happens over later
    // update calls, and only along the vertical axis.
    if (animate) {
      this.active = true;
      this.scrollingTo = true;
      if (this.offsetY < targetY) {
        this.forward = true;
        this.momentum = targetY - this.offsetY;
        // The distance is clamped so the glide stops at the last valid offset, e.g. offset 100,
        // target 900, extent 1000, view 400 gives momentum 800 cut to 500.
        if (this.offsetY + this.momentum > this.extentY - this.size.height) {
          this.momentum = this.extentY - this.size.height - this.offsetY;
        }
      } else if (this.offsetY > targetY) {
        this.forward = false;
        this.momentum = this.offsetY - targetY;
        // Going back, the distance is limited to the current offset so the glide stops at 0.
        if (this.offsetY - this.momentum < 0) {
          this.momentum = this.offsetY;
        }
      } else {
        // Already at the target, so any running glide is stopped.
        this.momentum = 0;
        this.active = false;
        this.scrollingTo = false;
      }
    } else {
      // Immediate mode jumps and clamps into 0 to extentY minus view height, e.g. -50 becomes 0.
      this.offsetY = targetY;
      if (this.offsetY < 0) {
        this.offsetY = 0;
      }
      if (this.offsetY > this.extentY - this.size.height) {
        this.offsetY = this.extentY - this.size.height;
      }
    }
  }



  public void draw(Renderer2D g) {
    // The stripes go first so the indicator is painted over them.
    drawTrail(g);
    drawIndicator(g);
  }



  /**
   * Touch states: 1 is press, 2 is drag, 3 is release. With no active pointer, state stays 0 and
   * touchPoint keeps its previous value.
   */
  public void handleInput(TouchInput touch) {
    // All three flags are cleared each call, so each stays true for one update only.
    this.pressed = false;
    this.dragging = false;
    this.released = false;
    int state=0;
    if (touch.getActiveCount() > 0) {
      state = touch.getPointerState(0);
      this.touchPoint = touch.getPointerPosition(0);
    }
    if (state == 1) {
      this.pressed = true;
    } else if (state == 2) {
      this.dragging = true;
    } else if (state == 3) {
      this.released = true;
    }
    update();
  }



  public void clearItems() {
    this.items = null;
  }



  /**
   * Fills the viewport white, then draws 50 stripes 20 px apart in a 12-color cycle, shifted by
   * the scroll offset. A stripe is drawn only when its leading edge lies strictly inside the
   * viewport.
   */
  public void drawTrail(Renderer2D g) {
    g.setColorBytes(255, 255, 255);
    g.fillRectAlpha(this.position.x, this.position.y, this.size.width, this.size.height, 255);
    if (this.orientation == 1) {
      int x = 0;
      while (x < 50) {
        int colorIndex = x % 12;
        if (colorIndex == 0) {
          g.setColorBytes(255, 127, 127);
        } else if (colorIndex == 1) {
          g.setColorBytes(225, 165, 127);
        } else if (colorIndex == 2) {
          g.setColorBytes(195, 195, 127);
        } else if (colorIndex == 3) {
          g.setColorBytes(165, 225, 127);
        } else if (colorIndex == 4) {
          g.setColorBytes(127, 255, 127);
        } else if (colorIndex == 5) {
          g.setColorBytes(127, 225, 165);
        } else if (colorIndex == 6) {
          g.setColorBytes(127, 195, 195);
        } else if (colorIndex == 7) {
          g.setColorBytes(127, 165, 225);
        } else if (colorIndex == 8) {
          g.setColorBytes(127, 127, 255);
        } else if (colorIndex == 9) {
          g.setColorBytes(165, 127, 225);
        } else if (colorIndex == 10) {
          g.setColorBytes(195, 127, 195);
        } else {
          g.setColorBytes(225, 127, 165);
        }
        int trailX = this.position.x + 20 + x * 20 - this.offsetX;
        if (trailX > this.position.x && trailX < this.position.x + this.size.height) {
          g.fillRect(trailX, this.position.y + 20, 20, 360);
        }
        x += 1;
      }
    }
    if (this.orientation == 0) {
      int y = 0;
      while (y < 50) {
        int colorIndex = y % 12;
        if (colorIndex == 0) {
          g.setColorBytes(255, 127, 127);
        } else if (colorIndex == 1) {
          g.setColorBytes(225, 165, 127);
        } else if (colorIndex == 2) {
          g.setColorBytes(195, 195, 127);
        } else if (colorIndex == 3) {
          g.setColorBytes(165, 225, 127);
        } else if (colorIndex == 4) {
          g.setColorBytes(127, 255, 127);
        } else if (colorIndex == 5) {
          g.setColorBytes(127, 225, 165);
        } else if (colorIndex == 6) {
          g.setColorBytes(127, 195, 195);
        } else if (colorIndex == 7) {
          g.setColorBytes(127, 165, 225);
        } else if (colorIndex == 8) {
          g.setColorBytes(127, 127, 255);
        } else if (colorIndex == 9) {
          g.setColorBytes(165, 127, 225);
        } else if (colorIndex == 10) {
          g.setColorBytes(195, 127, 195);
        } else {
          g.setColorBytes(225, 127, 165);
        }
        // E.g. with position.y 0 and offsetY 0, stripe 0 starts at y 10 and stripe 1 at y 30;
        // scrolling by 20 moves stripe 1 to y 10.
        int trailY = this.position.y + 10 + y * 20 - this.offsetY;
        if (trailY > this.position.y && trailY < this.position.y + this.size.height) {
          g.fillRect(this.position.x + 20, trailY, 360, 20);
        }
        y += 1;
      }
    }
  }



  public Point2 getPosition() {
    return this.position;
  }



  public void drawIndicator(Renderer2D g) {
    if (this.orientation == 0) {
      // Nothing is drawn when the content fits, and otherwise the bar shows only while a finger is
      // down or a glide runs.
      if (this.extentY <= this.size.height) {
        return;
      }
      if (this.started || this.active) {
        // The vertical bar hugs the right edge of the viewport, and the horizontal bar hugs the
        // bottom edge.
        int x = this.position.x + this.size.width - this.indicatorSize.width;
		int y = this.position.y + this.indicatorY;
		g.setColorBytes(this.color.x, this.color.y, this.color.z);
        g.fillRect(x, y, this.indicatorSize.width, this.indicatorSize.height);
      }
    }
    if (this.orientation == 1) {
      if (this.extentX > this.size.width && (this.started || this.active)) {
        int x = this.position.x + this.indicatorX;
        int y = this.position.y + this.size.height - this.indicatorSize.height;
        g.setColorBytes(this.color.x, this.color.y, this.color.z);
        g.fillRect(x, y, this.indicatorSize.width, this.indicatorSize.height);
      }
    }
  }



  /**
   * Returns the vertical offset only; the horizontal offset has no getter.
   */
  public int getOffset() {
    return this.offsetY;
  }



  public void update() {
    int left = this.position.x;
    int top = this.position.y;
    int right = left + this.size.width;
    int bottom = top + this.size.height;
    // The hit test is strict, so a touch exactly on an edge counts as outside. A release outside
    // still runs the reset below but builds no momentum.
    if (left < this.touchPoint.x && top < this.touchPoint.y && right > this.touchPoint.x && bottom > this.touchPoint.y) {
      if (this.pressed) {
        // A new press stops any fling, clears the history and stores the starting point.
        if (this.started == false && this.scrollingTo == false) {
          this.momentum = 0;
          this.step = 0;
          this.historyCount = 0;
          this.lastPoint.x = this.touchPoint.x;
          this.lastPoint.y = this.touchPoint.y;
          this.active = false;
          this.started = true;
          for (int i=0;i<3;i++) {
            this.historyY[i] = 0;
            this.historyX[i] = 0;
          }
          if (this.orientation == 0) {
            this.startY = this.touchPoint.y;
            this.historyY[0] = this.touchPoint.y;
          }
          if (this.orientation == 1) {
            this.startX = this.touchPoint.x;
            this.historyX[0] = this.touchPoint.x;
          }
        }
      } else if (this.dragging) {
        if (this.started) {
          if (this.orientation == 0) {
            // The offset moves against the finger, e.g. last y 300 and touch y 280 gives momentum
            // 20 and offsetY grows by 20 with forward true.
            if (this.lastPoint.y > this.touchPoint.y) {
              this.momentum = this.lastPoint.y - this.touchPoint.y;
              this.offsetY += this.momentum;
              this.forward = true;
            } else if (this.lastPoint.y < this.touchPoint.y) {
              this.momentum = this.touchPoint.y - this.lastPoint.y;
              this.offsetY -= this.momentum;
              this.forward = false;
            }
            // Clamped into 0 to extentY minus view height after every drag step.
            if (this.offsetY < 0) {
              this.offsetY = 0;
            } else if (this.offsetY > this.extentY - this.size.height) {
              this.offsetY = this.extentY - this.size.height;
            }
            this.lastPoint.x = this.touchPoint.x;
            this.lastPoint.y = this.touchPoint.y;
            // The history keeps the three most recent samples in the current direction. When full,
            // the oldest is dropped and the new sample goes to slot 2.
            if (this.historyCount == 0) {
              this.lastDirection = this.forward;
              this.historyY[0] = this.touchPoint.y;
              this.historyCount += 1;
            } else {
              if (this.lastDirection != this.forward) {
                this.lastDirection = this.forward;
                for (int i=0;i<3;i++) {
                  this.historyY[i] = 0;
                }
                this.historyCount = 0;
              }
              if (this.historyCount > 2) {
                this.historyY[0] = this.historyY[1];
                this.historyY[1] = this.historyY[2];
                this.historyY[2] = this.touchPoint.y;
                this.historyCount = 2;
              } else {
                this.historyY[this.historyCount] = this.touchPoint.y;
                this.historyCount += 1;
              }
            }
            // Once the finger is more than 5 px from startY, e.g. start 200 and now 206,
            // resetItems clears each item's press position. startY then drops to 0 so this runs
            // once per touch.
            if (this.startY > 0 && (this.startY - this.touchPoint.y > 5 || this.touchPoint.y - this.startY > 5)) {
              resetItems();
              this.startY = 0;
            }
          }
          if (this.orientation == 1) {
            if (this.lastPoint.x > this.touchPoint.x) {
              this.momentum = this.lastPoint.x - this.touchPoint.x;
              this.offsetX += this.momentum;
              this.forward = true;
            } else if (this.lastPoint.x < this.touchPoint.x) {
              this.momentum = this.touchPoint.x - this.lastPoint.x;
              this.offsetX -= this.momentum;
              this.forward = false;
            }
            if (this.offsetX < 0) {
              this.offsetX = 0;
            } else if (this.offsetX > this.extentX - this.size.width) {
              this.offsetX = this.extentX - this.size.width;
            }
            this.lastPoint.x = this.touchPoint.x;
            this.lastPoint.y = this.touchPoint.y;
            if (this.historyCount == 0) {
              this.lastDirection = this.forward;
              this.historyX[0] = this.touchPoint.x;
              this.historyCount += 1;
            } else {
              if (this.lastDirection != this.forward) {
                this.lastDirection = this.forward;
                for (int i=0;i<3;i++) {
                  this.historyX[i] = 0;
                }
                this.historyCount = 0;
              }
              if (this.historyCount > 2) {
                this.historyX[0] = this.historyX[1];
                this.historyX[1] = this.historyX[2];
                this.historyX[2] = this.touchPoint.x;
                this.historyCount = 2;
              } else {
                this.historyX[this.historyCount] = this.touchPoint.x;
                this.historyCount += 1;
              }
            }
            if (this.startX > 0 && (this.startX - this.touchPoint.x > 5 || this.touchPoint.x - this.startX > 5)) {
              resetItems();
              this.startX = 0;
            }
          }
        }
      } else if (this.released) {
        if (this.started) {
          // Only the active orientation writes its history array, so just one of these two blocks
          // applies. It sets the fling to 1.8 times the distance from the oldest sample, e.g. 300
          // to 250 gives 90.
          if (this.historyX[0] != 0) {
            if (this.historyX[0] > this.touchPoint.x) {
              this.momentum = (int) ((this.historyX[0] - this.touchPoint.x) * 1.8f);
            } else if (this.historyX[0] < this.touchPoint.x) {
              this.momentum = (int) ((this.touchPoint.x - this.historyX[0]) * 1.8f);
            } else {
              this.momentum = 0;
            }
            this.active = true;
          }
          if (this.historyY[0] != 0) {
            if (this.historyY[0] > this.touchPoint.y) {
              this.momentum = (int) ((this.historyY[0] - this.touchPoint.y) * 1.8f);
            } else if (this.historyY[0] < this.touchPoint.y) {
              this.momentum = (int) ((this.touchPoint.y - this.historyY[0]) * 1.8f);
            } else {
              this.momentum = 0;
            }
            this.active = true;
          }
        }
      }
    }
    // Any release ends the touch, even outside the viewport, clearing the start points and history
    // so the next press starts fresh.
    if (this.released) {
      this.lastPoint.x = 0;
      this.lastPoint.y = 0;
      this.startY = 0;
      this.startX = 0;
      this.historyCount = 0;
      this.started = false;
      for (int i=0;i<3;i++) {
        this.historyY[i] = 0;
        this.historyX[i] = 0;
      }
    }
    if (this.active) {
      // The step is twice the tens digit of momentum, capped at 30, with 1 for values 1 to 9. E.g.
      // 90 steps 18, leaving 72, which steps 14, and so on until the glide decays.
      if (this.momentum >= 150) {
        this.step = 30;
      } else if (this.momentum >= 140) {
        this.step = 28;
      } else if (this.momentum >= 130) {
        this.step = 26;
      } else if (this.momentum >= 120) {
        this.step = 24;
      } else if (this.momentum >= 110) {
        this.step = 22;
      } else if (this.momentum >= 100) {
        this.step = 20;
      } else if (this.momentum >= 90) {
        this.step = 18;
      } else if (this.momentum >= 80) {
        this.step = 16;
      } else if (this.momentum >= 70) {
        this.step = 14;
      } else if (this.momentum >= 60) {
        this.step = 12;
      } else if (this.momentum >= 50) {
        this.step = 10;
      } else if (this.momentum >= 40) {
        this.step = 8;
      } else if (this.momentum >= 30) {
        this.step = 6;
      } else if (this.momentum >= 20) {
        this.step = 4;
      } else if (this.momentum >= 10) {
        this.step = 2;
      } else if (this.momentum >= 1) {
        this.step = 1;
      } else {
        this.step = 0;
      }
      if (this.orientation == 0) {
        if (this.forward) {
          this.offsetY += this.step;
        } else {
          this.offsetY -= this.step;
        }
      }
      if (this.orientation == 1) {
        if (this.forward) {
          this.offsetX += this.step;
        } else {
          this.offsetX -= this.step;
        }
      }
      // Momentum is not reset when the offset hits an edge, so the glide runs out its remaining
      // distance while held at the clamp.
      this.momentum -= this.step;
      // Ending the glide also clears scrollingTo, which lets touches start a new scroll again.
      if (this.momentum <= 0) {
        this.momentum = 0;
        this.active = false;
        this.scrollingTo = false;
      }
      if (this.orientation == 0) {
        if (this.offsetY < 0) {
          this.offsetY = 0;
        } else if (this.offsetY > this.extentY - this.size.height) {
          this.offsetY = this.extentY - this.size.height;
        }
      }
      if (this.orientation == 1) {
        if (this.offsetX < 0) {
          this.offsetX = 0;
        } else if (this.offsetX > this.extentX - this.size.width) {
          this.offsetX = this.extentX - this.size.width;
        }
      }
    }
    if (this.orientation == 0) {
      // The bar position scales the offset by view over extent, e.g. offset 300, extent 1000 and
      // view 400 place it 120 px down. It is recomputed every update, even without input.
      this.indicatorY = (int)(this.offsetY/((float)this.extentY/this.size.height));
    }
    if (this.orientation == 1) {
      this.indicatorX = (int)(this.offsetX/((float)this.extentX/this.size.width));
    }
  }
}

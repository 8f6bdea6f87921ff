/*
 * Keeps one sprite at point 456 drawn from image 355, initially hidden, with a ping-pong alpha
 * animation toward 0 over 30 steps and repeat count -1. pulse shows and blinks it while
 * checkFuriten for the bottom player is nonzero and hides it otherwise. The other hide methods
 * hide it either unconditionally or on the bottom player's turn. create must run before, and
 * release after, the methods that dereference marker.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.peldanex.scene.IntAnimation;
import jp.peldanex.scene.SpriteNode;

public class TurnMarker {
	private SpriteNode marker; private IntAnimation blink;
	private GameLogic game; private GameContext host;

	public TurnMarker(GameLogic gameLogic, GameContext context) { 
			game = gameLogic;
			host = context;

		}

	/// <summary>
	/// マーカー作成
	/// </summary>
	public void create() { 
			ImageBank atlas = host.getTileAtlas();
			PositionTable resources = host.getResources();
			marker = new SpriteNode();
			blink = new IntAnimation();
			blink.start(30, 0);
			blink.setPingPong(true);
			blink.setRepeatCount(-1);
			Point2 position = resources.getPoint( 456);
			marker.setImage(atlas.getImage(355));
			marker.setPosition(position.x, position.y);
			marker.setHidden(true);
		}

	
	public void drawMarker(Renderer2D renderer) { 
			marker.draw(renderer);
		}

	/// <summary>
	/// 解放
	/// </summary>
	public void release() { 
			marker = null;
			blink = null;
		}

	
	public void advance() { 
			marker.stepAnimation();
		}

	
	public void hideOnPlayersTurn() { 
			if (game.getTable().getTeban() == game.getPlayerBottom()) {
				marker.setHidden(true);
			}
		}

	/// <summary>
	/// マーカー表示切替
	/// </summary>
	public void pulse() { 
			if (game.getTable().checkFuriten( game.getPlayerBottom()) != 0) {
				// The blink is attached only when the marker was hidden, so repeated calls while
				// visible leave its running animation alone.
				if (marker.isHidden()) {
					marker.setAlpha( 255);
					marker.setAnimation(blink);
					marker.setHidden( false);
				}
			} else {
				marker.setHidden( true);
			}
		}

	
	public void hide() { 
			marker.setHidden( true);
		}

	
	public void hideForScoring() { 
			marker.setHidden( true);
		}

	

}

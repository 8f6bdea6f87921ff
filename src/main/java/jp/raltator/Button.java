/*
 * Turns single-pointer touch input into press, hold and release states for a rectangular button,
 * and draws it with a per-state image or flat colour plus a centred label. resolveState is the
 * per-frame entry: parseInput reads pointer 0, then canPress, release and canHold run in that
 * order until one returns true. All three share the active flag and the press point. The hit box
 * is position and size shifted and widened by the set offsets, and a hold also needs the first
 * press point inside it.
 */
package jp.raltator;

import jp.obverel.IntTriple;
import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.Size;
import jp.obverel.Texture;
import jp.obverel.TouchInput;

public class Button
{
	/**
	 * Set by parseInput for the current frame from pointer 0's state; at most one is true.
	 */
	private boolean touchDown;
	private boolean touchHeld;
	private boolean touchUp;

	private Point2 touchPoint = new Point2();
	private Point2 position = new Point2();
	/**
	 * dragOffset and sizeDelta shift and widen the hit box for both press and hold; drawing
	 * ignores them.
	 */
	private Point2 dragOffset = new Point2();
	private Point2 extraOffset = new Point2();

	private Size size = new Size();
	private Size sizeDelta = new Size();
	private Size sizeExtra = new Size();

	/**
	 * Touch point where the current press began; canHold requires it to stay inside, and release
	 * sets it back to 0,0.
	 */
	private Point2 pressPosition = new Point2();

	/**
	 * These colours are used as flat fills when a state has no image and useFallback is true;
	 * textColor is for the label.
	 */
	private IntTriple textColor = new IntTriple();
	private IntTriple normalColor = new IntTriple();
	private IntTriple pressedColor = new IntTriple();
	private IntTriple disabledColor = new IntTriple();

	private Texture pressedImage = null;
	private Texture disabledImage = null;
	private Texture normalImage = null;

	private Point2 pressedOffset = new Point2();
	private Point2 normalOffset = new Point2();
	private Point2 disabledOffset = new Point2();

	private Size pressedSize = new Size();
	private Size normalSize = new Size();
	private Size disabledSize = new Size();

	// Returns 1 when pressed, 3 when released, 2 while held inside, else 0.
	public int resolveState(TouchInput input)
	{
		int state;
		
		parseInput(input);

		state = 0;

		// For example, with position 0,0, size 100 by 100 and zero offsets, a touch-down at 50,50
		// returns 1, holding at 60,20 returns 2, and lifting returns 3.
		if (canPress())
		{
			state = 1;
		}
		else if (release())
		{
			state = 3;
		}
		else if (canHold())
		{
			state = 2;
		}

		return state;
	}

	public Point2 getPosition()
	{
		return new Point2(position);
	}

	private String text;

	public void setTransform(int transform)
	{
		this.transform = transform;
	}

	public void setPosition(int x, int y)
	{
		position.x = x;
		position.y = y;
	}

	public void setNormalColor(int r, int g, int b)
	{
		normalColor.x = r;
		normalColor.y = g;
		normalColor.z = b;
	}

	public void setOffsets(int offsetX, int offsetY, int offsetW, int offsetH)
	{
		dragOffset.x = offsetX;
		dragOffset.y = offsetY;
		sizeDelta.width = offsetW;
		sizeDelta.height = offsetH;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	/**
	 * Draws nothing when hidden; otherwise the disabled look wins over pressed, which wins over
	 * normal, and the label is drawn whichever look is chosen.
	 */
	public void draw(Renderer2D graphics)
	{
		if (!hidden)
		{
			float scaleX, scaleY;
			int textX, textY;

			graphics.setTransform(transform);

			if (highlighted)
			{
				graphics.setTransform(2);
			}

			if (!enabled)
			{
				if (disabledImage != null)
				{
					// Scale maps the image's recorded size onto the button size; a 64 by 32 image
					// on a 128 by 32 button gives 2.0 and 1.0.
					scaleX = (float) size.width / disabledSize.width;
					scaleY = (float) size.height / disabledSize.height;

					// The texture gets the button's alpha just for this draw and is set back to
					// 255 right after.
					disabledImage.setAlpha(alpha);
					// Only an exact 1.0 on both axes takes the unscaled region draw; any other
					// ratio takes the scaled call.
					if ((scaleX == 1.0f) && (scaleY == 1.0f))
					{
						graphics.drawTextureRegion(disabledImage, position.x, position.y, disabledOffset.x, disabledOffset.y,
							disabledSize.width, disabledSize.height);
					}
					else
					{
						graphics.drawTextureScaled(disabledImage, position.x, position.y, disabledOffset.x, disabledOffset.y,
							disabledSize.width, disabledSize.height, 0.0f, 0.0f, 0.0f, scaleX, scaleY);
					}
					disabledImage.setAlpha(255);
				}
				else if (useFallback)
				{
					graphics.setColorBytes(disabledColor.x, disabledColor.y, disabledColor.z);
					graphics.fillRectAlpha(position.x, position.y, size.width, size.height, alpha);
				}
			}
			else if (active)
			{
				if (pressedImage != null)
				{
					scaleX = (float) size.width / pressedSize.width;
					scaleY = (float) size.height / pressedSize.height;

					pressedImage.setAlpha(alpha);
					if ((scaleX == 1.0f) && (scaleY == 1.0f))
					{
						graphics.drawTextureRegion(pressedImage, position.x, position.y, pressedOffset.x, pressedOffset.y,
							pressedSize.width, pressedSize.height);
					}
					else
					{
						graphics.drawTextureScaled(pressedImage, position.x, position.y, pressedOffset.x, pressedOffset.y,
							pressedSize.width, pressedSize.height, 0.0f, 0.0f, 0.0f, scaleX, scaleY);
					}
					pressedImage.setAlpha(255);
				}
				else if (useFallback)
				{
					graphics.setColorBytes(pressedColor.x, pressedColor.y, pressedColor.z);
					graphics.fillRectAlpha(position.x, position.y, size.width, size.height, alpha);
				}
			}
			else
			{
				if (normalImage != null)
				{
					scaleX = (float) size.width / normalSize.width;
					scaleY = (float) size.height / normalSize.height;

					normalImage.setAlpha(alpha);
					if ((scaleX == 1.0f) && (scaleY == 1.0f))
					{
						graphics.drawTextureRegion(normalImage, position.x, position.y, normalOffset.x, normalOffset.y,
							normalSize.width, normalSize.height);
					}
					else
					{
						graphics.drawTextureScaled(normalImage, position.x, position.y, normalOffset.x, normalOffset.y,
							normalSize.width, normalSize.height, 0.0f, 0.0f, 0.0f, scaleX, scaleY);
					}
					normalImage.setAlpha(255);
				}
				else if (useFallback)
				{
					graphics.setColorBytes(normalColor.x, normalColor.y, normalColor.z);
					graphics.fillRectAlpha(position.x, position.y, size.width, size.height, alpha);
				}
			}

			// Center the label inside the button.
			textX = ((size.width - graphics.getFont().measureText(text)) / 2) + position.x;
			// For example, height 40, line height 16 and y 5 give (40 - 16) / 2 + 5 = 17; integer
			// division drops any half pixel.
			textY = ((size.height - graphics.getFont().getLineHeight()) / 2) + position.y;

			graphics.setColorBytes(textColor.x, textColor.y, textColor.z);
			graphics.drawString(text, textX, textY);

			// Resets the transform so this button's transform or highlight does not carry over into
			// later draws.
			graphics.setTransform(0);
		}
	}

	/**
	 * Also resets the button size to the image, so the last image setter wins: after a 64 by 32
	 * normal image and an 80 by 40 pressed image, the button is 80 by 40 and the normal image
	 * draws at 1.25 scale.
	 */
	public void setNormalImage(Texture image)
	{
		normalImage = image;

		normalOffset.x = 0;
		normalOffset.y = 0;

		normalSize.width = image.getWidth();
		normalSize.height = image.getHeight();

		size.width = image.getWidth();
		size.height = image.getHeight();
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public Size getSize()
	{
		return new Size(size);
	}

	public void setAlpha(int alpha)
	{
		// Clamps alpha to 0..255; for example 300 becomes 255 and -5 becomes 0.
		alpha = (alpha <= 255) ? alpha : 255;
		this.alpha = (alpha < 0) ? 0 : alpha;
	}

	public void setSize(int width, int height)
	{
		size.width = width;
		size.height = height;
	}

	public void setTextColor(int r, int g, int b)
	{
		textColor.x = r;
		textColor.y = g;
		textColor.z = b;
	}

	public void setPressedImage(Texture image)
	{
		pressedImage = image;

		pressedOffset.x = 0;
		pressedOffset.y = 0;

		pressedSize.width = image.getWidth();
		pressedSize.height = image.getHeight();

		size.width = image.getWidth();
		size.height = image.getHeight();
	}

	/**
	 * Only pointer 0 is read; with no active pointer the state stays 0 and all three flags stay
	 * false, though touchPoint is still read from pointer 0.
	 */
	void parseInput(TouchInput input)
	{
		int state;

		touchPoint = input.getPointerPosition(0);

		touchDown = false;
		touchHeld = false;
		touchUp = false;

		state = 0;
		if (input.getActiveCount() > 0)
		{
			state = input.getPointerState(0);
		}

		if (state == 1)
		{
			touchDown = true;
		}
		else if (state == 2)
		{
			touchHeld = true;
		}
		else if (state == 3)
		{
			touchUp = true;
		}
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public void clearImages()
	{
		pressedImage = null;
		disabledImage = null;
		normalImage = null;
	}

	public void setPressPosition(int lastX, int lastY)
	{
		pressPosition.x = lastX;
		pressPosition.y = lastY;
	}

	public void setDisabledImage(Texture image)
	{
		disabledImage = image;

		disabledOffset.x = 0;
		disabledOffset.y = 0;

		disabledSize.width = image.getWidth();
		disabledSize.height = image.getHeight();

		size.width = image.getWidth();
		size.height = image.getHeight();
	}

	/**
	 * Starts enabled, visible, inactive and opaque with an empty label and zero size, so with zero
	 * offsets nothing can be pressed until a size or image is set.
	 */
	public Button()
	{
		position.x = 0;
		position.y = 0;
		dragOffset.x = 0;
		dragOffset.y = 0;

		size.width = 0;
		size.height = 0;
		sizeDelta.width = 0;
		sizeDelta.height = 0;

		pressPosition.x = 0;
		pressPosition.y = 0;

		active = false;
		enabled = true;
		highlighted = false;
		hidden = false;

		transform = 0;
		alpha = 255;

		text = "";

		textColor.x = 10;
		textColor.y = 10;
		textColor.z = 10;

		normalColor.x = 255;
		normalColor.y = 127;
		normalColor.z = 127;

		disabledColor.x = 127;
		disabledColor.y = 127;
		disabledColor.z = 255;

		pressedColor.x = 127;
		pressedColor.y = 255;
		pressedColor.z = 127;

		pressedImage = null;
		disabledImage = null;
		normalImage = null;

		pressedOffset.x = 0;
		pressedOffset.y = 0;
		normalOffset.x = 0;
		normalOffset.y = 0;
		disabledOffset.x = 0;
		disabledOffset.y = 0;

		pressedSize.width = 0;
		pressedSize.height = 0;
		normalSize.width = 0;
		normalSize.height = 0;
		disabledSize.width = 0;
		disabledSize.height = 0;
	}

	/**
	 * Set by canPress on a hit, kept or cleared by canHold, cleared by release; draw uses it to
	 * pick the pressed look.
	 */
	private boolean active;
	private boolean enabled;
	private boolean highlighted;
	private boolean hidden;

	private int transform;
	private int alpha;
	
	/**
	 * Starts a press only on a touch-down frame while enabled and not already active, and only
	 * when the point lies strictly inside the box: with x 0 and width 100, touches at x 0 or 100
	 * miss and 1 to 99 hit.
	 */
	boolean canPress()
	{
		int x, y, w, h;
		boolean result;

		x = position.x + dragOffset.x;
		y = position.y + dragOffset.y;
		w = size.width + sizeDelta.width;
		h = size.height + sizeDelta.height;

		result = true;

		if (!active && touchDown && enabled)
		{
			if ((x < touchPoint.x) && (y < touchPoint.y) && ((x + w) > touchPoint.x) && ((y + h) > touchPoint.y))
			{
				active = true;
				pressPosition.x = touchPoint.x;
				pressPosition.y = touchPoint.y;
			}
			else
			{
				result = false;
			}
		}
		else
		{
			result = false;
		}

		return result;
	}

	// Stays active only while both the current and the press point lie inside.
	boolean canHold()
	{
		int x, y, w, h, lastX, lastY;
		boolean result;

		x = position.x + dragOffset.x + extraOffset.x;
		y = position.y + dragOffset.y + extraOffset.y;
		w = size.width + sizeDelta.width + sizeExtra.width;
		h = size.height + sizeDelta.height + sizeExtra.height;

		lastX = pressPosition.x;
		lastY = pressPosition.y;

		result = true;

		// Any frame without a held touch, or while disabled, clears active, so a press is dropped
		// if the next frame brings no input.
		if (touchHeld && enabled)
		{
			// A point on an edge counts as outside, as in canPress.
			if ((x >= touchPoint.x) || (y >= touchPoint.y) || ((x + w) <= touchPoint.x) || ((y + h) <= touchPoint.y))
			{
				active = false;
				result = false;
			}
			else if ((x >= lastX) || (y >= lastY) || ((x + w) <= lastX) || ((y + h) <= lastY))
			{
				active = false;
				result = false;
			}
			else
			{
				active = true;
			}
		}
		else
		{
			active = false;
			result = false;
		}

		return result;
	}

	/**
	 * On any touch-up it clears active and the press point, but returns true only if the button
	 * was active and enabled, so lifting after sliding off gives no release.
	 */
	boolean release()
	{
		boolean result;

		result = false;

		if (active && touchUp && enabled)
		{
			active = false;
			pressPosition.x = 0;
			pressPosition.y = 0;
			result = true;
		}
		else if (touchUp)
		{
			active = false;
			pressPosition.x = 0;
			pressPosition.y = 0;
		}
		return result;
	}

	private boolean useFallback = true;
}

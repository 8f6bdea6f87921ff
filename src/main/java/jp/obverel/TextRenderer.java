/*
 * Draws strings with OpenGL ES by caching characters on demand into one 512x512 alpha texture. The
 * texture is a grid of glyphSize-wide, lineHeight-tall cells, and each character is drawn as one
 * textured quad. setGlyphSize queues TextRendererInit on the GL thread to build the paint, staging
 * bitmap, texture and cell table, and waits for it to finish. drawText must then run on the GL
 * thread with that texture bound, since cacheGlyph uploads into whatever texture is bound. When
 * every cell is used, cells are reused in order from the top.
 */
package jp.obverel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class TextRenderer
{
	int glyphSize;
	int cursorX;
	int cursorY;
	/**
	 * Maps a UTF-16 code to its cell index, or -1 when not cached. The length is 65535, so
	 * drawText skips code 0xFFFF.
	 */
	short [] charToGlyph = new short[65535];
	Bitmap bitmap;
	Canvas canvas;
	Paint paint;
	volatile boolean ready;
	int texture;
	GlyphInfo [] glyphs;
	int lineHeight;
	int baseline;
	private ByteBuffer [] buffers = new ByteBuffer[2]; // vertices and tex coords
	private short [] vertices = new short[8];
	private float [] texCoords = new float[8];
	private ShortBuffer vertexBuffer;
	private FloatBuffer texBuffer;
	private int alpha;
	
	public TextRenderer()
	{
		// Allocate buffers
		buffers[0] = ByteBuffer.allocateDirect(vertices.length * 4);
		buffers[0].order(ByteOrder.nativeOrder());
		vertexBuffer = buffers[0].asShortBuffer();
		
		buffers[1] = ByteBuffer.allocateDirect(texCoords.length * 4);
		buffers[1].order(ByteOrder.nativeOrder());
		texBuffer = buffers[1].asFloatBuffer();

		// Default text alpha
		alpha = 255;
	}
	
	/**
	 * Draws one character into the one-cell staging bitmap, uploads it at the cursor cell, and
	 * evicts whatever character held that cell before.
	 */
	private void cacheGlyph(int charCode, String text)
	{
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		canvas.drawText(text, 0, baseline, paint);
		GLUtils.texSubImage2D(GL11.GL_TEXTURE_2D, 0, cursorX, cursorY, bitmap);
		
		// Example with glyphSize 32 and lineHeight 38: cursor (64, 76) gives 2 + 2*16 = 34,
		// matching TextRendererInit's row-major grid of 512/glyphSize cells per row.
		int glyphNum = (cursorX / glyphSize) + ((cursorY / lineHeight) * (512/glyphSize));

		// Unmaps the evicted character so it is re-cached on next use instead of drawing this
		// cell's new glyph.
		if (glyphs[glyphNum].charCode != -1)
			charToGlyph[glyphs[glyphNum].charCode] = -1;
		charToGlyph[charCode] = (short)glyphNum;
		glyphs[glyphNum].charCode = charCode;
		glyphs[glyphNum].advance = (int)paint.measureText(text);
		
		cursorX += glyphSize;
		// With glyphSize 32, after the cell at x=480 the cursor reaches 512 and wraps to the next
		// row. Past the last full row it returns to the top, overwriting the oldest cells.
		if (cursorX + glyphSize > 512)
		{
			cursorX = 0;
			cursorY += lineHeight;
			if (cursorY + lineHeight > 512)
				cursorY = 0;
		}
	}
	
	int getTexture()
	{
		return texture;
	}
	
	public int measureText(String text)
	{
		return (int)paint.measureText(text);
	}

	public int getLineHeight()
	{
		return lineHeight;
	}
	
	void drawText(String text, int x, int y)
	{
		GL11 gl = (GL11) GameRenderer.getGL();
		
		for (int i = 0; i < text.length(); i++)
		{
			int code = text.charAt(i);
			if (code >= charToGlyph.length)
				continue;
			// Spaces are never cached; they advance by the measured width of "0".
			if (code == ' ')
				x += (int)paint.measureText("0");
			else
			{
				if (charToGlyph[code] == -1)
					cacheGlyph(code, "" + text.charAt(i));
				
				GlyphInfo glyph = glyphs[charToGlyph[code]];
				
				// The quad covers a full cell at (x, y), in the order top-left, bottom-left,
				// top-right, bottom-right that a triangle strip needs.
				vertices[0] = (short)(x);
				vertices[1] = (short)(y);
				
				vertices[2] = (short)(x);
				vertices[3] = (short)(y + lineHeight);
				
				vertices[4] = (short)(x + glyphSize);
				vertices[5] = (short)(y);
				
				vertices[6] = (short)(x + glyphSize);
				vertices[7] = (short)(y + lineHeight);
				vertexBuffer.put(vertices);
				// Rewinds after put so GL reads from the start, because the same buffers are
				// refilled for every character.
				vertexBuffer.position(0);
				gl.glVertexPointer(2, GL10.GL_SHORT, 0, vertexBuffer);
				
				texCoords[0] = glyph.u0;
				texCoords[1] = glyph.v0;

				texCoords[2] = glyph.u0;
				texCoords[3] = glyph.v1;

				texCoords[4] = glyph.u1;
				texCoords[5] = glyph.v0;

				texCoords[6] = glyph.u1;
				texCoords[7] = glyph.v1;
				texBuffer.put(texCoords);
				texBuffer.position(0);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);

				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

				// Moves by the measured advance rather than the cell width, so characters sit at
				// their own spacing.
				x += glyph.advance;
			}
		}
	}

	/**
	 * Spins until the GL thread has run the queued init. It must not be called on the GL thread,
	 * because the queued event could then never run and the loop would never end.
	 */
	public boolean setGlyphSize(int newSize)
	{
		ready = false;
		glyphSize = newSize;
		
		ActivityHolder.getSurfaceView().queueEvent(new TextRendererInit(this));
		while (!ready)
			Thread.yield();
		
		return true;
	}
	
	public int getGlyphSize()
	{
		return glyphSize;
	}
	
	/**
	 * The cell's width; its height is lineHeight.
	 */
	public int getCellSize()
	{
		return glyphSize;
	}

	public int getAlpha()
	{
		return alpha;
	}
	
}

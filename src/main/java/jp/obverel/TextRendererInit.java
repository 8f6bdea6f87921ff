/*
 * Runs on the GL thread to rebuild a TextRenderer for its current glyphSize. It creates a bold
 * monospace, black, antialiased paint, a one-cell alpha bitmap for drawing single glyphs, and an
 * empty 512x512 alpha texture with linear filtering and edge clamping. It then resets every char
 * mapping and the cursor and lays out the cell grid with precomputed texture coordinates.
 */
package jp.obverel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL11;

class TextRendererInit implements Runnable
{
	final TextRenderer textRenderer;

	TextRendererInit(TextRenderer renderer)
	{
		textRenderer = renderer;
	}

	public void run()
	{
		textRenderer.paint = new Paint();
		textRenderer.paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));

		textRenderer.paint.setTextSize(textRenderer.glyphSize);
		textRenderer.paint.setARGB(255, 0, 0, 0);
		textRenderer.paint.setAntiAlias(true);
		Paint.FontMetrics fontMetrics = textRenderer.paint.getFontMetrics();
		textRenderer.baseline = textRenderer.glyphSize - 2;
		// Cell height spans the font's top-to-bottom extent. For example, top -29.7 and bottom 7.6
		// give 8 - (-29) = 37.
		textRenderer.lineHeight = (int) Math.ceil(fontMetrics.bottom)
				- (int) Math.ceil(fontMetrics.top);

		// Create the bitmap and canvas for drawing glyphs to.
		textRenderer.bitmap = Bitmap.createBitmap(textRenderer.glyphSize, textRenderer.lineHeight,
				Bitmap.Config.ALPHA_8);
		textRenderer.canvas = new Canvas(textRenderer.bitmap);

		// Clear the char mapping table
		for (int i = 0; i < 65535; i++)
			textRenderer.charToGlyph[i] = -1;

		GL11 gl = (GL11) GameRenderer.getGL();
		// This blank bitmap only sizes the texture; cacheGlyph fills cells later with
		// texSubImage2D.
		Bitmap bmp = Bitmap.createBitmap(512, 512, Bitmap.Config.ALPHA_8);

		int textures[] = new int[1];
		gl.glGenTextures(1, textures, 0);

		gl.glBindTexture(GL11.GL_TEXTURE_2D, textures[0]);

		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER,
				GL11.GL_LINEAR);

		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER,
				GL11.GL_LINEAR);

		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S,
				GL11.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T,
				GL11.GL_CLAMP_TO_EDGE);

		gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE,
				GL11.GL_MODULATE);

		GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, bmp, 0);

		// Setup glyph info
		textRenderer.cursorX = 0;
		textRenderer.cursorY = 0;
		int numGlyphsX = 512 / textRenderer.glyphSize;
		// Integer division drops partial cells at the right and bottom. For example, glyphSize 32
		// and lineHeight 37 give 16 x 13 = 208 cells.
		int numGlyphsY = 512 / textRenderer.lineHeight;
		textRenderer.glyphs = new GlyphInfo[numGlyphsX * numGlyphsY];
		for (int y = 0; y < numGlyphsY; y++)
		{
			for (int x = 0; x < numGlyphsX; x++)
			{
				int i = (y * numGlyphsX) + x;
				textRenderer.glyphs[i] = new GlyphInfo();
				textRenderer.glyphs[i].charCode = -1;
				// Each coordinate is a cell's pixel edge divided by the 512-pixel texture size.
				textRenderer.glyphs[i].u0 = (x * textRenderer.glyphSize) / 512f;
				textRenderer.glyphs[i].v0 = (y * textRenderer.lineHeight) / 512f;
				textRenderer.glyphs[i].u1 = ((x * textRenderer.glyphSize) + textRenderer.glyphSize) / 512f;
				textRenderer.glyphs[i].v1 = ((y * textRenderer.lineHeight) + textRenderer.lineHeight) / 512f;
			}
		}

		textRenderer.texture = textures[0];
		// Set last: because ready is volatile, the thread waiting in setGlyphSize sees all the
		// earlier writes once it reads true.
		textRenderer.ready = true;
	}
}

/*
 * Turns an image resource into an OpenGL texture. loadFromResource queues LoadTextureTask on the
 * surface view's GL thread and spins until loadDone is set. loadBitmap decodes the image and pads
 * it to power-of-two dimensions. It then computes inset texture coordinates and uploads the
 * pixels. release queues DeleteTextureTask to free the GL name. Alpha values are only stored here
 * for drawing code to read.
 */
package jp.obverel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class Texture {

	/**
	 * Set only after a successful upload. It guards release against deleting twice.
	 */
	private boolean ready = false;

	/**
	 * Read by DeleteTextureTask on the GL thread.
	 */
	int textureId;

	/**
	 * Size of the decoded image. textureWidth and textureHeight hold the padded size.
	 */
	private int width;
	private int height;

	private int alpha = 255;
	private float alphaScale = 1.0f;

	private int textureWidth;
	private int textureHeight;

	private float minU;
	private float minV;
	private float maxU;
	private float maxV;

	private boolean hasAlpha = false;

	/**
	 * Smallest power of two at least n. For example, 100 gives 128 and 64 stays 64.
	 */
	private int nextPowerOfTwo(int n) {
		int x;
		for (x = 1; x < n; x *= 2);
		return x;
	}

	/**
	 * Must run on the GL thread because it issues GL calls.
	 */
	final boolean loadBitmap()
	{
		Bitmap bitmap = null;
		Bitmap bitmap2 = null;
		InputStream stream = null; 

		try
		{
		    stream = ActivityHolder.getContext().getResources().openRawResource(resId);
			bitmap = BitmapFactory.decodeStream(stream);

			hasAlpha = bitmap.hasAlpha(); 

			width  = bitmap.getWidth();
			height = bitmap.getHeight();

			int w1 = bitmap.getWidth();
			int w2 = nextPowerOfTwo(w1);
			int h1 = bitmap.getHeight();
			int h2 = nextPowerOfTwo(h1);

			if (w1 == w2 && h1 == h2 ) {
				textureWidth  = bitmap.getWidth();
				textureHeight = bitmap.getHeight();
			} else {
				// A 100x60 image is copied row by row into the top-left of a 128x64 bitmap. The
				// padding keeps the new bitmap's initial transparent pixels.
				bitmap2 = Bitmap.createBitmap(w2, h2, Bitmap.Config.ARGB_8888);
				int pixels[] = new int[w1];
				for (int y = 0; y < h1; y++) {
					bitmap.getPixels(pixels, 0, w1, 0, y, w1, 1);
					bitmap2.setPixels(pixels, 0, w1, 0, y, w1, 1);
				}
				textureWidth  = bitmap2.getWidth();
				textureHeight = bitmap2.getHeight();
			}

			// Coordinates are inset half a texel from the image edges. For example, w1 100 and w2
			// 128 give minU 0.5/128 ≈ 0.0039 and maxU 99.5/128 ≈ 0.777.
			minU = ( 0 + 0.5f) / w2;
			minV = ( 0 + 0.5f) / h2;
			maxU = (w1 - 0.5f) / w2;
			maxV = (h1 - 0.5f) / h2;

			final GL10 gl = GameRenderer.getGL();
			final int[] texture = new int[1];
			gl.glGenTextures(1, texture, 0);

			Renderer2D.bindTexture(-1);
			Renderer2D.bindTexture(texture[0]);

			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT );
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT );

			// Modulate multiplies each texel by the current color, which lets vertex color and
			// alpha tint the image.
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

			if (w1 == w2 && h1 == h2 ) {
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			} else {
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap2, 0);
			}
            textureId = texture[0];

            ready = true;
		}
		catch (Exception e)
		{
			Logger.log("YukiImage.load() error:" + e);
			return false;
		}
		finally
		{
			if (stream != null){
				try {
					stream.close();
				} catch (Exception e) {
				}
			}
			// GL keeps its own copy after texImage2D, so both bitmaps are recycled even on
			// success.
			if (bitmap != null) {
				bitmap.recycle();
			}
			if (bitmap2 != null) {
				bitmap2.recycle();
			}
		}
		return true;
	}

	int getTextureId() {
		return textureId;
	}

	/**
	 * Volatile, so the spinning caller sees the GL thread's write.
	 */
	volatile boolean loadDone;

	private int resId;

	/**
	 * Shared by every Texture. The task writes it just before setting loadDone.
	 */
	static volatile boolean loadResult;

	/**
	 * Blocks until the GL thread has run the load. Calling this on the GL thread itself would
	 * never return.
	 */
	public boolean loadFromResource(int resourceId)
	{
		boolean result = false;
		resId = resourceId;
		try {
			loadDone = false;

			GLSurfaceView view = ActivityHolder.getSurfaceView();
			view.queueEvent( new LoadTextureTask(this) );

			while (!loadDone){
				Thread.yield();
			}

			if (!loadResult) {
				throw new Exception("load image");
			}

			result = true;
		} catch (Exception e) {
			Logger.log("YukiImage.load(int) error:" + e);
		}
		return result;
	}

	/**
	 * Clamps to 0–255. For example, 128 gives an alphaScale of about 0.502.
	 */
	public void setAlpha( int a) {
		a = (0 > a ) ? 0 : a;
		a = (a <= 255) ? a : 255;
		alphaScale = a / 255.0f;
		alpha = a;
	}

	boolean hasAlpha() {
		return hasAlpha;
	}

	float getMinU() {
		return minU;
	}

	float getMinV() {
		return minV;
	}

	float getMaxU() {
		return maxU;
	}

	float getMaxV() {
		return maxV;
	}

	int getTextureWidth() {
		return textureWidth;
	}

	int getTextureHeight() {
		return textureHeight;
	}

	/**
	 * A second call does nothing, because ready is cleared before the delete is queued.
	 */
	public void release() {
		if(ready) {
			ready = false;

			GLSurfaceView view = ActivityHolder.getSurfaceView();
			view.queueEvent( new DeleteTextureTask(this) );
		};
	}

	public boolean isReady() {
		return ready;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getAlpha() {
		return alpha;
	}

	float getAlphaScale() {
		return alphaScale;
	}
}

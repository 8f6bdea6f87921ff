/*
 * Draws 2D rectangles, lines, text and textured quads with OpenGL ES 1.x fixed-function calls, and
 * caches color, texture enable, blend enable and the bound texture so that repeated state changes
 * skip the GL call. Each draw shifts its coordinates by offset and writes a quad or line into
 * shared direct buffers. It then sets state through the cached setters and calls glDrawArrays.
 * beginFrame must run before any drawing in a frame: it builds a y-down orthographic projection,
 * scaled when a virtual size is set, and resets the caches after invalidate. setVirtualSize
 * derives the scale and centering offset that the draws and setClip use.
 */
package jp.obverel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Renderer2D {
    /**
     * Static, so every instance shares it, and so does any caller of bindTexture. A value of -1
     * matches no texture id, so the next bind always reaches GL.
     */
    private static int boundTexture;
    /**
     * Scratch texture coordinates for the quad being drawn. Every texture draw overwrites them
     * before reading them.
     */
    private float u0;
    private float v0;
    private float u1;
    private float v1;
    /**
     * Current draw color in the 0..1 range, set by setColorBytes. Fills, lines and text use it,
     * while texture draws use white or alphaScale instead.
     */
    private float red;
    private float green;
    private float blue;
    /**
     * The color last sent to glColor4f. beginFrame's reset sets these to -1, which no 0..1 color
     * equals, so the next setColor always issues the call.
     */
    private float lastRed;
    private float lastGreen;
    private float lastBlue;
    private float lastAlpha;
    /**
     * These mirror GL_TEXTURE_2D and the alpha-test and blend pair as last set through the
     * setters. They are valid only while GL state changes go through this class.
     */
    private boolean textureEnabled;
    private boolean blendEnabled;
    private ShortBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    /**
     * Direct byte buffers in native order that back vertexBuffer and texCoordBuffer. The GL
     * pointer calls read these raw bytes after the Java arrays are copied in.
     */
    private ByteBuffer[] buffers;
    /**
     * Every draw copies all 10 shorts, but quads read only the first 8 and lines only the first 4.
     */
    private short[] vertices;
    private float[] texCoords;
    /**
     * Added to every draw coordinate. setOffset and setVirtualSize both write it, so a later
     * setVirtualSize replaces a manual offset.
     */
    private Point2 offset;
    /**
     * Last scissor rectangle in scaled pixels, without the viewport offset.
     */
    private Rect clip;
    /**
     * A zero width or height means no virtual resolution is set: setClip then treats coordinates
     * as pixels and beginFrame applies no scale.
     */
    private Size virtualSize;
    private Vec2F scale;
    private boolean needsInit;
    private float alpha;
    private Point2 scratchOffset;
    private Size scratchSize;
    /**
     * Centering offset in virtual units from setVirtualSize. Only setClip reads it, scaled to
     * pixels there.
     */
    private Point2 viewportOffset;
    /**
     * Read by the texture draws: 1 to 3 rotate by 90, 180 or 270 degrees, 4 and 5 mirror, and any
     * other value draws the texture unchanged.
     */
    private int transform;
    /**
     * When null, every text method returns without drawing.
     */
    private TextRenderer font;

    /**
     * Renderers are created with needsInit set, so the first beginFrame resets GL state and the
     * caches. Resetting the static boundTexture here also forces the next bind to reach GL.
     */
    Renderer2D() {
        this.buffers = new ByteBuffer[2];
        this.vertices = new short[10];
        this.texCoords = new float[8];
        this.offset = new Point2();
        this.clip = new Rect();
        this.virtualSize = new Size();
        this.scale = new Vec2F();
        this.needsInit = true;
        this.alpha = 1.0f;
        this.scratchOffset = new Point2();
        this.scratchSize = new Size();
        this.viewportOffset = new Point2();
        this.transform = 0;
        this.font = null;
        // 10 shorts times 4 bytes gives 40 bytes, or 20 shorts of room, which is more than the 10
        // shorts put per draw. The texture-coordinate buffer gets 8 times 4 bytes, exactly 8
        // floats.
        this.buffers[0] = ByteBuffer.allocateDirect(this.vertices.length * 4);
        this.buffers[0].order(ByteOrder.nativeOrder());
        this.vertexBuffer = this.buffers[0].asShortBuffer();
        this.buffers[1] = ByteBuffer.allocateDirect(this.texCoords.length * 4);
        this.buffers[1].order(ByteOrder.nativeOrder());
        this.texCoordBuffer = this.buffers[1].asFloatBuffer();
        Renderer2D.boundTexture = -1;
    }

    /**
     * Floats are compared exactly, so only a bit-identical repeat skips the call. Any other
     * change, even a tiny one, reaches GL.
     */
    private void setColor(final float red, final float green, final float blue, final float alpha) {
        if (red != this.lastRed || green != this.lastGreen || blue != this.lastBlue || alpha != this.lastAlpha) {
            this.lastRed = red;
            this.lastGreen = green;
            this.lastBlue = blue;
            this.lastAlpha = alpha;
            GameRenderer.getGL().glColor4f(this.lastRed, this.lastGreen, this.lastBlue, this.lastAlpha);
        }
    }

    private void setTextureEnabled(final boolean enabled) {
        if (this.textureEnabled != enabled) {
            this.textureEnabled = enabled;
            if (enabled) {
                GameRenderer.getGL().glEnable(GL10.GL_TEXTURE_2D);
            }
            else {
                GameRenderer.getGL().glDisable(GL10.GL_TEXTURE_2D);
            }
        }
    }

    /**
     * The cache tracks only binds made through this method. If the binding changes any other way,
     * boundTexture must be reset to -1, as beginFrame does after invalidate, or a needed bind is
     * skipped.
     */
    static void bindTexture(final int texture) {
        if (Renderer2D.boundTexture != texture) {
            Renderer2D.boundTexture = texture;
            GameRenderer.getGL().glBindTexture(GL10.GL_TEXTURE_2D, texture);
        }
    }

    /**
     * Alpha test and blending are always switched as a pair. The alpha function itself is not set
     * here.
     */
    private void setBlendEnabled(final boolean enabled) {
        if (this.blendEnabled != enabled) {
            this.blendEnabled = enabled;
            if (enabled) {
                GameRenderer.getGL().glEnable(GL10.GL_ALPHA_TEST);
                GameRenderer.getGL().glEnable(GL10.GL_BLEND);
            }
            else {
                GameRenderer.getGL().glDisable(GL10.GL_ALPHA_TEST);
                GameRenderer.getGL().glDisable(GL10.GL_BLEND);
            }
        }
    }

    /**
     * Only marks the state. The reset happens in the next beginFrame, which must run before
     * drawing uses the cached GL state again.
     */
    public void invalidate() {
        this.needsInit = true;
    }

    /**
     * Stays in effect for every later texture draw until it is changed again.
     */
    public void setTransform(final int transform) {
        this.transform = transform;
    }

    public void setOffset(final int x, final int y) {
        this.offset.x = x;
        this.offset.y = y;
    }

    /**
     * Converts 0..255 bytes to GL floats, so 255 gives 1.0 and 128 gives about 0.502. Values are
     * not clamped here.
     */
    public void setColorBytes(final int red, final int green, final int blue) {
        this.red = red / 255.0f;
        this.green = green / 255.0f;
        this.blue = blue / 255.0f;
    }

    /**
     * Converts a top-left-origin rectangle into GL's bottom-left scissor origin. Without a virtual
     * size, a 480-pixel-high screen with y=10 and height=100 gives scissorY=370. With scale 1.5
     * and virtual height 320, y=10 and height=100 become 15 and 150, so
     * scissorY=(int)(480-15)-150=315. The scaled viewport offset is then added.
     */
    public void setClip(int x, int y, int width, int height) {
        final GL11 gl = (GL11)GameRenderer.getGL();
        int scissorY;
        if (this.virtualSize.width == 0 || this.virtualSize.height == 0) {
            scissorY = GameRenderer.getScreenHeight() - y - height;
        }
        else {
            x = (int)(x * this.scale.x);
            y = (int)(y * this.scale.y);
            width = (int)(width * this.scale.x);
            height = (int)(height * this.scale.y);
            scissorY = (int)(this.virtualSize.height * this.scale.y - y) - height;
        }
        gl.glEnable(GL10.GL_SCISSOR_TEST);
        // viewportOffset is added only here, scaled to pixels like x and y. The draw calls add it
        // through offset, which setVirtualSize sets to the same values.
        gl.glScissor((int)(this.viewportOffset.x * this.scale.x) + x, scissorY + (int)(this.viewportOffset.y * this.scale.y), width, height);
        this.clip.x = x;
        this.clip.y = y;
        this.clip.width = width;
        this.clip.height = height;
    }

    /**
     * Fills a rectangle in the current color at alpha/255 opacity with standard source-alpha
     * blending. For example, alpha 128 gives about 50 percent. The strip order is top-left,
     * bottom-left, top-right, bottom-right. Coordinates are cast to short, so values outside
     * -32768..32767 wrap.
     */
    public void fillRectAlpha(int x, int y, int width, int height, int alpha) {
        final GL11 gl = (GL11)GameRenderer.getGL();
        x = this.offset.x + x;
        y = this.offset.y + y;
        this.vertices[0] = (short)x;
        this.vertices[1] = (short)y;
        this.vertices[2] = (short)x;
        this.vertices[3] = (short)(y + height);
        this.vertices[4] = (short)(x + width);
        this.vertices[5] = (short)y;
        this.vertices[6] = (short)(x + width);
        this.vertices[7] = (short)(y + height);
        // put advances the buffer position to the end of the copied data. Rewinding to 0 makes
        // glVertexPointer read from the start and makes the next put overwrite from index 0.
        this.vertexBuffer.put(this.vertices);
        this.vertexBuffer.position(0);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        this.setTextureEnabled(false);
        this.setBlendEnabled(true);
        this.setColor(this.red, this.green, this.blue, alpha / 255.0f);
        gl.glVertexPointer(2, GL10.GL_SHORT, 0, this.vertexBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Subtraction binds tighter than >>, so x is half the free width. For example, virtual width
     * 320 and text width 100 give x=110 before drawString adds the offset. The state set here is
     * set again by drawString, and the caches turn the repeats into no GL calls.
     */
    public void drawStringCentered(final String text, final int y) {
        if (this.font != null) {
            int x;
            if (this.virtualSize.width > 0) {
                x = this.virtualSize.width - this.font.measureText(text) >> 1;
            }
            else {
                x = GameRenderer.getScreenWidth() - this.font.measureText(text) >> 1;
            }
            this.setTextureEnabled(true);
            this.setBlendEnabled(true);
            if (this.font.getAlpha() == 255) {
                this.setColor(this.red, this.green, this.blue, 1.0f);
            }
            else {
                this.setColor(this.red, this.green, this.blue, this.font.getAlpha() / 255.0f);
            }
            bindTexture(this.font.getTexture());
            this.drawString(text, x, y);
        }
    }

    /**
     * Returns early when the start point lies past the right or bottom edge in virtual units, that
     * is screen size divided by scale, or more than one cell above the top. Coordinates are in the
     * same units as the other draws.
     */
    public void drawString(final String text, final int x, final int y) {
        if (this.font != null) {
            final int drawX = x + this.offset.x;
            final int drawY = y + this.offset.y;
            if (drawX > GameRenderer.getScreenWidth() / this.scale.x || drawY < -this.font.getCellSize() || drawY > GameRenderer.getScreenHeight() / this.scale.y) {
                return;
            }
            // The drawX < 0 test short-circuits, so measureText runs only for strings that start
            // left of the screen. Such a string is skipped only when it ends left of x=0.
            if (drawX < 0 && drawX < -this.font.measureText(text)) {
                return;
            }
            final GL11 gl = (GL11)GameRenderer.getGL();
            // Glyph colors are weighted by their own alpha. Texture draws use GL_ONE instead.
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            this.setTextureEnabled(true);
            this.setBlendEnabled(true);
            if (this.font.getAlpha() == 255) {
                this.setColor(this.red, this.green, this.blue, 1.0f);
            }
            else {
                this.setColor(this.red, this.green, this.blue, this.font.getAlpha() / 255.0f);
            }
            bindTexture(this.font.getTexture());
            this.font.drawText(text, drawX, drawY);
        }
    }

    /**
     * Draws the text eight times in the second color, shifted one unit in each direction including
     * the diagonals, then once on top in the first color. This makes nine drawString calls. It
     * leaves the current color set to the first color afterward.
     */
    public void drawOutlinedString(final String text, final int x, final int y, final int red, final int green, final int blue, final int red2, final int green2, final int blue2) {
        if (this.font != null) {
            final int[][] array = { { -1, 0 }, { -1, -1 }, { 0, -1 }, { 1, -1 }, { 1, 0 }, { 1, 1 }, { 0, 1 }, { -1, 1 } };
            this.setColorBytes(red2, green2, blue2);
            for (int i = 0; i < 8; ++i) {
                this.drawString(text, array[i][0] + x, array[i][1] + y);
            }
            this.setColorBytes(red, green, blue);
            this.drawString(text, x, y);
        }
    }

    void endFrame(final GL10 gl) {
    }

    /**
     * glOrthof with top=0 and bottom=height makes y grow downward from the top-left corner.
     * glScalef follows it, so with scale 1.5 a virtual point (100,100) lands on pixel (150,150).
     * The matrix mode is left at projection, and the push, rotate and pop in the draw methods act
     * on whichever matrix is current.
     */
    void beginFrame(final GL10 gl, final int width, final int height) {
        final GL11 gl2 = (GL11)gl;
        gl2.glMatrixMode(GL10.GL_PROJECTION);
        gl2.glLoadIdentity();
        gl2.glViewport(0, 0, width, height);
        gl2.glOrthof(0.0f, width, height, 0.0f, -1.0f, 1.0f);
        if (this.virtualSize.width != 0 && this.virtualSize.height != 0) {
            gl2.glScalef(this.scale.x, this.scale.y, 1.0f);
        }
        // Forces GL and the cached flags into a known state, both off. Both client arrays stay
        // enabled from here on. Untextured fills and lines leave the texture-coordinate array
        // enabled, which is harmless while texturing is disabled.
        if (this.needsInit) {
            this.needsInit = false;
            this.lastRed = -1.0f;
            this.lastGreen = -1.0f;
            this.lastBlue = -1.0f;
            this.lastAlpha = -1.0f;
            Renderer2D.boundTexture = -1;
            this.textureEnabled = false;
            this.blendEnabled = false;
            gl2.glDisable(GL10.GL_TEXTURE_2D);
            gl2.glDisable(GL10.GL_ALPHA_TEST);
            gl2.glDisable(GL10.GL_BLEND);
            gl2.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl2.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl2.glDisable(GL10.GL_CULL_FACE);
        }
        // Clears to opaque black every frame, so anything not redrawn this frame disappears.
        gl2.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        gl2.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    }

    public void setFont(final TextRenderer font) {
        this.font = font;
    }

    /**
     * Passing 0 for the source size makes drawTextureRegion substitute the texture's full width
     * and height.
     */
    public void drawTexture(final Texture texture, final int x, final int y) {
        this.drawTextureRegion(texture, x, y, 0, 0, 0, 0);
    }

    /**
     * Returns early for a texture that is not ready or has alpha 0. A source width or height that
     * is not positive, or that exceeds the texture size, becomes the full size. Culling uses the
     * unrotated rectangle.
     */
    public void drawTextureRegion(final Texture texture, int x, int y, final int srcX, final int srcY, int srcWidth, int srcHeight) {
        if (!texture.isReady() || texture.getAlpha() == 0) {
            return;
        }
        x += this.offset.x;
        y += this.offset.y;
        if (srcWidth <= 0 || srcWidth > texture.getWidth()) {
            srcWidth = texture.getWidth();
        }
        if (srcHeight <= 0 || srcHeight > texture.getHeight()) {
            srcHeight = texture.getHeight();
        }
        if (x < -srcWidth || x > GameRenderer.getScreenWidth() / this.scale.x || y < -srcHeight || y > GameRenderer.getScreenHeight() / this.scale.y) {
            return;
        }
        final GL11 gl = (GL11)GameRenderer.getGL();
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // The push happens only for the rotating transforms, and the pop at the end tests the same
        // condition, so the matrix stack stays balanced.
        if (this.transform == 1 || this.transform == 2 || this.transform == 3) {
            gl.glPushMatrix();
        }
        this.vertices[0] = (short)x;
        this.vertices[1] = (short)y;
        this.vertices[2] = (short)x;
        this.vertices[3] = (short)(y + srcHeight);
        this.vertices[4] = (short)(x + srcWidth);
        this.vertices[5] = (short)y;
        this.vertices[6] = (short)(x + srcWidth);
        this.vertices[7] = (short)(y + srcHeight);
        this.vertexBuffer.put(this.vertices);
        this.vertexBuffer.position(0);
        gl.glVertexPointer(2, GL10.GL_SHORT, 0, this.vertexBuffer);
        // The full image uses the texture's own UV bounds. A sub-rectangle is divided by
        // getTextureWidth and getTextureHeight, so srcX=16 with srcWidth=32 and texture width 128
        // gives u0=0.125 and u1=0.375.
        if (srcX == 0 && srcY == 0 && srcWidth == texture.getWidth() && srcHeight == texture.getHeight()) {
            this.u0 = texture.getMinU();
            this.v0 = texture.getMinV();
            this.u1 = texture.getMaxU();
            this.v1 = texture.getMaxV();
        }
        else {
            this.u0 = srcX;
            this.u0 /= texture.getTextureWidth();
            this.v0 = srcY;
            this.v0 /= texture.getTextureHeight();
            this.u1 = srcX + (float)srcWidth;
            this.u1 /= texture.getTextureWidth();
            this.v1 = srcY + (float)srcHeight;
            this.v1 /= texture.getTextureHeight();
        }
        // Transforms 4 and 5 mirror the texture coordinates horizontally and vertically
        if (this.transform == 4) {
            // The left edge gets u1-1 and the right edge gets u0-1, which are coordinates from -1
            // to 0. These sample the mirrored texels only if the texture's wrap mode repeats.
            this.texCoords[0] = -1.0f + this.u1;
            this.texCoords[1] = this.v0;
            this.texCoords[2] = -1.0f + this.u1;
            this.texCoords[3] = this.v1;
            this.texCoords[4] = -1.0f + this.u0;
            this.texCoords[5] = this.v0;
            this.texCoords[6] = -1.0f + this.u0;
            this.texCoords[7] = this.v1;
        }
        else if (this.transform == 5) {
            this.texCoords[0] = this.u0;
            this.texCoords[1] = -1.0f + this.v1;
            this.texCoords[2] = this.u0;
            this.texCoords[3] = -1.0f + this.v0;
            this.texCoords[4] = this.u1;
            this.texCoords[5] = -1.0f + this.v1;
            this.texCoords[6] = this.u1;
            this.texCoords[7] = -1.0f + this.v0;
        }
        else {
            this.texCoords[0] = this.u0;
            this.texCoords[1] = this.v0;
            this.texCoords[2] = this.u0;
            this.texCoords[3] = this.v1;
            this.texCoords[4] = this.u1;
            this.texCoords[5] = this.v0;
            this.texCoords[6] = this.u1;
            this.texCoords[7] = this.v1;
        }
        this.texCoordBuffer.put(this.texCoords);
        this.texCoordBuffer.position(0);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);
        // Blending is used when the texture is partly faded or carries its own alpha. With GL_ONE
        // as the source factor, all four color components get alphaScale, so RGB fades together
        // with alpha. An opaque texture draws unblended in white.
        if ((texture.getAlpha() > 0 && texture.getAlpha() < 255) || texture.hasAlpha()) {
            this.setBlendEnabled(true);
            this.setColor(texture.getAlphaScale(), texture.getAlphaScale(), texture.getAlphaScale(), texture.getAlphaScale());
        }
        else {
            this.setBlendEnabled(false);
            this.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
        // Transforms 1 to 3 rotate the quad around its center
        if (this.transform == 1 || this.transform == 2 || this.transform == 3) {
            float degrees = 0.0f;
            // The center uses a right shift, so an odd width of 33 gives an offset of 16.
            // Translate, rotate, translate back turns the quad about that center. A non-square
            // quad therefore swaps its extents around the same center.
            final int centerX = x + (srcWidth >> 1);
            final int centerY = y + (srcHeight >> 1);
            gl.glTranslatef(centerX, centerY, 0.0f);
            switch (this.transform) {
                case 1: {
                    degrees = 90.0f;
                    break;
                }
                case 2: {
                    degrees = 180.0f;
                    break;
                }
                case 3: {
                    degrees = 270.0f;
                    break;
                }
            }
            gl.glRotatef(degrees, 0.0f, 0.0f, 1.0f);
            gl.glTranslatef(-centerX, -centerY, 0.0f);
        }
        this.setTextureEnabled(true);
        bindTexture(texture.getTextureId());
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        if (this.transform == 1 || this.transform == 2 || this.transform == 3) {
            gl.glPopMatrix();
        }
    }

    /**
     * Draws like drawTextureRegion, but the destination size is the source size times scaleX and
     * scaleY. For example, 32 at scale 1.5 gives 48. A positive alignX or alignY moves the anchor:
     * alignX 0.5 shifts x left by 24, so x names the center. Values of zero or below leave x and y
     * as the top-left.
     */
    public void drawTextureScaled(final Texture texture, int x, int y, final int srcX, final int srcY, int srcWidth, int srcHeight, final float alignX, final float alignY, final float rotation, final float scaleX, final float scaleY) {
        if (!texture.isReady() || texture.getAlpha() == 0) {
            return;
        }
        x += this.offset.x;
        y += this.offset.y;
        if (srcWidth <= 0 || srcWidth > texture.getWidth()) {
            srcWidth = texture.getWidth();
        }
        if (srcHeight <= 0 || srcHeight > texture.getHeight()) {
            srcHeight = texture.getHeight();
        }
        int dstWidth;
        if (scaleX != 1.0f) {
            dstWidth = (int)(srcWidth * scaleX);
        }
        else {
            dstWidth = srcWidth;
        }
        int dstHeight;
        if (scaleY != 1.0f) {
            dstHeight = (int)(srcHeight * scaleY);
        }
        else {
            dstHeight = srcHeight;
        }
        if (alignX > 0.0) {
            x -= (int)(dstWidth * alignX);
        }
        if (alignY > 0.0) {
            y -= (int)(dstHeight * alignY);
        }
        // Culling tests the scaled, aligned rectangle, not the source size.
        if (x < -dstWidth || x > GameRenderer.getScreenWidth() / this.scale.x || y < -dstHeight || y > GameRenderer.getScreenHeight() / this.scale.y) {
            return;
        }
        final GL11 gl = (GL11)GameRenderer.getGL();
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        if (this.transform == 1 || this.transform == 2 || this.transform == 3 || rotation != 0.0f) {
            gl.glPushMatrix();
        }
        this.vertices[0] = (short)x;
        this.vertices[1] = (short)y;
        this.vertices[2] = (short)x;
        this.vertices[3] = (short)(y + dstHeight);
        this.vertices[4] = (short)(x + dstWidth);
        this.vertices[5] = (short)y;
        this.vertices[6] = (short)(x + dstWidth);
        this.vertices[7] = (short)(y + dstHeight);
        this.vertexBuffer.put(this.vertices);
        this.vertexBuffer.position(0);
        gl.glVertexPointer(2, GL10.GL_SHORT, 0, this.vertexBuffer);
        if (srcX == 0 && srcY == 0 && texture.getWidth() == srcWidth && texture.getHeight() == srcHeight) {
            this.u0 = texture.getMinU();
            this.v0 = texture.getMinV();
            this.u1 = texture.getMaxU();
            this.v1 = texture.getMaxV();
        }
        else {
            this.u0 = srcX;
            this.u0 /= texture.getTextureWidth();
            this.v0 = srcY;
            this.v0 /= texture.getTextureHeight();
            this.u1 = srcX + (float)srcWidth;
            this.u1 /= texture.getTextureWidth();
            this.v1 = srcY + (float)srcHeight;
            this.v1 /= texture.getTextureHeight();
        }
        if (this.transform == 4) {
            this.texCoords[0] = -1.0f + this.u1;
            this.texCoords[1] = this.v0;
            this.texCoords[2] = -1.0f + this.u1;
            this.texCoords[3] = this.v1;
            this.texCoords[4] = -1.0f + this.u0;
            this.texCoords[5] = this.v0;
            this.texCoords[6] = -1.0f + this.u0;
            this.texCoords[7] = this.v1;
        }
        else if (this.transform == 5) {
            this.texCoords[0] = this.u0;
            this.texCoords[1] = -1.0f + this.v1;
            this.texCoords[2] = this.u0;
            this.texCoords[3] = -1.0f + this.v0;
            this.texCoords[4] = this.u1;
            this.texCoords[5] = -1.0f + this.v1;
            this.texCoords[6] = this.u1;
            this.texCoords[7] = -1.0f + this.v0;
        }
        else {
            this.texCoords[0] = this.u0;
            this.texCoords[1] = this.v0;
            this.texCoords[2] = this.u0;
            this.texCoords[3] = this.v1;
            this.texCoords[4] = this.u1;
            this.texCoords[5] = this.v0;
            this.texCoords[6] = this.u1;
            this.texCoords[7] = this.v1;
        }
        this.texCoordBuffer.put(this.texCoords);
        this.texCoordBuffer.position(0);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);
        if ((texture.getAlpha() > 0 && texture.getAlpha() < 255) || texture.hasAlpha()) {
            this.setBlendEnabled(true);
            this.setColor(texture.getAlphaScale(), texture.getAlphaScale(), texture.getAlphaScale(), texture.getAlphaScale());
        }
        else {
            this.setBlendEnabled(false);
            this.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
        // A nonzero rotation turns the quad about the anchor point and replaces the transform 1 to
        // 3 rotation for this draw. The mirroring from transforms 4 and 5 still applies.
        if (rotation != 0.0f) {
            final int centerX = x + (int)(dstWidth * alignX);
            final int centerY = y + (int)(dstHeight * alignY);
            gl.glTranslatef(centerX, centerY, 0.0f);
            gl.glRotatef(rotation, 0.0f, 0.0f, 1.0f);
            gl.glTranslatef(-centerX, -centerY, 0.0f);
        }
        else if (this.transform == 1 || this.transform == 2 || this.transform == 3) {
            float degrees = 0.0f;
            final int centerX = x + (dstWidth >> 1);
            final int centerY = y + (dstHeight >> 1);
            gl.glTranslatef(centerX, centerY, 0.0f);
            switch (this.transform) {
                case 1: {
                    degrees = 90.0f;
                    break;
                }
                case 2: {
                    degrees = 180.0f;
                    break;
                }
                case 3: {
                    degrees = 270.0f;
                    break;
                }
            }
            gl.glRotatef(degrees, 0.0f, 0.0f, 1.0f);
            gl.glTranslatef(-centerX, -centerY, 0.0f);
        }
        this.setTextureEnabled(true);
        bindTexture(texture.getTextureId());
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        if (this.transform == 1 || this.transform == 2 || this.transform == 3 || rotation != 0.0f) {
            gl.glPopMatrix();
        }
    }

    /**
     * Same setup as drawTextureScaled, plus a rotation by angle about the pivot (rotationX,
     * rotationY), which is shifted by the offset like the position. Transforms 1 to 3 only push
     * and pop the matrix here and do not rotate, while 4 and 5 still mirror.
     */
    public void drawTextureRotated(final Texture texture, int x, int y, final int srcX, final int srcY, int srcWidth, int srcHeight, final float alignX, final float alignY, final float rotation, final float scaleX, final float scaleY, final int rotationX, final int rotationY, final float angle) {
        if (!texture.isReady() || texture.getAlpha() == 0) {
            return;
        }
        x += this.offset.x;
        y += this.offset.y;
        if (srcWidth <= 0 || srcWidth > texture.getWidth()) {
            srcWidth = texture.getWidth();
        }
        if (srcHeight <= 0 || srcHeight > texture.getHeight()) {
            srcHeight = texture.getHeight();
        }
        int dstWidth;
        if (scaleX != 1.0f) {
            dstWidth = (int)(srcWidth * scaleX);
        }
        else {
            dstWidth = srcWidth;
        }
        int dstHeight;
        if (scaleY != 1.0f) {
            dstHeight = (int)(srcHeight * scaleY);
        }
        else {
            dstHeight = srcHeight;
        }
        if (alignX > 0.0) {
            x -= (int)(dstWidth * alignX);
        }
        if (alignY > 0.0) {
            y -= (int)(dstHeight * alignY);
        }
        if (x < -dstWidth || x > GameRenderer.getScreenWidth() / this.scale.x || y < -dstHeight || y > GameRenderer.getScreenHeight() / this.scale.y) {
            return;
        }
        final GL11 gl = (GL11)GameRenderer.getGL();
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        if (this.transform == 1 || this.transform == 2 || this.transform == 3 || rotation != 0.0f || angle != 0.0f) {
            gl.glPushMatrix();
        }
        this.vertices[0] = (short)x;
        this.vertices[1] = (short)y;
        this.vertices[2] = (short)x;
        this.vertices[3] = (short)(y + dstHeight);
        this.vertices[4] = (short)(x + dstWidth);
        this.vertices[5] = (short)y;
        this.vertices[6] = (short)(x + dstWidth);
        this.vertices[7] = (short)(y + dstHeight);
        this.vertexBuffer.put(this.vertices);
        this.vertexBuffer.position(0);
        gl.glVertexPointer(2, GL10.GL_SHORT, 0, this.vertexBuffer);
        if (srcX == 0 && srcY == 0 && texture.getWidth() == srcWidth && texture.getHeight() == srcHeight) {
            this.u0 = texture.getMinU();
            this.v0 = texture.getMinV();
            this.u1 = texture.getMaxU();
            this.v1 = texture.getMaxV();
        }
        else {
            this.u0 = srcX;
            this.u0 /= texture.getTextureWidth();
            this.v0 = srcY;
            this.v0 /= texture.getTextureHeight();
            this.u1 = srcWidth + (float)srcX;
            this.u1 /= texture.getTextureWidth();
            this.v1 = srcHeight + (float)srcY;
            this.v1 /= texture.getTextureHeight();
        }
        if (this.transform == 4) {
            this.texCoords[0] = -1.0f + this.u1;
            this.texCoords[1] = this.v0;
            this.texCoords[2] = -1.0f + this.u1;
            this.texCoords[3] = this.v1;
            this.texCoords[4] = -1.0f + this.u0;
            this.texCoords[5] = this.v0;
            this.texCoords[6] = -1.0f + this.u0;
            this.texCoords[7] = this.v1;
        }
        else if (this.transform == 5) {
            this.texCoords[0] = this.u0;
            this.texCoords[1] = -1.0f + this.v1;
            this.texCoords[2] = this.u0;
            this.texCoords[3] = -1.0f + this.v0;
            this.texCoords[4] = this.u1;
            this.texCoords[5] = -1.0f + this.v1;
            this.texCoords[6] = this.u1;
            this.texCoords[7] = -1.0f + this.v0;
        }
        else {
            this.texCoords[0] = this.u0;
            this.texCoords[1] = this.v0;
            this.texCoords[2] = this.u0;
            this.texCoords[3] = this.v1;
            this.texCoords[4] = this.u1;
            this.texCoords[5] = this.v0;
            this.texCoords[6] = this.u1;
            this.texCoords[7] = this.v1;
        }
        this.texCoordBuffer.put(this.texCoords);
        this.texCoordBuffer.position(0);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);
        if ((texture.getAlpha() > 0 && texture.getAlpha() < 255) || texture.hasAlpha()) {
            this.setBlendEnabled(true);
            // Unlike the other texture draws, only alpha takes alphaScale and RGB stays at 1.
            this.setColor(1.0f, 1.0f, 1.0f, texture.getAlphaScale());
        }
        else {
            this.setBlendEnabled(false);
            this.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
        final int rotX = this.offset.x + rotationX;
        final int rotY = this.offset.y + rotationY;
        // The GL calls multiply in order, so vertices are turned by rotation about their anchor
        // first, then the whole result by angle about the pivot.
        gl.glTranslatef(rotX, rotY, 0.0f);
        gl.glRotatef(angle, 0.0f, 0.0f, 1.0f);
        gl.glTranslatef(-rotX, -rotY, 0.0f);
        if (rotation != 0.0f) {
            final int centerX = x + (int)(dstWidth * alignX);
            final int centerY = y + (int)(dstHeight * alignY);
            gl.glTranslatef(centerX, centerY, 0.0f);
            gl.glRotatef(rotation, 0.0f, 0.0f, 1.0f);
            gl.glTranslatef(-centerX, -centerY, 0.0f);
        }
        this.setTextureEnabled(true);
        bindTexture(texture.getTextureId());
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        if (this.transform == 1 || this.transform == 2 || this.transform == 3 || rotation != 0.0f || angle != 0.0f) {
            gl.glPopMatrix();
        }
    }

    /**
     * The scale factors are width/srcWidth and height/srcHeight, so width 64 over srcWidth 32
     * gives 2.0. srcWidth and srcHeight are divisors here, so they must be positive for the ratio
     * to mean anything. Alignment and rotation are zero, so x and y are the top-left corner.
     */
    public void drawTextureSized(final Texture texture, final int x, final int y, final int width, final int height, final int srcX, final int srcY, final int srcWidth, final int srcHeight) {
        this.drawTextureScaled(texture, x, y, srcX, srcY, srcWidth, srcHeight, 0.0f, 0.0f, 0.0f, width / (float)srcWidth, height / (float)srcHeight);
    }

    public TextRenderer getFont() {
        return this.font;
    }

    /**
     * Screen 800x480 with virtual 480x320 gives 1.66 and 1.5 after truncation, and the smaller
     * value, 1.5, is used on both axes. The centering offset is (800-720)>>1=40 pixels, which is
     * 26 virtual units after the int cast, and 0 vertically. Everything is computed from the
     * screen size at call time.
     */
    public void setVirtualSize(final int width, final int height) {
        final int screenWidth = GameRenderer.getScreenWidth();
        final int screenHeight = GameRenderer.getScreenHeight();
        this.virtualSize.width = width;
        this.virtualSize.height = height;
        this.scale.x = screenWidth / (float)width;
        this.scale.y = screenHeight / (float)height;
        // Truncate to two decimals, then use the smaller factor to keep the aspect ratio
        this.scale.x = (int)(this.scale.x * 100.0f);
        this.scale.y = (int)(this.scale.y * 100.0f);
        this.scale.x /= 100.0f;
        this.scale.y /= 100.0f;
        if (this.scale.x > this.scale.y) {
            this.scale.x = this.scale.y;
        }
        else {
            this.scale.y = this.scale.x;
        }
        // Subtraction binds before >>. The pixel margin is divided by the scale because the
        // projection multiplies offsets by it again.
        final int xOffs = (int)((screenWidth - (int)(width * this.scale.x) >> 1) / this.scale.x);
        final int yOffs = (int)((screenHeight - (int)(height * this.scale.y) >> 1) / this.scale.y);
        this.setOffset(xOffs, yOffs);
        this.viewportOffset.x = xOffs;
        this.viewportOffset.y = yOffs;
    }

    /**
     * Draws one segment in the current color, opaque, with blending off. Only the first two vertex
     * pairs are read.
     */
    public void drawLine(int x0, int y0, int x1, int y1) {
        final GL11 gl = (GL11)GameRenderer.getGL();
        x0 = this.offset.x + x0;
        x1 = this.offset.x + x1;
        y0 = this.offset.y + y0;
        y1 = this.offset.y + y1;
        this.vertices[0] = (short)x0;
        this.vertices[1] = (short)y0;
        this.vertices[2] = (short)x1;
        this.vertices[3] = (short)y1;
        this.vertexBuffer.put(this.vertices);
        this.vertexBuffer.position(0);
        this.setTextureEnabled(false);
        this.setBlendEnabled(false);
        this.setColor(this.red, this.green, this.blue, 1.0f);
        gl.glVertexPointer(2, GL10.GL_SHORT, 0, this.vertexBuffer);
        gl.glDrawArrays(GL10.GL_LINES, 0, 2);
    }

    public Point2 getOffset() {
        // Returns a new Point2 built from the offset, unlike getVirtualSize and getScale, which
        // return the live objects.
        return new Point2(this.offset);
    }

    /**
     * Opaque version of fillRectAlpha. It disables blending, so it does not touch the blend
     * function.
     */
    public void fillRect(int x, int y, int width, int height) {
        final GL11 gl = (GL11)GameRenderer.getGL();
        x = this.offset.x + x;
        y = this.offset.y + y;
        this.vertices[0] = (short)x;
        this.vertices[1] = (short)y;
        this.vertices[2] = (short)x;
        this.vertices[3] = (short)(y + height);
        this.vertices[4] = (short)(x + width);
        this.vertices[5] = (short)y;
        this.vertices[6] = (short)(x + width);
        this.vertices[7] = (short)(y + height);
        this.vertexBuffer.put(this.vertices);
        this.vertexBuffer.position(0);
        this.setTextureEnabled(false);
        this.setBlendEnabled(false);
        this.setColor(this.red, this.green, this.blue, 1.0f);
        gl.glVertexPointer(2, GL10.GL_SHORT, 0, this.vertexBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * The stored clip rectangle is left unchanged.
     */
    public void disableClip() {
        final GL11 gl = (GL11)GameRenderer.getGL();
        gl.glDisable(GL10.GL_SCISSOR_TEST);
    }

    /**
     * Returns the live object. Changing it alters clipping, centering and beginFrame's scaling
     * check without recomputing scale.
     */
    public Size getVirtualSize() {
        return this.virtualSize;
    }

    /**
     * Returns the live object. The draw methods, setClip and beginFrame read it directly.
     */
    public Vec2F getScale() {
        return this.scale;
    }
}

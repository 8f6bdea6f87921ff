/*
 * Deletes a texture's GL name when run on the GL thread, queued there by Texture.release.
 */
package jp.obverel;

import javax.microedition.khronos.opengles.GL10;

class DeleteTextureTask implements Runnable {

	final Texture texture;

	DeleteTextureTask(Texture t){
		texture = t;
	}

	@Override
	public void run() {
		int[] textureIds = new int[1];
		textureIds[0] = texture.textureId;
		GL10 gl = GameRenderer.getGL();
		gl.glDeleteTextures(1, textureIds, 0);
	}
}

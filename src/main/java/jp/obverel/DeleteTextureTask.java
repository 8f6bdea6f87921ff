package jp.obverel;

import javax.microedition.khronos.opengles.GL10;

/**
 * Deletes the texture's GL name; queued so it runs on the GL thread.
 */
class DeleteTextureTask implements Runnable {

	final Texture ys;

	DeleteTextureTask(Texture t){
		ys = t;
	}

	@Override
	public void run() {
		int[] sid = new int[1];
		sid[0] = ys.textureId;
		GL10 gl = GameRenderer.getGL();
		gl.glDeleteTextures(1, sid, 0);
	}
}

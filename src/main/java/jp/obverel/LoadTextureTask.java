/*
 * Runs Texture.loadBitmap on the GL thread, then sets loadDone for the waiting caller.
 */
package jp.obverel;

class LoadTextureTask implements Runnable {

	final Texture texture;

	LoadTextureTask(Texture t) {
		texture =  t;
	}

	@Override
	public void run() {
		Texture.loadResult = texture.loadBitmap();
		texture.loadDone = true;
	}
}

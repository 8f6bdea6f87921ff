package jp.obverel;

/**
 * Runs loadBitmap on the GL thread and signals the waiting caller.
 */
class LoadTextureTask implements Runnable {

	final Texture ys;

	LoadTextureTask(Texture t) {
		ys =  t;
	}

	@Override
	public void run() {
		// The result is stored before loadDone is set, so the waiter reads it only after it is
		// written.
		Texture.loadResult = ys.loadBitmap();
		ys.loadDone = true;
	}
}

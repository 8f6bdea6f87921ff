package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Texture;

/**
 * The game's textures, one per DrawableIds index, loaded and released in groups by the loader
 * scene (RoundScene). Group 0 is the loader's own images, 1 common, 2 title, 3 menus, 4 table,
 * 5 the twelve images of the player's and the CPU's characters.
 */
public class ImageBank {

	public static final int IMAGE_COUNT = 522;

	/** Index ranges {from, to} per group 0..4 (inclusive). */
	private static final int[][][] GROUP_RANGES = {
		{ { 110, 110 }, { 512, 512 } },
		{ { 0, 2 }, { 62, 73 }, { 93, 104 }, { 181, 182 }, { 500, 511 } },
		{ { 494, 499 }, { 521, 521 } },
		{ { 3, 44 }, { 59, 61 }, { 111, 158 }, { 183, 214 }, { 513, 520 } },
		{ { 74, 92 }, { 105, 109 }, { 159, 159 }, { 215, 493 } },
	};

	private static final int CHARA_SLOTS = 12;

	private final Texture[] images = new Texture[IMAGE_COUNT];
	/**
	 * groups[g] lists group g's image indices in range order; a slot is a position in this list.
	 */
	private final int[][] groups = new int[GROUP_RANGES.length][];
	// What group 5 really loaded, so that release(5) frees those even after the indices change.
	private final int[] loadedChara = new int[CHARA_SLOTS];
	/**
	 * Used until setCharaIndices is called.
	 */
	private int playerChara = 0;
	private int cpuChara = 1;

	public ImageBank() {
		for (int i = 0; i < IMAGE_COUNT; i++) {
			images[i] = new Texture();
		}
		// Two passes: count the indices to size the array, then fill it. Group 1, for example, has
		// 3 + 12 + 12 + 2 + 12 = 41 slots.
		for (int g = 0; g < GROUP_RANGES.length; g++) {
			int n = 0;
			for (int[] r : GROUP_RANGES[g]) {
				n += r[1] - r[0] + 1;
			}
			groups[g] = new int[n];
			n = 0;
			for (int[] r : GROUP_RANGES[g]) {
				for (int i = r[0]; i <= r[1]; i++) {
					groups[g][n++] = i;
				}
			}
		}
		// -1 marks a slot with nothing loaded; release(5) skips it.
		for (int s = 0; s < CHARA_SLOTS; s++) {
			loadedChara[s] = -1;
		}
	}

	/** Never null; an image not loaded yet has size 0 and is skipped when drawn. */
	public Texture getImage(int index) {
		return images[index];
	}

	public int getSlotCount(int group) {
		// groups holds only groups 0..4; group 5's indices are computed from the two chosen
		// characters.
		return group == 5 ? CHARA_SLOTS : groups[group].length;
	}

	/** Loads one image of a group; 0 on success, -1 on failure. Always reloads (GL context loss). */
	public int loadSlot(int group, int slot) {
		if (group == 5) {
			return loadCharaSlot(slot);
		}
		return load(groups[group][slot]);
	}

	/** Loads character slot 0..11: 0..5 the player's, 6..11 the CPU's. */
	public int loadCharaSlot(int slot) {
		// Recorded before loading, so release(5) frees this index even when the load fails.
		loadedChara[slot] = charaImage(slot);
		return load(loadedChara[slot]);
	}

	/** Loads the slots from..count-1 of a group; 0 if all loaded, -1 if any failed. */
	public int loadGroup(int group, int from) {
		// Keeps loading after a failure, so one bad image does not stop the rest; the result only
		// records that one failed.
		int result = 0;
		for (int slot = from; slot < getSlotCount(group); slot++) {
			if (loadSlot(group, slot) != 0) {
				result = -1;
			}
		}
		return result;
	}

	/** Records the two characters whose images group 5 loads next; loads nothing itself. */
	public void setCharaIndices(int player, int cpu) {
		playerChara = player;
		cpuChara = cpu;
	}

	/**
	 * Group 5 releases what was loaded, not what the current indices name, and marks each slot -1
	 * again. Other groups release their whole index list, loaded or not.
	 */
	public void release(int group) {
		if (group == 5) {
			for (int s = 0; s < CHARA_SLOTS; s++) {
				if (loadedChara[s] >= 0) {
					images[loadedChara[s]].release();
					loadedChara[s] = -1;
				}
			}
			return;
		}
		for (int i : groups[group]) {
			images[i].release();
		}
	}

	private int load(int index) {
		return images[index].loadFromResource(DrawableIds.getDrawableId(index)) ? 0 : -1;
	}

	// Per character c: cha (31+2c), cha_face (45+c), cha_up (52+c), mobcha (160+c),
	// mobcha_face (167+c), mobcha_up (174+c).
	private int charaImage(int slot) {
		// Slots 0..5 use playerChara and 6..11 cpuChara. Example: cpuChara 2, slot 9 (9 % 6 = 3)
		// gives mobcha at 160 + 2 = 162. Only cha steps by two per character.
		int c = slot < 6 ? playerChara : cpuChara;
		switch (slot % 6) {
		case 0: return 31 + 2 * c;
		case 1: return 45 + c;
		case 2: return 52 + c;
		case 3: return 160 + c;
		case 4: return 167 + c;
		default: return 174 + c;
		}
	}
}

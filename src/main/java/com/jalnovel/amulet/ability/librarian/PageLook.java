/*
 * Gives each page appearance an RGB tint and a glint flag, and maps a stored index back to a look.
 */
package com.jalnovel.amulet.ability.librarian;

/**
 * How a page looks: its tint colour, and whether it glints.
 */
public enum PageLook {

	/**
	 * Order is priority: PageLoad.look keeps the latest-declared look, so reordering changes which
	 * one wins.
	 */
	PLAIN(0.95F, 0.92F, 0.82F),
	ENCHANTED(0.68F, 0.42F, 1.00F),
	FROSTY(0.55F, 0.85F, 1.00F),
	FIERY(1.00F, 0.50F, 0.12F),
	WINDY(0.78F, 0.95F, 0.92F),
	STORMY(0.62F, 0.72F, 1.00F),
	CURSED(0.95F, 0.12F, 0.20F);

	private final float r;
	private final float g;
	private final float b;

	PageLook(float r, float g, float b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	public float r() {
		return r;
	}

	public float g() {
		return g;
	}

	public float b() {
		return b;
	}

	public boolean glints() {
		return this != PLAIN;
	}

	public static PageLook byId(int id) {
		PageLook[] looks = values();
		// Out-of-range ids, such as -1 or 7, fall back to PLAIN instead of throwing.
		return id >= 0 && id < looks.length ? looks[id] : PLAIN;
	}
}

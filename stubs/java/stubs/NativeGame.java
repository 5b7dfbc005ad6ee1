package stubs;

/**
 * Reads back what the native game stand-in (stubs/native/game.c, libgame) was given: the total
 * bonus per share type passed to DZTemplate.updateShareBonus.
 */
public final class NativeGame {
	static {
		System.loadLibrary("game");
	}

	public static native int total(int shareType);
}

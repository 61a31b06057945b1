package unnamed;

/**
 * Fixed-point trigonometry, 4096 = 1.0.
 */
public final class Trig {
	/**
	 * Sine of an angle in radians times 4096, as sine times 4096; a full turn is 25736, so
	 * sinFixed(6434) is about 4096.
	 */
	public static int sinFixed(int angle) {
		// angle / 4096.0 gives radians; the int cast truncates toward zero.
		return (int) (Math.sin(angle / 4096.0) * 4096);
	}
}

package calc;

public class Calc {
	
	public static double log2(double d) {
		// log2(8) is 3, and 0 gives negative infinity.
		return Math.log(d) / Math.log(2);
	}
	
	public static double limit(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}
	
	public static int limit(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
	
	/**
	 * The angle in radians from the first point to the second, with y pointing up on screen.
	 */
	public static double dir(double x1, double y1, double x2, double y2) {
		// y1 - y2 turns the screen's downward y upward, so a point straight above gives PI/2.
		return Math.atan2(y1 - y2, x2 - x1);
	}
}

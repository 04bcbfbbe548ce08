package calc;

import static org.junit.Assert.*;

import org.junit.Test;

public class CalcTest {
	@Test
	public void vectorStepsAndDirection() {
		// A shortening stops at zero instead of turning the vector round.
		assertArrayEquals(new double[] {0, 0, 0}, new V3D(3, 4, 0).accelerate(-10).p, 0);
		// 3-4-5 triangle: length 5 grows by 5 to 10, giving (6, 8, 0).
		assertArrayEquals(new double[] {6, 8, 0}, new V3D(3, 4, 0).accelerate(5).p, 1e-9);
		// At most d toward the target, and no further than the target.
		assertArrayEquals(new double[] {3, 0, 0}, new V3D().accelerateTowards(new V3D(10, 0, 0), 3).p, 1e-9);
		// 9 is within 3 of 10, so it lands exactly on the target.
		assertArrayEquals(new double[] {10, 0, 0}, new V3D(9, 0, 0).accelerateTowards(new V3D(10, 0, 0), 3).p, 0);
		// With 2, the result lies two thirds of the way to (3, 6, 0).
		assertArrayEquals(new double[] {2, 4, 0}, new V3D().makeAverage(new V3D(3, 6, 0), 2).p, 1e-9);
		// y points up on screen: a point above (smaller y) lies at +90 degrees.
		assertEquals(Math.PI / 2, Calc.dir(5, 5, 5, 4), 1e-9);
		assertEquals(Math.PI, Calc.dir(5, 5, 4, 5), 1e-9);
	}
}

/*
 * Computes the same overall percentage as the progress screen: each count is capped at its goal
 * (5, 3, 5, 5, 3), the capped values are summed, scaled by 100/21 and truncated.
 */
package com.cysavio.android;

public class Progress_Calculator {

	public int count(int a, int c, int l, int fin, int fol) {

		float percent = 0;

		float p1 = 0;
		float p2 = 0;
		float p3 = 0;
		float p4 = 0;
		float p5 = 0;

		if (a >= 5) {
			p1 = 5;
		} else {
			p1 = a;
		}

		if (c >= 3) {
			p2 = 3;
		} else {
			p2 = c;
		}

		if (l >= 5) {
			p3 = 5;
		} else {
			p3 = l;
		}

		if (fin >= 5) {
			p4 = 5;
		} else {
			p4 = fin;
		}

		if (fol >= 3) {
			p5 = 3;
		} else {
			p5 = fol;
		}

		// With every count at its cap the sum is 21 and the result is exactly 100; negative inputs
		// are not clamped.
		percent = (p1 + p2 + p3 + p4 + p5) * 100 / 21;

		return (int) percent;

	}
}

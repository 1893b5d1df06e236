// Stand-in for PolyScope's URCap API, which PolyScope hands the bundle at run time: only the members this project calls.
package com.ur.urcap.api.domain.value.simple;

public interface Acceleration {
	/** Each unit carries its factor to the SI unit, so values convert between units. */
	enum Unit {
		MM_S2(0.001);

		public final double toSI;

		Unit(double toSI) {
			this.toSI = toSI;
		}
	}

	double getAs(Unit unit);
}

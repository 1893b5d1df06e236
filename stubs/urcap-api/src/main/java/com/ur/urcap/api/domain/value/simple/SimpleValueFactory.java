// Stand-in for PolyScope's URCap API, which PolyScope hands the bundle at run time: only the members this project calls.
package com.ur.urcap.api.domain.value.simple;

public interface SimpleValueFactory {
	Length createLength(double value, Length.Unit unit);

	Speed createSpeed(double value, Speed.Unit unit);

	Acceleration createAcceleration(double value, Acceleration.Unit unit);

	Force createForce(double value, Force.Unit unit);

	Time createTime(double value, Time.Unit unit);
}

// Stand-in for PolyScope's SimpleValueFactory: values with a unit that convert between units by
// the units' toSI factors (e.g. 200 mm read as m is 0.2).
package standin.host;

import com.ur.urcap.api.domain.value.simple.Acceleration;
import com.ur.urcap.api.domain.value.simple.Force;
import com.ur.urcap.api.domain.value.simple.Length;
import com.ur.urcap.api.domain.value.simple.SimpleValueFactory;
import com.ur.urcap.api.domain.value.simple.Speed;
import com.ur.urcap.api.domain.value.simple.Time;

public class HostValueFactory implements SimpleValueFactory {

	@Override
	public Length createLength(final double value, final Length.Unit unit) {
		return new Length() {
			@Override
			public double getAs(Length.Unit target) {
				return value * (unit.toSI / target.toSI);
			}
		};
	}

	@Override
	public Speed createSpeed(final double value, final Speed.Unit unit) {
		return new Speed() {
			@Override
			public double getAs(Speed.Unit target) {
				return value * (unit.toSI / target.toSI);
			}
		};
	}

	@Override
	public Acceleration createAcceleration(final double value, final Acceleration.Unit unit) {
		return new Acceleration() {
			@Override
			public double getAs(Acceleration.Unit target) {
				return value * (unit.toSI / target.toSI);
			}
		};
	}

	@Override
	public Force createForce(final double value, final Force.Unit unit) {
		return new Force() {
			@Override
			public double getAs(Force.Unit target) {
				return value * (unit.toSI / target.toSI);
			}
		};
	}

	@Override
	public Time createTime(final double value, final Time.Unit unit) {
		return new Time() {
			@Override
			public double getAs(Time.Unit target) {
				return value * (unit.toSI / target.toSI);
			}
		};
	}
}

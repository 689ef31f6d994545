/*
 * Keeps a running minimum or maximum, depending on its type. update() replaces value only with a
 * strictly more extreme number and reports whether it did. For example, a MINIMAL boundary at 100
 * becomes 50 on update(50) and returns true, while a later update(80) or update(50) returns false.
 */
package cz.eldelor.util;

public class TimeBoundary {
	/**
	 * Public, so callers can read or reset it directly without going through update().
	 */
	public long value;
	private TimeBoundary.Type type;

	public TimeBoundary(TimeBoundary.Type type, long value) {
		this.type = type;
		this.value = value;
	}

	public final boolean update(long newValue) {
		boolean update = false;

		if(this.type.equals(TimeBoundary.Type.MINIMAL)) {
			if(newValue < this.value) {
				this.value = newValue;
				update = true;
			}
		} else if(this.type.equals(TimeBoundary.Type.MAXIMAL)) {
			if(newValue > this.value) {
				this.value = newValue;
				update = true;
			}
		}

		return update;
	}

	public enum Type {
		MINIMAL,
		MAXIMAL;
	}
}

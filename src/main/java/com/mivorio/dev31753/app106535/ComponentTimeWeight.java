/*
 * Value type pairing a component name with a long time and a float weight; all three fields are
 * final and set only by the constructors. equals and hashCode compare the same three fields in the
 * same way, so equal instances always hash alike and can serve as map keys or set members.
 * toString prints each field, showing the weight as its exact decimal value.
 */
package com.mivorio.dev31753.app106535;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ComponentTimeWeight {
	public final ComponentName component;
	public final long time;
	public final float weight;

	public ComponentTimeWeight(final ComponentName component, final long time, final float weight) {
		this.component = component;
		this.time = time;
		this.weight = weight;
	}
	
	public ComponentTimeWeight(final String component, final long time, final float weight) {
		// unflattenFromString yields null for a string it cannot parse, and equals and hashCode
		// both accept a null component.
		this(ComponentName.unflattenFromString(component), time, weight);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final ComponentTimeWeight other = (ComponentTimeWeight) obj;
		if (this.component == null) {
			if (other.component != null)
				return false;
		} else if (!this.component.equals(other.component))
			return false;
		if (this.time != other.time)
			return false;
		// Comparing bit patterns makes NaN equal to NaN and 0.0f unequal to -0.0f, matching the
		// hash below.
		if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.component == null) ? 0 : this.component.hashCode());
		// Folds the high 32 bits into the low ones, as Long.hashCode does, so times differing only
		// above bit 31 still hash differently.
		result = prime * result + (int) (this.time ^ (this.time >>> 32));
		result = prime * result + Float.floatToIntBits(this.weight);
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("; activity:").append(this.component);
		sb.append("; time:").append(this.time);
		// new BigDecimal widens the float to double and prints its exact binary value, so 0.1f
		// shows as 0.100000001490116119384765625; NaN and infinity bypass it because BigDecimal
		// rejects them.
		sb.append("; weight:").append(Float.isNaN(this.weight) || Float.isInfinite(this.weight)
				? String.valueOf(this.weight) : new BigDecimal(this.weight).toString());
		sb.append("]");
		return sb.toString();
	}
}

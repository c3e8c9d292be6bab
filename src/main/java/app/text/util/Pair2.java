/*
 * A mutable, serializable pair: equals compares both fields with null-safe equality, and hashCode
 * folds both into one value with multiplier 31.
 */
package app.text.util;

import com.google.common.base.Objects;

import java.io.Serializable;

public class Pair2<F, S> implements Serializable {

	public F first;

	public S second;

	public Pair2(final F a, final S b) {
		super();
		this.first = a;
		this.second = b;
	}


	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof Pair2)) {
			return false;
		}
		final Pair2<?, ?> that = (Pair2<?, ?>) o;
		return Objects.equal(that.first, this.first) && Objects.equal(that.second, this.second);
	}


	@Override
	public int hashCode() {
		// Starting from 0, a pair of two nulls hashes to 0.
		int hc = 0;
		hc = CommonUtils.combineHash(hc, this.first);
		hc = CommonUtils.combineHash(hc, this.second);
		return hc;
	}
}

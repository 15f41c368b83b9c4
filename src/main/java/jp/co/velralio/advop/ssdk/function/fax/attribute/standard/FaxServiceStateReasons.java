/*
 * Converts the fax status reasons array from a status response into a map from each recognized
 * reason to its severity, and lets callers list every reason or only those at one severity.
 * getInstance is the entry point: it parses each element's reason and severity strings and builds
 * the map the instance keeps for its life. Equality, hash code and string form all come straight
 * from that map, so two instances holding the same reason-to-severity pairs are equal.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.ssdk.function.attribute.Severity;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetFaxStatusResponseBody;

public final class FaxServiceStateReasons implements FaxServiceAttribute {
	/**
	 * Returns null when there is no reasons array, but returns an instance with an empty map when
	 * the array is present and empty. Elements with an unrecognized reason string are dropped. If
	 * the same reason appears twice, the later element's severity replaces the earlier one,
	 * because HashMap.put keeps the last value for a key.
	 */
	public static FaxServiceStateReasons getInstance(GetFaxStatusResponseBody.FaxStatusReasonsArray reasons) {
		if (reasons == null) {
			return null;
		}
		Map<FaxServiceStateReason, Severity> hashMap = new HashMap<>();
		for (GetFaxStatusResponseBody.FaxStatusReasons elem : reasons) {
			FaxServiceStateReason r = FaxServiceStateReason.fromString(elem.getFaxStatusReason());
			Severity s = Severity.fromString(elem.getSeverity());
			if (r != null) {
				hashMap.put(r, s);
			}
		}
		return new FaxServiceStateReasons(hashMap);
	}

	/**
	 * Held by reference as passed in, with no copy; the getters below only hand out read-only
	 * views or fresh sets, so this class never changes it.
	 */
	private final Map<FaxServiceStateReason, Severity> reasons;

	FaxServiceStateReasons(Map<FaxServiceStateReason, Severity> reasons) {
		this.reasons = reasons;
	}

	/**
	 * Returns a read-only live view of the map's keys, not a snapshot.
	 */
	public Set<FaxServiceStateReason> getReasons() {
		return Collections.unmodifiableSet(reasons.keySet());
	}

	/**
	 * Builds a new set on every call by scanning all entries and keeping those whose severity is
	 * the same object as the argument; with no match the result is empty, not null. For example,
	 * with {A=error, B=warning, C=error} and error, the result holds A and C.
	 */
	public Set<FaxServiceStateReason> faxServiceStateReasonSet(Severity severity) {
		Set<FaxServiceStateReason> set = new HashSet<>();
		for (Map.Entry<FaxServiceStateReason, Severity> elem : reasons.entrySet()) {
			if (elem.getValue() == severity) {
				set.add(elem.getKey());
			}
		}
		return Collections.unmodifiableSet(set);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (obj instanceof FaxServiceStateReasons) {
			FaxServiceStateReasons other = (FaxServiceStateReasons) obj;
			return this.reasons.equals(other.reasons);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Depends only on the map, so it stays consistent with equals.
		return 527 + this.reasons.hashCode();
	}

	@Override
	public String toString() {
		return reasons.toString();
	}

	@Override
	public Class<?> getCategory() {
		return FaxServiceStateReasons.class;
	}

	@Override
	public String getName() {
		return FaxServiceStateReasons.class.getSimpleName();
	}
}

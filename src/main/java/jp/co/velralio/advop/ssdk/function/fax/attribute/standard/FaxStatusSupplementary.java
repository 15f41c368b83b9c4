/*
 * Parses a list of supplementary fax status strings into a read-only set of
 * FaxStatusSupplementaryElement constants. getInstance maps a null list to null. The constructor
 * parses once, so every getter and iterator works on the same fixed set. Equality, hash code and
 * string form depend only on that set.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttribute;

public final class FaxStatusSupplementary implements
		FaxServiceAttribute, Iterable<FaxStatusSupplementaryElement> {
	/**
	 * Guards the constructor, whose for-each loop would throw NullPointerException on a null list.
	 */
	public static FaxStatusSupplementary getInstance(List<String> elements) {
		return elements == null ? null : new FaxStatusSupplementary(elements);
	}

	private final Set<FaxStatusSupplementaryElement> elements;

	/**
	 * Unknown strings are dropped and repeats collapse, and EnumSet keeps constants in declaration
	 * order whatever the input order. For example, ["memory_full", "scanner_jam", "memory_full",
	 * "bogus"] yields a set iterating SCANNER_JAM then MEMORY_FULL. A null element is dropped too,
	 * since the lookup map has no null key.
	 */
	public FaxStatusSupplementary(List<String> values) {
		EnumSet<FaxStatusSupplementaryElement> set = EnumSet
				.noneOf(FaxStatusSupplementaryElement.class);

		for (String elem : values) {
			FaxStatusSupplementaryElement e = FaxStatusSupplementaryElement.fromString(elem);
			if (e != null) {
				set.add(e);
			}
		}

		// Wrapping makes both getElements and iterator read-only, so callers cannot alter the
		// parsed result.
		this.elements = Collections.unmodifiableSet(set);
	}

	public Set<FaxStatusSupplementaryElement> getElements() {
		return this.elements;
	}

	@Override
	public Iterator<FaxStatusSupplementaryElement> iterator() {
		return this.elements.iterator();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (obj instanceof FaxStatusSupplementary) {
			FaxStatusSupplementary other = (FaxStatusSupplementary) obj;
			return this.elements.equals(other.elements);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return 527 + this.elements.hashCode();
	}

	@Override
	public String toString() {
		// Prints each constant's wire string, for example [scanner_jam, memory_full].
		return this.elements.toString();
	}

	@Override
	public Class<?> getCategory() {
		return FaxStatusSupplementary.class;
	}

	@Override
	public String getName() {
		return FaxStatusSupplementary.class.getSimpleName();
	}
}

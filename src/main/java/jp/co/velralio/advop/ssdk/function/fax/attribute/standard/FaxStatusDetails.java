/*
 * Turns a wrapped array of status detail elements into a list of StatusDetail objects and exposes
 * them for iteration. The class is both a fax service attribute and a fax job attribute, so the
 * same type carries details in either context.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttribute;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttribute;
import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.StatusDetailElement;

public class FaxStatusDetails implements FaxServiceAttribute, FaxJobAttribute, Iterable<StatusDetail> {
	/**
	 * Returns null for a null array. Otherwise it keeps elements in array order and skips any that
	 * StatusDetail.convertFrom turns into null, so an array whose elements all fail to convert
	 * yields an instance with an empty list.
	 */
	public static FaxStatusDetails convertFrom(ArrayElement<StatusDetailElement> array) {
		if (array == null) {
			return null;
		} else {
			List<StatusDetail> details = new ArrayList<>();
			for (StatusDetailElement elem : array) {
				StatusDetail status = StatusDetail.convertFrom(elem);
				if (status != null) {
					details.add(status);
				}
			}
			return new FaxStatusDetails(details);
		}
	}

	/**
	 * Stored as given, without copying; when built by convertFrom it is a fresh ArrayList.
	 */
	private List<StatusDetail> container;

	public FaxStatusDetails(List<StatusDetail> container) {
		this.container = container;
	}

	@Override
	public Class<?> getCategory() {
		return FaxStatusDetails.class;
	}

	@Override
	public String getName() {
		return "faxStatusDetails";
	}

	@Override
	public Iterator<StatusDetail> iterator() {
		// Hands out the list's own iterator; for the ArrayList built by convertFrom, removing
		// through it changes this object's contents.
		return container.iterator();
	}
}

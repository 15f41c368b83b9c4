/*
 * Gathers destination items into a single fax request attribute. getValue turns each item into its
 * map form, and applyToJobSetting first empties the job setting's destination list and then lets
 * each item append itself, in list order. Both loops work on a toArray snapshot of the list.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.advop.ssdk.function.fax.supported.DestinationSettingSupported;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public class DestinationSetting implements FaxRequestAttribute {

	private final List<DestinationSettingItem> items;

	public DestinationSetting() {
		// The default list is a synchronizedList, so single add, remove and get calls from
		// different threads are serialized.
		items = Collections.synchronizedList(new ArrayList<>());
	}

	public DestinationSetting(List<DestinationSettingItem> items) {
		// Keeps the caller's list object itself, so changes made through either reference show in
		// both. This list is used as given and is not wrapped.
		this.items = items;
	}

	public List<DestinationSettingItem> getItems() {
		return this.items;
	}

	/**
	 * The new list is independent, so adding to it or removing from it leaves this attribute
	 * unchanged. It holds the same item objects, though.
	 */
	public List<DestinationSettingItem> getCopyItems() {
		return Collections.synchronizedList(new ArrayList<>(this.items));
	}

	public int size() {
		return this.items.size();
	}

	public DestinationSettingItem get(int index) {
		return this.items.get(index);
	}

	public boolean add(DestinationSettingItem info) {
		if( info == null ) {
			// Nulls are refused here so that getValue and applyToJobSetting can call methods on
			// every item without checks.
			throw new NullPointerException("info must not be null.");
		}
		return this.items.add(info);
	}

	public void add(int index, DestinationSettingItem info) {
		if( info == null ) {
			throw new NullPointerException("info must not be null.");
		}
		this.items.add(index, info);
	}

	public DestinationSettingItem remove(int index) {
		return this.items.remove(index);
	}

	public boolean remove(DestinationSettingItem info) {
		return this.items.remove(info);
	}

	public void clear() {
		this.items.clear();
	}

	// setting
	private static final String NAME_DESTINATION_SETTING = "destinationSetting";

	@Override
	public Class<?> getCategory() {
		return DestinationSetting.class;
	}

	@Override
	public String getName() {
		return NAME_DESTINATION_SETTING;
	}

	@Override
	public Object getValue() {

		List<Object> list = new ArrayList<>();

		// toArray copies the items in one call, so the loop does not walk the live list while
		// other calls add or remove items.
		for (DestinationSettingItem item : this.items.toArray(new DestinationSettingItem[this.items.size()])) {
			list.add(item.getValue());
		}

		return list;
	}

	@Override
	public void applyToJobSetting(JobSetting jobSetting) {

		// Emptying the list first keeps a second apply from duplicating destinations. The items
		// only append their own entries.
		jobSetting.getDestinationSetting().clear();

		for( DestinationSettingItem item : this.items.toArray(new DestinationSettingItem[this.items.size()])) {
			item.applyToJobSetting(jobSetting);
		}
	}

	public static DestinationSettingSupported getSupportedValue( Capability.DestinationSettingCapability value) {
		return new DestinationSettingSupported(value);
	}

}

/*
 * Job attribute carrying a list of restriction panel ids; getInstance returns null for a null
 * list, so callers get no attribute rather than an empty one, and getName reports the simple class
 * name RestrictionPanelId.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.List;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttribute;

public final class RestrictionPanelId implements FaxJobAttribute {

	private final List<String> value;

    public static RestrictionPanelId getInstance(List<String> value) {
        return value == null ? null : new RestrictionPanelId(value);
    }

    RestrictionPanelId(List<String> value) {
        this.value = value;
    }

	@Override
    public Class<?> getCategory() {
        return RestrictionPanelId.class;
    }

	@Override
	public String getName() {
		return getCategory().getSimpleName();
	}

    public List<String> getValue() {
        return value;
    }
}

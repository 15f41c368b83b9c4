/*
 * Contract for one destination entry: an id, its map form for getValue, and how it writes itself
 * into a JobSetting.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public interface DestinationSettingItem {

	public String getId();
	public void setId(String id);

	public Map<String, Object> getValue();
	public void applyToJobSetting(JobSetting jobSetting);

}

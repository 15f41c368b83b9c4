/*
 * Top-level holder of the destination capability. The public constructor reads a
 * Capability.DestinationSettingCapability and builds the address-book, manual-entry and
 * broadcast-limit sub-objects through their getInstance factories. The results are kept in final
 * fields that the getters only read.
 */
package jp.co.velralio.advop.ssdk.function.fax.supported;

import java.util.List;

import jp.co.velralio.advop.ssdk.function.common.Conversions;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

/**
 * 宛先の設定を格納するbeanクラス
 * 
 */
public final class DestinationSettingSupported {
	private final List<String> mDestinationTypeList;
	private final AddressbookDestinationSettingSupported mAddressbookSetting;
	private final ManualDestinationSettingSupported mManualSetting;
	private final MaxBroadcastNumberSupported mMaxBroadcastNumber;

	/**
	 * コンストラクタ
	 * 
	 * @param destinations
	 */
	public DestinationSettingSupported(Capability.DestinationSettingCapability destinations) {
		super();
		// destinations must be non-null, since it is dereferenced here without a check; only the
		// sub-sections are passed on to factories.
		this.mDestinationTypeList = Conversions.getList(destinations
				.getDestinationTypeList());
		// The address-book factory returns null for an absent section, so getAddressbookSetting()
		// can return null and callers must check it.
		this.mAddressbookSetting = AddressbookDestinationSettingSupported.getInstance(destinations.getAddressbookDestinationSettingCapability());
		this.mManualSetting = ManualDestinationSettingSupported.getInstance(destinations.getManualDestinationSettingCapability());
		this.mMaxBroadcastNumber = MaxBroadcastNumberSupported.getInstance(destinations.getMaxBroadcastNumber());
	}

	/**
	 * 送信時の宛先指定の種類のリストを返す。
	 * 
	 * @return サポートしている宛先指定の種類のリスト
	 */
	public List<String> getDestinationTypeList() {
		return mDestinationTypeList;
	}

	/**
	 * アドレス帳から宛先を選択する場合の設定を返す。
	 */
	public AddressbookDestinationSettingSupported getAddressbookSetting() {
		return mAddressbookSetting;
	}

	/**
	 * 手動で宛先を指定する場合の設定情報を返す。
	 */
	public ManualDestinationSettingSupported getManualSetting() {
		return mManualSetting;
	}

	/**
	 * 最大ブロードキャスト数のサポート範囲を返す。
	 */
	public MaxBroadcastNumberSupported getMaxBroadcastNumber() {
		return mMaxBroadcastNumber;
	}
}

/*
 * Immutable holder for one destination row of a history detail: an icon ID, three strings and an
 * int, each set once by the constructor.
 */
package jp.co.velralio.advop.smartfax.application.resources.common;

public class HistoryDetailDestItem {
	public final int destIconId;
	public final String destDirect;
	public final String destAddress;
	public final String destAddressNum;
	public final int line;

	public HistoryDetailDestItem(int iconId, String direct, String address,
			String addressNum, int lin) {
		this.destIconId = iconId;
		this.destDirect = direct;
		this.destAddress = address;
		this.destAddressNum = addressNum;
		this.line = lin;
	}
}

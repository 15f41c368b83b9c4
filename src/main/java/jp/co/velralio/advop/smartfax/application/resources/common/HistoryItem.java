/*
 * Immutable record of one fax history entry: an ID, a date string, the destination icon, name and
 * count, the resolution text and icon IDs, the original size text ID and direction, and a favorite
 * flag.
 */
package jp.co.velralio.advop.smartfax.application.resources.common;

/**
 * FAX履歴のアイテム情報
 *
 */
public class HistoryItem {
	/** 履歴ID */
	public final int historyId;
	/** 送信日付文字列 */
	public final String date;
	/** 送信先種別アイコンリソースの取得ID */
	public final int destIconId;
	/** 送信先名称文字列 */
	public final String destName;
	/** 送信先数 */
	public final int destNum;
	/** 解像度のテキストを取得するためのID */
	public final int resolusionTextId;
	/** 解像度のアイコンを取得するためのID */
	public final int resolisionIconId;
	/** 原稿サイズのテキストを取得するためのID */
	public final int orgSizeTextId;
	/** 原稿サイズの向き */
	public final int orgSizeDir;
	/** お気に入りのON/OFF true⇒登録されている false⇒登録されていない */
	public final boolean isFavorite;

	/**
	 * Arguments go one-to-one, in order, into the final fields with no checks, so null strings and
	 * any int values are stored as given.
	 */
	public HistoryItem(int id, String dat, int destIcon, String dest, int num,
			int resoText, int resoIcon, int orgSizeTxt, int orgDir,
			boolean isFav) {
		historyId = id;
		date = dat;
		destIconId = destIcon;
		destName = dest;
		destNum = num;

		resolusionTextId = resoText;
		resolisionIconId = resoIcon;
		orgSizeTextId = orgSizeTxt;
		orgSizeDir = orgDir;
		isFavorite = isFav;
	}
}

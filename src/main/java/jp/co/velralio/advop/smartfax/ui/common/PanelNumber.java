package jp.co.velralio.advop.smartfax.ui.common;

/**
 * Panel numbers run from 0 to 19 without gaps. A new panel takes the next unused number so that no
 * two panels share one.
 */
public class PanelNumber {
	/* スキャン設定 */
	public static final int SCAN_AND_SEND = 0; // スキャン & 送信
	public static final int ORG_TYPE = 1; // 原稿モード
	public static final int RESOLUTION = 2; // 解像度
	public static final int DENSITY = 3; //原稿スキャン濃度
	public static final int ORG_SIZE = 4; //原稿スキャンサイズ
	public static final int ORG_SIDE = 5; //原稿両面設定
	public static final int ORG_ORIENTATION = 6; //原稿スキャン向き
	public static final int SENDER = 7; //差出人
	public static final int STAMP = 8; // スタンプ
	public static final int SUBJECT = 9; //件名
	public static final int BODY = 10; //本文
	public static final int AUTO_REDUCE = 11; //自動縮小
	public static final int SEND_LATER = 12; //後で印刷
	public static final int START_FROM = 13; // タイマー送信
	public static final int PRINT_SETTING = 14; // 印刷設定
	public static final int CLOSED_NETWORK = 15; // 親展フォルダ
	public static final int RECEPTION_NOTICE = 16; //受信時通知
	public static final int EMAIL_RESULT = 17; // 通信結果のEメール送信
	public static final int COM_REPORT = 18; // 送信証/受領証
	public static final int BCC = 19; // Bcc
}

package jp.co.velralio.advop.ssdk.function.fax.attribute;

import jp.co.velralio.advop.ssdk.function.attribute.Attribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

/***
 * Fax向け設定用の属性を表現するマーカーインターフェース<br>
 * このインターフェースを実装した属性のみが、設定が許可される<br>
 * 属性は属性セットに登録することで、設定の対象とすることができる<br>
 * <br>
 * このインターフェースを実装した属性（Enum）は<br>
 * serviceSettingsより、実機処理を実行するJobAPIで利用できる形式を同時に保持する<br>
 * その形式はJsonに変換可能な任意の形式へ変更可能<br>
 *
 *
 */
public interface FaxRequestAttribute extends Attribute {

	/**
	 * 値取得
	 *
	 * @return 値
	 */
	public Object getValue();

	/**
	 * ジョブセッティングへ設定
	 *
	 * @param jobSetting ジョブセッティング
	 */
	public void applyToJobSetting(JobSetting jobSetting);

}

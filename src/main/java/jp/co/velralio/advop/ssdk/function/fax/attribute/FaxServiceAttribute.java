package jp.co.velralio.advop.ssdk.function.fax.attribute;

import jp.co.velralio.advop.ssdk.function.attribute.Attribute;

/***
 * fax service設定用の属性を表現するマーカーインターフェース<br>
 * fax service attributesクラスは全てこのインターフェースを実装する<br>
 *
 */
public interface FaxServiceAttribute extends Attribute { }

package jp.co.velralio.advop.ssdk.function.fax.attribute;

import jp.co.velralio.advop.ssdk.function.attribute.Attribute;

/**
 * fax job用の属性を表現するマーカーインターフェース<br>
 * fax job attributesクラスは全てこのインターフェースを実装する
 *
 */
public interface FaxJobAttribute extends Attribute {}

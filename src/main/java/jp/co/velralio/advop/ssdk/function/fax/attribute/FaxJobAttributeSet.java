package jp.co.velralio.advop.ssdk.function.fax.attribute;

import jp.co.velralio.advop.ssdk.function.attribute.AttributeSet;

/**
 * fax job用の{@link FaxJobAttribute}のセットを表現するインターフェース<br>
 * fax job attribute setクラスは{@link FaxJobAttribute}のセットを管理する<br>
 * 本クラスの機能は管理されている属性の取得のみであり<br>
 * 属性のセットはコンストラクタもしくはファクトリークラスで行う<br>
 *<br>
 * fax job attribute setクラスは{@link Attribute}で表現された属性を修正できないが<br>
 * 新たに{@link FaxJobAttribute}の属性のみからなるセットを生成することで実現している<br>
 *
 */
public interface FaxJobAttributeSet extends AttributeSet<FaxJobAttribute> {}

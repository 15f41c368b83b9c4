package jp.co.velralio.advop.ssdk.function.fax.attribute;

import jp.co.velralio.advop.ssdk.function.attribute.AttributeSet;

/**
 * Fax向け設定用の{@link FaxRequestAttribute}のセットを表現するインターフェース<br>
 * <code>FaxRequestAttributeSet</code>クラスは{@link FaxRequestAttribute}のセットを保持する<br>
 * 本クラスの機能は管理されている属性の取得のみであり<br>
 * 属性のセットは<code>Constructor</code>で行う<br>
 *<br>
 * <code>FaxRequestAttributeSet</code>クラスは属性の修正ができないが<br>
 * 新たな属性のみからなるセットを生成することで実現している<br>
 *
 */
public interface FaxRequestAttributeSet extends AttributeSet<FaxRequestAttribute> { }

/*
 * Text-input helpers: a length check that counts printable ASCII characters as one byte and all
 * others as two, and extraction of the committed text of an Editable by dropping its first
 * composing run.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import android.text.Editable;

public class Utils {

    /**
     * 指定された最大バイト数を超えているかチェックを行う
     *
     * @param key
     *            入力されているテキスト
     * @return チェック結果（true：指定された最大バイト数を超えている / false：超えていない）
     */
    public static boolean isOverLength(String key, int MaxLength) {

        // For example "ab日" counts 1 + 1 + 2 = 4, so the result is true for a maximum of 3 and
        // false for 4; a null key counts 0.
        boolean ret = false;

        if (MaxLength < getByteLength(key)) {
            ret = true;
        }
        return ret;
    }

    /**
     * 確定済みの文字列部分だけを返す
     *
     * @param s
     *            対象文字列
     * @param start
     *            テキストの選択範囲の開始位置
     * @return 確定済み文字列
     */
    public static String getFixedString(Editable s, int start) {

        // Two scans from start: the first finds the first index covered by a SPAN_COMPOSING span,
        // the second finds where that run ends. Text before the run and text after it are
        // concatenated, e.g. "abcXYde" with XY composing and start 0 gives "abcde"; text before
        // start is always kept.
        int end = s.length();

        // スパン未設定開始スタート位置を取得する
        int notSpanStart = end;
        for (int i = start; i < s.length(); i++) {
            boolean fix = true;

            Object[] spans = s.getSpans(i, i + 1, Object.class);
            if (spans != null) {
                for (Object obj : spans) {
                    // スパンオブジェクトにSPAN_COMPOSING属性が設定されていなければ、確定済みな文字列として扱う
                    if (((s.getSpanFlags(obj)) & s.SPAN_COMPOSING) == s.SPAN_COMPOSING) {
                        fix = false;
                        break;
                    }
                }
            }

            // スパン未設定終了位置を取得する
            if (!fix) {
                notSpanStart = i;
                break;
            }
        }

        // スパン設定開始位置を取得する（スパン設定終了位置からループ処理させることにより属性の切替わり部分を取得する）
        int spanStart = end;
        for (int i = notSpanStart; i < s.length(); i++) {
            boolean fix = true;

            Object[] spans = s.getSpans(i, i + 1, Object.class);
            if (spans != null) {
                for (Object obj : spans) {
                    // スパンオブジェクトにSPAN_COMPOSING属性が設定されていなければ、確定済みな文字列として扱う
                    if (((s.getSpanFlags(obj)) & s.SPAN_COMPOSING) == s.SPAN_COMPOSING) {
                        fix = false;
                        break;
                    }
                }
            }

            // スパン設定開始位置を取得する
            if (fix) {
                spanStart = i;
                break;
            }
        }

        String retStr = "";

        // With no composing span both positions equal end, so the whole text is returned; a run
        // starting at index 0 keeps only the text after it.
        if (notSpanStart > 0) {
            // 未確定文字列より前部分
            retStr += "" + s.subSequence(0, notSpanStart);

            if (spanStart < end) {
                // 未確定文字列より後
                retStr += "" + s.subSequence(spanStart, end);
            }
        }
        else if (spanStart < end) {
            // 未確定文字列より後
            retStr += "" + s.subSequence(spanStart, end);
        }
        return retStr;
    }

    /**
     * 文字列のバイト数を取得（半角英数記号は1バイト、それ以外の文字は2バイトとして取得する）
     *
     * @param str
     *            文字列
     * @return バイト数
     */
    private static int getByteLength(String str) {

        // Only chars in this printable ASCII range count 1; each UTF-16 unit is counted
        // separately, so a surrogate pair counts 4.
        final int ONE_BYTE_CHAR_TOP    = 0x20;
        final int ONE_BYTE_CHAR_BOTTOM = 0x7E;

        // バイト数
        int byteLength = 0;

        if (str == null) {
            return byteLength;
        }

        // １文字ずつ数える
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);

            if (ONE_BYTE_CHAR_TOP <= ch && ch <= ONE_BYTE_CHAR_BOTTOM) {
                byteLength += 1; // 半角文字
            }
            else {
                byteLength += 2; // 全角文字
            }
        }
        return byteLength;
    }
}

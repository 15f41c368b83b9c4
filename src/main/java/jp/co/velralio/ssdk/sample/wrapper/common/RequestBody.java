/*
 * Text a call sends, which BasicRestContext writes as UTF-8, and its Content-Type.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

public interface RequestBody {

    String toEntityString();

    String getContentType();
}

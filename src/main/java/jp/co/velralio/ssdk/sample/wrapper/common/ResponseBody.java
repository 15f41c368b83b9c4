package jp.co.velralio.ssdk.sample.wrapper.common;

/**
 * Marker of the decoded body of a reply.
 */
public interface ResponseBody {
}

package jp.co.velralio.ssdk.sample.wrapper.common;

/**
 * Body of a reply whose content is not read.
 */
public class EmptyResponseBody implements ResponseBody {
}

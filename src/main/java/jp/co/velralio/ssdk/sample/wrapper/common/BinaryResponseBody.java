/*
 * Holds the reply bytes and hands out a new stream over them on every call, so the body can be
 * read more than once.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Body of a binary reply (an image), held in memory.
 */
public class BinaryResponseBody implements ResponseBody {

    private final byte[] content;

    public BinaryResponseBody(byte[] content) {
        this.content = content;
    }

    /**
     * Always a ByteArrayInputStream over the whole body.
     */
    public InputStream getInputStream() {
        return new ByteArrayInputStream(content);
    }
}

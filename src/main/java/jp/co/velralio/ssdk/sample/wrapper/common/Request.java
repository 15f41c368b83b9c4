/*
 * Mutable holder that BasicRestContext.execute reads. Header and query start empty and stay
 * non-null until a setter passes null, while the body starts null, meaning no entity is sent.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

/**
 * Headers, query and body of one REST call.
 */
public class Request {

    private RequestHeader header = new RequestHeader();

    private RequestQuery query = new RequestQuery();

    private RequestBody body;

    public RequestHeader getHeader() {
        return header;
    }

    public void setHeader(RequestHeader header) {
        this.header = header;
    }

    public RequestQuery getQuery() {
        return query;
    }

    public void setQuery(RequestQuery query) {
        this.query = query;
    }

    public RequestBody getBody() {
        return body;
    }

    public void setBody(RequestBody body) {
        this.body = body;
    }
}

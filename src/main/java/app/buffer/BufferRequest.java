/*
 * A BaseRequest that adds a public timestamp field.
 */
package app.buffer;

import decoder.BaseRequest;

public final class BufferRequest extends BaseRequest {
    public long timestamp;

    public BufferRequest() {
        super(1);
    }
}

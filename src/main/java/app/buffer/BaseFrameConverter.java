/*
 * Checks a request's ByteBuffer before conversion. process is final: it casts the request data to
 * ByteBuffer, checks it, then hands the request and the buffer to the subclass's processBuffer.
 */
package app.buffer;

import check.Preconditions;
import result.ImageResult;

import java.nio.ByteBuffer;

public abstract class BaseFrameConverter implements FrameConverter {
    @Override
    public final ImageResult process(BufferRequest bufferRequest) {
        ByteBuffer byteBuffer = (ByteBuffer) Preconditions.checkNotNull(bufferRequest.data);
        // Only heap buffers that start at offset zero are accepted.
        Preconditions.checkArgument(
                byteBuffer.position() == 0
                        && byteBuffer.hasArray()
                        && byteBuffer.arrayOffset() == 0);
        // After the check, subclasses can index byteBuffer.array() directly from zero.
        return processBuffer(bufferRequest, byteBuffer);
    }

    public abstract ImageResult processBuffer(BufferRequest bufferRequest, ByteBuffer byteBuffer);
}

/*
 * Checks that BaseFrameConverter's process takes a heap ByteBuffer from the request's data and
 * passes that same buffer to processBuffer, returning its result. The anonymous subclass records
 * the buffer it receives and returns a fixed result, so the test can compare both by identity.
 */
package app.buffer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import result.ImageResult;

import java.nio.ByteBuffer;

public class BaseFrameConverterTest {
    private final ImageResult result = new ImageResult();
    /**
     * Stays null unless processBuffer runs, which the refusal test relies on.
     */
    private ByteBuffer handed;
    private final BaseFrameConverter converter = new BaseFrameConverter() {
        @Override
        public ImageResult processBuffer(BufferRequest bufferRequest, ByteBuffer byteBuffer) {
            handed = byteBuffer;
            return result;
        }
    };

    private BufferRequest request(Object data) {
        BufferRequest request = new BufferRequest();
        request.data = data;
        return request;
    }

    @Test
    public void processHandsHeapBufferToProcessBuffer() {
        ByteBuffer buffer = ByteBuffer.wrap(new byte[] {1, 2, 3});
        assertSame(result, converter.process(request(buffer)));
        assertSame(buffer, handed);
    }

    @Test
    public void processRefusesNullDataAndOtherBuffers() {
        assertThrows(NullPointerException.class, () -> converter.process(request(null)));
        // A direct buffer has no backing array, the second starts at position 1, and the slice's
        // array offset is 1; all three must be refused, so process wants an array-backed buffer
        // that starts at its array's first byte.
        ByteBuffer[] refused = {
            ByteBuffer.allocateDirect(4),
            ByteBuffer.wrap(new byte[4]).position(1),
            ByteBuffer.wrap(new byte[4], 1, 3).slice(),
        };
        for (ByteBuffer buffer : refused) {
            assertThrows(IllegalArgumentException.class, () -> converter.process(request(buffer)));
        }
        // Proves that no refused request reached processBuffer.
        assertNull(handed);
    }
}

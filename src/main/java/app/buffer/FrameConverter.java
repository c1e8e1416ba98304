/*
 * Contract: one call converts a buffer request into an image result.
 */
package app.buffer;

import result.ImageResult;

public interface FrameConverter {
    ImageResult process(BufferRequest bufferRequest);
}

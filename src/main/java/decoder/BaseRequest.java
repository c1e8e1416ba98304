/*
 * A request with a fixed type and a mutable, untyped payload.
 */
package decoder;

public class BaseRequest {
    public final int type;
    public Object data;

    public BaseRequest(int type) {
        this.type = type;
    }
}

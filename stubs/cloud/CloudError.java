// Stand-in for the vendor cloud: a non-zero result code.
package cloud;

/** Thrown by a handler: answered as {"code":code,"msg":msg,"data":data}. */
public class CloudError extends Exception {
    public final int code;
    public final String msg;
    public final Object data;

    public CloudError(int code, String msg) {
        this(code, msg, null);
    }

    public CloudError(int code, String msg, Object data) {
        super(code + " " + msg);
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}

// Stand-in for the vendor cloud: a non-JSON answer (file download).
package cloud;

/** Returned by a handler to send bytes as they are instead of the JSON envelope. */
public class Raw {
    public final String contentType;
    public final byte[] body;

    public Raw(String contentType, byte[] body) {
        this.contentType = contentType;
        this.body = body;
    }
}

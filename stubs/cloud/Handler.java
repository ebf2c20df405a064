// Stand-in for the vendor cloud: one route's handler.
package cloud;

/** Answers one path; the returned object becomes "data" of {"code":0,"msg":"","data":...}. */
public interface Handler {
    Object handle(Req r) throws CloudError;
}

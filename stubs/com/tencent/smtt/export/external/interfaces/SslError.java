// Stand-in for the X5 SSL error (com.tencent.smtt.export.external.interfaces.SslError): the callers read
// none of its members.
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
}

/*
 * Supplies a bind-help URL for a language code, as requested by getBindHelpUrl.
 */
package com.calsalio.bind.ui.language;

public interface IBindHelpLinstener {

    String onBindHelpUrl(String lang);

}

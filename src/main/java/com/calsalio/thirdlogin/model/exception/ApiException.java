package com.calsalio.thirdlogin.model.exception;

/**
 * A failed third-party request: the code and the message to show.
 */
public class ApiException extends com.calsalio.basic.data.http.retrofit2.exception.ApiException {

    private String displayMessage;

    public ApiException(int code, String displayMessage) {
        super(code, displayMessage);
        this.displayMessage = displayMessage;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }
}

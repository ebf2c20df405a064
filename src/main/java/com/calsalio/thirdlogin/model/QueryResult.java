package com.calsalio.thirdlogin.model;

/**
 * Answer of the third-party account query: first is 0 when the account has never logged in.
 */
public class QueryResult {

    private int first;

    public int getFirst() {
        return first;
    }

    public void setFirst(int first) {
        this.first = first;
    }
}

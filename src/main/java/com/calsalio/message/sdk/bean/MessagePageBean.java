/*
 * Paging state of a list reply; only whether a next page exists.
 */
package com.calsalio.message.sdk.bean;

import java.io.Serializable;

public class MessagePageBean implements Serializable {

    private boolean hasNextPage;

    public boolean isHasNextPage() {
        return hasNextPage;
    }
}

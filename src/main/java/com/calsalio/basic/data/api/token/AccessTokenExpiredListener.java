package com.calsalio.basic.data.api.token;

import com.calsalio.basic.data.api.token.model.AuthModel;

/**
 * Supplies a new AuthModel when the cloud reports an expired access token (null: give up).
 */
public interface AccessTokenExpiredListener {
    AuthModel accessTokenExpiredListener(boolean expired);
}

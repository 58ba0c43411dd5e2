package com.galtenor.kxqp.api;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;

/**
 * The server's code/msg/data envelope under the name CommonCallExecutor uses; ResponseData holds it.
 */
public class ApiResponse<T> extends ResponseData<T> {
}

package com.wellato.adapter.handler;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.model.Context;

/*
 * Stand-in for the adapter library's callback of an asynchronous call.
 */
public interface AsyncHandler<T> {

    void onSuccess(T result, Context context);

    void onError(DataAdapterException exception, Context context);
}

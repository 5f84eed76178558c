package com.sydebex;

import com.sydebex.exception.FaceException;

/**
 * Answer of an APIService request, on the main thread.
 */
public interface OnResultListener<T> {
    void onResult(T result);

    void onError(FaceException error);
}

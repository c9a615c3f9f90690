/*
 * Settles the React Native promise of an OSS object upload. Success resolves it with
 * AliYunOssModule.REQUEST_SUCCESSFUL. Failure rejects it with ERROR_NETWORK, ERROR_SERVICE or
 * ERROR_UNKNOWN, depending on which exception the SDK supplied. Both paths first reset the
 * module's mLastProgress to 0.
 */
package com.raldavel.bridge.module;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.facebook.react.bridge.Promise;

class PutObjectCallback implements OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
    final AliYunOssModule module;
    final Promise promise;

    PutObjectCallback(AliYunOssModule module, Promise promise) {
        this.module = module;
        this.promise = promise;
    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
        // onFailure also resets this field, so the module's stored progress returns to 0 whichever
        // way the upload ends.
        this.module.mLastProgress = 0;

        // 上传成功
        this.promise.resolve(AliYunOssModule.REQUEST_SUCCESSFUL);
    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
        this.module.mLastProgress = 0;
        // The client exception is checked first. If both exceptions are non-null, the promise is
        // rejected as a network error and the service exception is dropped.
        if (clientException != null) {
            // 本地异常，例如网络异常
            Log.e(AliYunOssModule.TAG, clientException.getMessage());
            this.promise.reject(AliYunOssModule.ERROR_NETWORK, clientException.getLocalizedMessage());
        } else if (serviceException != null) {
            // 服务异常
            Log.e(AliYunOssModule.TAG, serviceException.getErrorCode());
            this.promise.reject(AliYunOssModule.ERROR_SERVICE, serviceException.getRawMessage());
        } else {
            this.promise.reject(AliYunOssModule.ERROR_UNKNOWN, "Unknown exception");
        }
    }
}

/*
 * Exposes file upload to object storage to JS as "OssUploader". initOssClient checks its three
 * strings, builds an OSSClient with fixed timeouts and retries and resolves "1000"; upload needs
 * that client and rejects with "1004" until it exists. During an upload, progress events are
 * emitted to JS under "OssUploadProgress", and the final result goes to PutObjectCallback, which
 * receives this module and the promise.
 */
package com.raldavel.bridge.module;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;

public class AliYunOssModule extends ReactContextBaseJavaModule {
  static final String TAG = AliYunOssModule.class.getSimpleName();
  private static final String UPLOAD_PROGRESS = "OssUploadProgress";
  /**
   * Package-private codes are visible to other classes in this package; the private ones are used
   * only in this class.
   */
  static final String REQUEST_SUCCESSFUL = "1000";
  private static final String ERROR_TIMEOUT = "1001";
  static final String ERROR_NETWORK = "1002";
  static final String ERROR_SERVICE = "1003";
  private static final String ERROR_PARAM = "1004";
  static final String ERROR_UNKNOWN = "1005";

  private OSSClient mOSS;
  /**
   * Highest whole percent emitted so far; a progress event is sent only when the percent rises
   * above it.
   */
  int mLastProgress;
  
  public AliYunOssModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "OssUploader";
  }

  @ReactMethod
  public void initOssClient(String endpoint, String accessKey, String secretKey, Promise promise) {
    if (TextUtils.isEmpty(endpoint) || TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(secretKey)) {
      promise.reject(ERROR_PARAM, "Init parameter exception");
      return;
    }
    OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKey, secretKey);
    ClientConfiguration conf = new ClientConfiguration();
    /** Connection timeout */
    conf.setConnectionTimeout(30 * 1000);
    /** Socket timeout */
    conf.setSocketTimeout(30 * 1000);
    /** Maximum number of concurrent requests */
    conf.setMaxConcurrentRequest(5);
    /** Number of failed request retries */
    conf.setMaxErrorRetry(3);
    OSSLog.enableLog();
    // Replaces any earlier client, so a later init call changes the endpoint and credentials for
    // all later uploads.
    mOSS =  new OSSClient(getReactApplicationContext(), endpoint, credentialProvider, conf);
    promise.resolve(REQUEST_SUCCESSFUL);
  }

  @ReactMethod
  public void upload(String bucketName, String objectKey, String filePath, Promise promise) {
    // Rejects when init has not run, a string is empty or the file does not exist, before any
    // request is built.
    if (mOSS == null || TextUtils.isEmpty(bucketName) || TextUtils.isEmpty(objectKey)
        || TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
      promise.reject(ERROR_PARAM, "Request parameter exception");
      return;
    }
    PutObjectRequest request = new PutObjectRequest(bucketName, objectKey, filePath);
    request.setProgressCallback((putObjectRequest, currentSize, totalSize) -> {
      // Whole percent, rounded down: 512 of 2048 bytes gives 25; another callback that still
      // computes 25 emits nothing.
      int progress = (int) (100.0 * currentSize / totalSize);
      if (progress > mLastProgress) {
        mLastProgress = progress;
        WritableNativeMap map = new WritableNativeMap();
        // Sizes are sent as doubles, the numeric type used on the JS side.
        map.putDouble("uploaded", currentSize);
        map.putDouble("total", totalSize);
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(UPLOAD_PROGRESS, map);
      }
    });
    mOSS.asyncPutObject(request, new PutObjectCallback(this, promise));
  }

}

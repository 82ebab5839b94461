package cc.norsavio.obslib.callback;

import android.util.Log;

import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;

/**
 * Outcome of an AliOssUtils call, delivered on the SDK's worker thread. Callers override what they
 * need and may call super (which only logs). The result's class follows the call: PutObjectResult
 * (upload), AppendObjectResult (appendUpload), GetObjectResult (downRange, read its content inside
 * onSuccess), HeadObjectResult (getFileInfo).
 */
public class OSSResultHandleCallback {
    public static final String TAG = "OSSResultHandleCallback";
    /** No answer from the storage (network, timeout) or the storage failed (5xx). */
    public static final int CODE_NETWORK = 403;
    /** The storage refused the request as made (e.g. an append at the wrong position). */
    public static final int CODE_REFUSED = 404;
    /** The storage denied the credentials (token expired or unknown). */
    public static final int CODE_DENIED = 405;
    /** The object does not exist. */
    public static final int CODE_ABSENT = 504;

    public void onSuccess(OSSRequest request, OSSResult result) {
        Log.d(TAG, "done: " + (result == null ? "" : result.getRequestId()));
    }

    public void onUploadFailure(int code, OSSRequest request, Exception e) {
        Log.w(TAG, "failed: " + code, e);
    }
}

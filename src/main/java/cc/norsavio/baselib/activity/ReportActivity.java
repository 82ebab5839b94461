/*
 * Collects a report made of a description, a contact name, a phone number and up to three
 * pictures, then sends it to the report API. Pictures chosen through PictureSelector go into
 * selectedPaths, which drives the thumbnail slots; on submit, each picture is uploaded to Alibaba
 * OSS on its own worker thread. Each upload records its public URL in uploadedUrls, keyed by bare
 * file name, and then calls submitReport. submitReport sends only once every selected path has a
 * non-empty URL. The network response comes back through onResponse and is posted to
 * resultHandler, which closes the screen on success or shows a failure toast.
 */
package cc.norsavio.baselib.activity;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cc.norsavio.baselib.R;
import cc.norsavio.baselib.api.BaseApiAskService;
import cc.norsavio.baselib.bean.ReportReceiveBean;
import cc.norsavio.baselib.picture.GlideEngine;
import cc.norsavio.baselib.picture.ImageCompressEngine;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.callback.OSSResultHandleCallback;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.obslib.utils.TokenUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.SystemUtils;
import cc.norsavio.utilslib.utils.TimeUtils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.utilslib.utils.ValidateUtils;

import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectorConfig;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.MeSandboxFileEngine;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorStyle;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class ReportActivity extends BaseActivity {

    // 提交结果
    public static final int MSG_REPORT_RESULT = 20001;
    // 结果接收
    public ReportReceiveBean receiveBean;
    /**
     * Reused for each successful response; it carries the body to resultHandler.
     */
    public Message message;
    // 结果处理
    public Handler resultHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_REPORT_RESULT) {
                receiveBean = (ReportReceiveBean) msg.obj;
                // A stateCode of 0 is the only outcome treated as success; a null bean or any
                // other code shows the failure toast and keeps the screen open.
                if (receiveBean != null && receiveBean.getStateCode() == 0) {
                    ToastUtils.show(ReportActivity.this, "提交成功");
                    finish();
                    dismissProgress();
                } else {
                    showSubmitFailed();
                }
            }
        }
    };

    public EditText descInput;
    public TextView wordCountView;
    public LinearLayout uploadImagesLayout;
    public RelativeLayout imageOneLayout;
    public ImageView imageOneView;
    public ImageView imageOneClear;
    public RelativeLayout imageTwoLayout;
    public ImageView imageTwoView;
    public ImageView imageTwoClear;
    public RelativeLayout imageThreeLayout;
    public ImageView imageThreeView;
    public ImageView imageThreeClear;
    public RelativeLayout uploadPictureLayout;
    public RelativeLayout addPictureLayout;
    public EditText contactInput;
    public EditText contactNoInput;
    public Button submitButton;

    public ImageEngine imageEngine;
    public CompressFileEngine compressEngine;
    public UriToFileTransformEngine uriToFileEngine;
    public PictureSelectorStyle selectorStyle;
    /**
     * Ordered list of at most three local picture paths; index 0, 1 and 2 feed thumbnail slots
     * one, two and three.
     */
    public List<String> selectedPaths;
    /**
     * Maps a bare file name to its uploaded URL, with an empty string while that upload is still
     * pending.
     */
    public Map<String, String> uploadedUrls;
    public BaseApiAskService api;

    /**
     * Pictures beyond the third are silently dropped, and nothing is added before the list exists.
     */
    public final void addPath(String path) {
        if (selectedPaths != null && selectedPaths.size() < 3) {
            selectedPaths.add(path);
        }
    }

    /**
     * Synchronized because upload threads and OSS callbacks write here concurrently. An empty
     * value can later be replaced, but a non-empty URL is never overwritten: put("c.jpg", "")
     * followed by put("c.jpg", url) stores url, and any later put for "c.jpg" is ignored.
     */
    public final synchronized void putUploadedUrlIfAbsent(String fileName, String url) {
        if (!TextUtils.isEmpty(fileName)) {
            if (uploadedUrls == null) {
                uploadedUrls = new HashMap<>();
            }
            if (!uploadedUrls.containsKey(fileName) || TextUtils.isEmpty(uploadedUrls.get(fileName))) {
                uploadedUrls.put(fileName, url);
            }
        }
    }

    /**
     * Returns the raw data word of a resolved theme attribute; for a boolean attribute such as
     * windowLightStatusBar, 0 means false.
     */
    public int getThemeAttrData(int attr) {
        TypedValue typedValue = new TypedValue();
        this.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_report);
    }

    @Override
    public void initView() {
        descInput = findViewById(R.id.etReportDesc);
        wordCountView = findViewById(R.id.tvReportWordNum);
        uploadImagesLayout = findViewById(R.id.llUploadImages);
        imageOneLayout = findViewById(R.id.rlUploadImgOne);
        imageOneView = findViewById(R.id.ivUploadImgOne);
        imageOneClear = findViewById(R.id.ivUploadImgOneClear);
        imageTwoLayout = findViewById(R.id.rlUploadImgTwo);
        imageTwoView = findViewById(R.id.ivUploadImgTwo);
        imageTwoClear = findViewById(R.id.ivUploadImgTwoClear);
        imageThreeLayout = findViewById(R.id.rlUploadImgThree);
        imageThreeView = findViewById(R.id.ivUploadImgThree);
        imageThreeClear = findViewById(R.id.ivUploadImgThreeClear);
        uploadPictureLayout = findViewById(R.id.rlUploadPicture);
        addPictureLayout = findViewById(R.id.rlAddPicture);
        contactInput = findViewById(R.id.etContact);
        contactNoInput = findViewById(R.id.etContactNo);
        submitButton = findViewById(R.id.btnSumbit);

        uploadImagesLayout.setVisibility(View.GONE);
        imageOneLayout.setVisibility(View.GONE);
        imageTwoLayout.setVisibility(View.GONE);
        imageThreeLayout.setVisibility(View.GONE);
    }

    @Override
    public void initTitle() {
        setTitleText(getString(R.string.my_report));
        titleBar.setAppTitleBackground(SystemUtils.getAttrColor(this, android.R.attr.statusBarColor));
        // A theme without light status-bar content has a dark bar, so the title text and icons are
        // switched to white.
        if (getThemeAttrData(android.R.attr.windowLightStatusBar) == 0) {
            titleBar.setAppTitleColor(ContextCompat.getColor(this, cc.norsavio.viewlib.R.color.white));
            titleBar.setIconColor(ContextCompat.getColor(this, cc.norsavio.viewlib.R.color.white));
        }
        String color = SystemUtils.getAttrColorString(this, androidx.appcompat.R.attr.colorPrimary);
        if (!TextUtils.isEmpty(color)) {
            StateListDrawable btnStateDrawable = new StateListDrawable();
            GradientDrawable btnEnable = new GradientDrawable();
            btnEnable.setColor(Color.parseColor(color));
            btnEnable.setCornerRadius(DisplayUtils.dp2px(this, 5.0F));
            // The unpressed state is added first so it matches whenever the button is not pressed;
            // a pressed button falls through to the second drawable.
            btnStateDrawable.addState(new int[]{-android.R.attr.state_pressed}, btnEnable);
            GradientDrawable btnDisable = new GradientDrawable();
            // Expects a #RRGGBB string: #FF5722 becomes #b5FF5722, the same color with an alpha
            // byte of b5 added.
            btnDisable.setColor(Color.parseColor(color.replace("#", "#b5")));
            btnDisable.setCornerRadius(DisplayUtils.dp2px(this, 5.0F));
            btnStateDrawable.addState(new int[]{android.R.attr.state_pressed}, btnDisable);
            submitButton.setBackground(btnStateDrawable);
        }

        // The list is created here, so the picker callback, onClick and refreshImageViews all rely
        // on initTitle having run first.
        selectedPaths = new ArrayList<>();
    }

    @Override
    public void initData() {
        // 样式
        selectorStyle = PictureSelectorConfig.createStyle(this);
        // 加载图片
        imageEngine = GlideEngine.getInstance();
        // 压缩
        compressEngine = new ImageCompressEngine();
        // 文件转换
        uriToFileEngine = new MeSandboxFileEngine();
        // 回调
        resultCallback = new MeOnResultCallbackListener();
    }

    @Override
    public void initListener() {
        descInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence content, int start, int before, int count) {
                // Display only: 37 typed characters show "37/200", and nothing here blocks longer
                // text.
                int length = 0;
                if (!TextUtils.isEmpty(content)) {
                    length = content.length();
                }
                wordCountView.setText(length + "/200");
            }

            @Override
            public void afterTextChanged(Editable s) {}

        });
        imageOneClear.setOnClickListener(this);
        imageTwoClear.setOnClickListener(this);
        imageThreeClear.setOnClickListener(this);
        uploadPictureLayout.setOnClickListener(this);
        addPictureLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void initApiService() {
        // The service created here is what submitReport calls to send the report.
        api = createService("https://api.service.example/",
                BaseApiAskService.class, true);
    }

    @Override
    public void onRequestError(Throwable t, int id, Object data) {
        // Network failures and non-successful responses both end here, dismissing the progress
        // dialog and showing the failure toast.
        super.onRequestError(t, id, data);
        showSubmitFailed();
    }

    @Override
    public void onResponse(Response response, int id, Object data) {
        super.onResponse(response, id, data);
        if (response.isSuccessful() && response.body() != null) {
            message = new Message();
            message.obj = response.body();
            // A body of any other type leaves what at 0, so resultHandler ignores it.
            if (response.body() instanceof ReportReceiveBean) {
                message.what = MSG_REPORT_RESULT;
            }
            resultHandler.sendMessage(message);
        } else {
            // Treats an HTTP error or an empty body as a request error with no throwable.
            onRequestError(null, id, data);
        }
    }

    /**
     * Called from upload threads and OSS callbacks as well, so the dialog and toast are moved onto
     * the UI thread.
     */
    public final void showSubmitFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                ToastUtils.show(ReportActivity.this, "提交失败，请重试！");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Deletes the picture file from disk and then removes its path, so later pictures shift
        // down a slot: clearing slot two of three moves the third path to index 1. Any
        // uploadedUrls entry is left behind, but submitReport only reads URLs for paths still in
        // the list.
        if (v.getId() == R.id.ivUploadImgOneClear) {
            if (selectedPaths.size() > 0) {
                FileUtils.deleteFile(selectedPaths.get(0));
                selectedPaths.remove(0);
                refreshImageViews();
            }
        } else if (v.getId() == R.id.ivUploadImgTwoClear) {
            if (selectedPaths.size() > 1) {
                FileUtils.deleteFile(selectedPaths.get(1));
                selectedPaths.remove(1);
                refreshImageViews();
            }
        } else if (v.getId() == R.id.ivUploadImgThreeClear) {
            if (selectedPaths.size() > 2) {
                FileUtils.deleteFile(selectedPaths.get(2));
                selectedPaths.remove(2);
                refreshImageViews();
            }
        } else if (v.getId() == R.id.rlUploadPicture) {
            openPicker();
        } else if (v.getId() == R.id.rlAddPicture) {
            openPicker();
        } else if (v.getId() == R.id.btnSumbit) {
            // Checks run in order, and the first failing check shows its toast and stops the
            // submit.
            if (TextUtils.isEmpty(descInput.getText())) {
                ToastUtils.show(this, "请输入举报内容");
                return;
            }
            if (TextUtils.isEmpty(contactInput.getText())) {
                ToastUtils.show(this, "请输入联系姓名");
                return;
            }
            if (TextUtils.isEmpty(contactNoInput.getText())) {
                ToastUtils.show(this, "请输入联系号码");
                return;
            }
            if (!ValidateUtils.isPhoneNumber(contactNoInput.getText().toString())) {
                ToastUtils.show(this, "联系号码格式错误");
                return;
            }
            showProgress("提交中...");
            // With pictures not yet uploaded, submitReport here sends nothing and is reached again
            // from each upload's success callback; with all uploaded (a resubmit) it sends here.
            if (selectedPaths.size() > 0) {
                // Each path starts its own thread, so uploads can finish in any order.
                for (String path : selectedPaths) {
                    uploadImage(path);
                }
            }
            submitReport();
        }
    }

    public final void uploadImage(String path) {
        // Empty paths are skipped before any thread is started.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fetched on the worker thread; a missing token fails the whole submit through the
                // toast.
                AliOssStsTokenBean tokenBean = TokenUtils.getAliOssStsToken(ReportActivity.this, "report");
                if (tokenBean == null) {
                    showSubmitFailed();
                } else {
                    // Keeps only the text after the last slash, so "/a/b/c.jpg" becomes "c.jpg".
                    String fileName = path.substring(path.lastIndexOf("/") + 1);
                    // 未上传过的图片才上传
                    if (uploadedUrls == null || !uploadedUrls.containsKey(fileName) || TextUtils.isEmpty(uploadedUrls.get(fileName))) {
                        // The empty placeholder does not count as uploaded, because both this
                        // check and submitReport treat an empty value as missing.
                        putUploadedUrlIfAbsent(fileName, "");
                        uploadFile(path, tokenBean);
                    }
                }
            }
        }).start();
    }

    public final void refreshImageViews() {
        // Resets every slot to the empty state first, so one pass handles both growing and
        // shrinking the list.
        addPictureLayout.setVisibility(View.VISIBLE);
        uploadImagesLayout.setVisibility(View.GONE);
        imageOneLayout.setVisibility(View.GONE);
        imageTwoLayout.setVisibility(View.GONE);
        imageThreeLayout.setVisibility(View.GONE);
        uploadPictureLayout.setVisibility(View.VISIBLE);
        // With at least one picture, the empty "add picture" tile gives way to the thumbnail row,
        // and the smaller upload tile stays visible for adding more.
        if (selectedPaths.size() > 0) {
            uploadImagesLayout.setVisibility(View.VISIBLE);
            addPictureLayout.setVisibility(View.GONE);
            imageOneLayout.setVisibility(View.VISIBLE);
            imageOneView.setImageBitmap(BitmapFactory.decodeFile(selectedPaths.get(0)));
        }
        if (selectedPaths.size() > 1) {
            imageTwoLayout.setVisibility(View.VISIBLE);
            imageTwoView.setImageBitmap(BitmapFactory.decodeFile(selectedPaths.get(1)));
        }
        // A third picture hides the upload tile, so no more pictures can be picked.
        if (selectedPaths.size() > 2) {
            imageThreeLayout.setVisibility(View.VISIBLE);
            imageThreeView.setImageBitmap(BitmapFactory.decodeFile(selectedPaths.get(2)));
            uploadPictureLayout.setVisibility(View.GONE);
        }
    }

    public final void uploadFile(String path, AliOssStsTokenBean tokenBean) {
        if (TextUtils.isEmpty(path) || tokenBean == null) {
            return;
        }
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        String objectName;
        // SimpleDateFormat is not thread-safe and uploads run on several threads, so the shared
        // static format is used under its own lock. Object names take the form
        // package/yyyy-MM-dd/c.jpg.
        synchronized (dateFormat) {
            objectName = getPackageName() + "/" + TimeUtils.formatNow(dateFormat) + "/" + fileName;
        }
        AliOssUtils.upload(this, "report",
                tokenBean,
                objectName,
                path, new OSSResultHandleCallback() {
                    @Override
                    public void onUploadFailure(int code, OSSRequest request, Exception e) {
                        // One failed upload shows the failure toast, but uploads already started
                        // keep running.
                        super.onUploadFailure(code, request, e);
                        showSubmitFailed();
                    }

                    @Override
                    public void onSuccess(OSSRequest request, OSSResult result) {
                        super.onSuccess(request, result);
                        // Only upload requests are sent through this callback, so the cast holds.
                        // Recording the URL before calling submitReport lets the callback that
                        // fills the last missing URL be the one that sends.
                        if (request != null) {
                            PutObjectRequest putObjectRequest = (PutObjectRequest) request;
                            recordUploadedUrl(putObjectRequest, tokenBean);
                            submitReport();
                        }
                    }
                });
    }

    public final void recordUploadedUrl(PutObjectRequest request, AliOssStsTokenBean tokenBean) {
        if (request != null && !TextUtils.isEmpty(request.getObjectKey())) {
            // The file name is cut the same way as in uploadImage, so an object key like
            // pkg/day/c.jpg updates the "c.jpg" entry that upload created.
            String fileName = request.getObjectKey().substring(request.getObjectKey().lastIndexOf("/") + 1);
            // The public URL is the token's base URL joined directly with the object key.
            putUploadedUrlIfAbsent(fileName, tokenBean.getBaseUrl() + request.getObjectKey());
        }
    }

    public final void submitReport() {
        String images = "";
        // Any non-empty path without a stored URL makes the method return without sending, so an
        // early call does nothing until the last upload lands. Two uploaded pictures build
        // "u1,u2," here.
        if (selectedPaths.size() > 0) {
            for (String path : selectedPaths) {
                if (!TextUtils.isEmpty(path)) {
                    String fileName = path.substring(path.lastIndexOf("/") + 1);
                    if (uploadedUrls != null && uploadedUrls.containsKey(fileName) && !TextUtils.isEmpty(uploadedUrls.get(fileName))) {
                        images += uploadedUrls.get(fileName) + ",";
                    } else {
                        return;
                    }
                }
            }
        }
        // 请求头参数
        Map<String, String> header = new HashMap<>();
        // The same timestamp goes into the header and into the state lookup below.
        long time = TimeUtils.getCurrentTimestamp();
        header.put("sys", "android");
        header.put("timestamp", time + "");

        try {
            // 通过反射调用 NativeUtils 获取 state
            Class<?> nativeUtils = Class.forName("cc.norsavio.oslib.utils.NativeUtils");
            Method method = nativeUtils.getDeclaredMethod("getObjConfigState", String.class);
            Object result = method.invoke(null, time + "");
            header.put("state", result.toString());
        } catch (Exception e) {
            // 获取失败时不带 state
        }

        // params is inherited from the base activity and rebuilt on every send.
        params = new HashMap<>();
        params.put("desc", descInput.getText().toString());
        params.put("contact", contactInput.getText().toString());
        params.put("contactNo", contactNoInput.getText().toString());
        params.put("project", getPackageName());
        if (!TextUtils.isEmpty(images)) {
            // Removes the trailing comma, turning "u1,u2," into "u1,u2"; with no pictures, imgUrls
            // is left out.
            params.put("imgUrls", images.substring(0, images.length() - 1));
        }
        // 发起接口请求
        sendRequest(api.reportReceive(header, params), 0);
    }

    public MeOnResultCallbackListener resultCallback;
    /**
     * Shared by all instances and threads, which is why uploadFile locks on it.
     */
    public final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public final void openPicker() {
        // Each pick goes through the style, image, compress and sandbox engines built in initData,
        // and the chosen media is delivered to resultCallback.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setSelectorUIStyle(selectorStyle)
                .setImageEngine(imageEngine)
                .setCompressEngine(compressEngine)
                .setSandboxFileEngine(uriToFileEngine)
                .isPageSyncAlbumCount(true)
                .setSelectionMode(1)
                .isDirectReturnSingle(true)
                .isPageStrategy(true)
                .isCameraRotateImage(true)
                .setSkipCropMimeType(PictureMimeType.ofGIF(), PictureMimeType.ofWEBP())
                .isEmptyResultReturn(true)
                .isPreviewFullScreenMode(true)
                .isPreviewZoomEffect(true)
                .isPreviewImage(true)
                .isCameraForegroundService(true)
                .isFastSlidingSelect(false)
                .forResult(resultCallback);
    }

    /**
     * Turns picker results into local paths in selectedPaths.
     */
    public class MeOnResultCallbackListener implements OnResultCallbackListener<LocalMedia> {

        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            String path;
            if (result != null && result.size() > 0) {
                for (LocalMedia media : result) {
                    path = "";
                    if (media != null) {
                        // A compressed copy is preferred, then the sandbox copy, then the original
                        // path; media with none of these is skipped.
                        if (!TextUtils.isEmpty(media.getCompressPath())) {
                            path = media.getCompressPath();
                        } else if (!TextUtils.isEmpty(media.getSandboxPath())) {
                            path = media.getSandboxPath();
                        } else if (!TextUtils.isEmpty(media.getPath())) {
                            path = media.getPath();
                        }
                    }
                    if (!TextUtils.isEmpty(path)) {
                        // addPath enforces the three-picture cap, and the views are redrawn after
                        // each added item.
                        addPath(path);
                        refreshImageViews();
                    }
                }
            }
        }

        /**
         * Cancelling leaves the current selection unchanged.
         */
        @Override
        public void onCancel() {

        }
    }

}

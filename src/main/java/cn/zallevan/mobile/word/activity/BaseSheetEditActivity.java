package cn.zallevan.mobile.word.activity;

import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.doc.base.enums.SaveTypeEnum;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.SheetConfBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.sheetlib.R;
import cc.norsavio.sheetlib.view.OnSheetListener;
import cc.norsavio.sheetlib.web.JsCallbackReceiver;
import cc.norsavio.sheetlib.web.SheetWebView;
import cc.norsavio.utilslib.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 表格编辑器: 打开(本地保存的表格, 或查询云端文档, 或新表格), 编辑栏和工具栏, 保存(表格 JSON 按文档 key
 * 存入 DiskLruCache; 已登录且还没有云文档时先创建云文档), 会员功能(导出 CSV)。
 * 表格在页面 sheet.html 中(SheetWebView), 页面的消息经 JsCallbackReceiver 到 OnSheetListener。
 */
public abstract class BaseSheetEditActivity extends BaseActivity implements OnSheetListener {
    public NorsavioDoc currentDoc;
    public String themeColor;
    public String unionId;
    // 登录页(类名)
    public Class<?> loginActivity;
    public SheetConfBean appConfig;
    // 等待页面返回表格数据的保存
    public SaveTypeEnum pendingSave;

    public SheetWebView sheetView;
    public TextView titleView, cellTagView;
    public EditText cellValueView;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_sheet_edit);
    }

    @Override
    public void initView() {
        sheetView = findViewById(R.id.sheetWebView);
        titleView = findViewById(R.id.tvSheetTitle);
        cellTagView = findViewById(R.id.tvCellTag);
        cellValueView = findViewById(R.id.etCellValue);
        JsCallbackReceiver.getInstance().setOnSheetListener(this);
    }

    @Override
    public void initData() {
        intent = getIntent();
        currentDoc = DaoManager.getInstance(this).getDoc(intent.getLongExtra("docId", 0));
        themeColor = intent.getStringExtra("themeColor");
        initUserConfig();
    }

    @Override
    public void initTitle() {
        titleView.setText(currentDoc.getTitle());
    }

    @Override
    public void initListener() {
        int[] ids = {R.id.tvSheetBack, R.id.tvSheetExport, R.id.tvSheetSave, R.id.tvCellConfirm, R.id.tvSheetBold,
                R.id.tvInsertRow, R.id.tvDeleteRow, R.id.tvInsertColumn, R.id.tvDeleteColumn, R.id.tvSheetUndo, R.id.tvSheetRedo};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * 主接口(apiService)之外, 云文档内容位置的查询走 OBS 地址(askService)
     */
    @Override
    public void initApiService() {
        super.initApiService();
        askService = createService(SharedUtils.getObsBaseUrl(this), ApiAskService.class, true);
    }

    @Override
    public void initLogic() {
        if (!TextUtils.isEmpty(themeColor)) {
            sheetView.setThemeColor(themeColor, themeColor);
        }
        openDoc();
    }

    /**
     * 本地保存过的表格直接打开; 没有时, 云端有这篇文档且有用户 unionid 则查询云端; 否则新表格
     */
    public void openDoc() {
        String json = DiskLruCacheUtils.read(this, currentDoc.getDocKey());
        if (!TextUtils.isEmpty(json)) {
            sheetView.createSheet(1, currentDoc.getTitle(), json);
        } else if (currentDoc.getServerId() != null && currentDoc.getServerId() > 0 && !TextUtils.isEmpty(unionId)) {
            loadOssDocInfo();
        } else {
            sheetView.createSheet(0, currentDoc.getTitle(), "");
        }
    }

    /**
     * 云端文档已找到。表格内容只保存在本地(本编辑器不上传 mkey 对象), 所以打开新表格
     */
    public void openCloudDoc(long position, String mkey) {
        sheetView.createSheet(0, currentDoc.getTitle(), "");
    }

    public void onDocLoadFailed() {
        ToastUtils.show(this, "云文档加载失败");
        sheetView.createSheet(0, currentDoc.getTitle(), "");
    }

    /**
     * 保存: 先向页面要表格数据, 到达后(onSheetData)写入本地
     */
    public void saveDoc(SaveTypeEnum type) {
        pendingSave = type;
        sheetView.getSheetData();
    }

    @Override
    public void onSheetData(JSONObject data) {
        runOnUiThread(() -> storeSheet(data.toString()));
    }

    /**
     * 表格 JSON 存入本地; 已登录而还没有云文档时创建云文档, 创建成功后 SheetEditActivity 重做这次保存
     */
    public void storeSheet(String json) {
        if (pendingSave == null) {
            return;
        }
        SaveTypeEnum type = pendingSave;
        pendingSave = null;
        DiskLruCacheUtils.write(this, currentDoc.getDocKey(), json);
        DaoManager.getInstance(this).updateDocSaved(currentDoc.getId(), true);
        if (UserConfig.userBean != null && (currentDoc.getServerId() == null || currentDoc.getServerId() <= 0)) {
            createCloudDoc(type);
        } else {
            ToastUtils.show(this, "保存成功");
        }
    }

    public void onCreateDocFailed() {
        ToastUtils.show(this, "已保存到本地，云端保存失败");
    }

    /**
     * 会员功能: 导出当前工作表(页面答 application/octet-stream)
     */
    public void onVipFeature() {
        sheetView.save(currentDoc.getTitle());
    }

    @Override
    public void onOctetStream(String data) {
        runOnUiThread(() -> exportFile(data));
    }

    /**
     * 导出的 CSV 放在文档目录: 表格目录/文档 key/标题.csv
     */
    public void exportFile(String base64) {
        File file = new File(DocUtils.getDocDir(this, currentDoc.getType()) + currentDoc.getDocKey() + "/" + currentDoc.getTitle() + ".csv");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(base64, Base64.NO_WRAP));
            ToastUtils.show(this, "已导出：" + file.getName());
        } catch (IOException e) {
            ToastUtils.show(this, "导出失败");
        }
    }

    @Override
    public void onSelectCellTag(String cellTag) {
        runOnUiThread(() -> cellTagView.setText(cellTag));
    }

    @Override
    public void onDbSelectCellTag(String cellTag) {
        runOnUiThread(() -> {
            cellTagView.setText(cellTag);
            cellValueView.requestFocus();
        });
    }

    @Override
    public void onGetCellValue(String value) {
        runOnUiThread(() -> cellValueView.setText(value));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvSheetBack) {
            finish();
        } else if (id == R.id.tvSheetExport) {
            onVipFeature();
        } else if (id == R.id.tvSheetSave) {
            saveDoc(SaveTypeEnum.SAVE);
        } else if (id == R.id.tvCellConfirm) {
            sheetView.setCellValue(cellValueView.getText().toString());
        } else if (id == R.id.tvSheetBold) {
            sheetView.bold();
        } else if (id == R.id.tvInsertRow) {
            sheetView.insertRow(1, 1);
        } else if (id == R.id.tvDeleteRow) {
            sheetView.deleteRow();
        } else if (id == R.id.tvInsertColumn) {
            sheetView.insertColumn(1, 1);
        } else if (id == R.id.tvDeleteColumn) {
            sheetView.deleteColumn();
        } else if (id == R.id.tvSheetUndo) {
            sheetView.undo();
        } else if (id == R.id.tvSheetRedo) {
            sheetView.redo();
        }
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setLoginActivity(Class<?> loginActivity) {
        this.loginActivity = loginActivity;
    }

    public void setAppConfig(SheetConfBean appConfig) {
        this.appConfig = appConfig;
    }

    /**
     * 请求标记: onRequestError 按 key 选择失败处理, value 带回等待的保存
     */
    public Map<String, Object> buildKeyValueMap(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        map.put("value", value);
        return map;
    }

    /**
     * 带标记的异步请求: requestCode 为 3 时显示 loadingMsg(空时 "加载中..."), 为 1 时显示加载框;
     * 响应(包括非 2xx)和失败带着 tag 在主线程回到 onResponse / onRequestError
     */
    public void sendRequest(Call call, String loadingMsg, int requestCode, Object tag) {
        if (requestCode == 3) {
            showProgress(TextUtils.isEmpty(loadingMsg) ? "加载中..." : loadingMsg);
        } else if (requestCode == 1) {
            showProgress("");
        }
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call c, Response response) {
                runOnUiThread(() -> {
                    dismissProgress();
                    checkResponse(response);
                    BaseSheetEditActivity.this.onResponse(response, requestCode, tag);
                });
            }

            @Override
            public void onFailure(Call c, Throwable t) {
                runOnUiThread(() -> {
                    dismissProgress();
                    onRequestError(t, requestCode, tag);
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (JsCallbackReceiver.getInstance().listener == this) {
            JsCallbackReceiver.getInstance().setOnSheetListener(null);
        }
        super.onDestroy();
    }

    public abstract void initUserConfig();

    public abstract void loadOssDocInfo();

    public abstract void createCloudDoc(SaveTypeEnum type);
}

/*
 * Base editor for a spreadsheet shown in a SheetWebView. It opens the sheet from the cloud, the
 * local cache, an imported xlsx or as a new sheet, and it forwards toolbar taps to the page. Page
 * events arrive as OnSheetListener callbacks, registered in initView and released in onDestroy,
 * and each shown callback moves its work onto the main thread. Saving is a request and reply:
 * saveDoc sets pendingSave and asks the page for its data, and storeSheet then writes the cache
 * and, for a signed-in user, uploads or has the subclass create the cloud document. Per document,
 * the cache keeps the sheet JSON under the doc key and the cloud object key under the doc key plus
 * MKEY.
 */
package cn.zallevan.mobile.word.activity;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;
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
import cc.norsavio.markextlib.activity.BaseExtMarkActivity;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.sheetlib.R;
import cc.norsavio.sheetlib.view.OnSheetListener;
import cc.norsavio.sheetlib.web.JsCallbackReceiver;
import cc.norsavio.sheetlib.web.SheetWebView;
import cc.norsavio.utilslib.utils.MD5Utils;
import cc.norsavio.utilslib.utils.ToastUtils;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 表格编辑器: 打开(云端文档较新或本地没有时下载云端的; 否则本地保存的表格, 或导入的模板 xlsx, 或新表格), 编辑栏和工具栏,
 * 保存(表格 JSON 按文档 key 存入 DiskLruCache; 已登录时上传为对象 sheet/<key>/<md5>.json(存储种类 data),
 * 云文档的 mkey 指向它, position 为其字节数; 还没有云文档时先创建), 会员功能(导出 CSV)。
 * 表格在页面 sheet.html 中(SheetWebView), 页面的消息经 JsCallbackReceiver 到 OnSheetListener。
 */
public abstract class BaseSheetEditActivity extends BaseActivity implements OnSheetListener {
    // 本地表格对应的云端对象(mkey)存在文档 key 加此后缀下
    public static final String MKEY = ".mkey";
    /**
     * Looked up from the docId extra; its key names both cache entries and the import and export
     * directory.
     */
    public NorsavioDoc currentDoc;
    // 模板: 文档目录中下载的 xlsx 导入页面
    public boolean isImport;
    public String themeColor;
    /**
     * openDoc tries the cloud only when this is non-empty, so it must be set before initLogic
     * runs.
     */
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
        // JsCallbackReceiver holds a single listener; registering here routes page events to this
        // activity.
        JsCallbackReceiver.getInstance().setOnSheetListener(this);
    }

    @Override
    public void initData() {
        intent = getIntent();
        // A missing extra looks up id 0. initTitle and openDoc both dereference currentDoc, so
        // this must run before them.
        currentDoc = DaoManager.getInstance(this).getDoc(intent.getLongExtra("docId", 0));
        themeColor = intent.getStringExtra("themeColor");
        isImport = intent.getBooleanExtra("isImport", false);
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
        // Each button routes to onClick; an id without a branch there does nothing.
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
     * 云端有这篇文档且有用户 unionid 则查询云端; 否则打开本地的
     */
    public void openDoc() {
        // A null or non-positive serverId means no cloud copy exists.
        if (currentDoc.getServerId() != null && currentDoc.getServerId() > 0 && !TextUtils.isEmpty(unionId)) {
            // The subclass performs the lookup; openCloudDoc and onDocLoadFailed both end with a
            // sheet opened.
            loadOssDocInfo();
        } else {
            openLocalDoc();
        }
    }

    /**
     * 本地保存过的表格; 没有时导入模板 xlsx 的第一个工作表; 否则新表格
     */
    public void openLocalDoc() {
        String json = DiskLruCacheUtils.read(this, currentDoc.getDocKey());
        if (!TextUtils.isEmpty(json)) {
            // createSheet gets 1 with saved JSON here, and 0 with an empty string for a new sheet.
            sheetView.createSheet(1, currentDoc.getTitle(), json);
            return;
        }
        // 只有导入时才查找文档目录中的 xlsx
        File[] files = isImport ? new File(DocUtils.getDocDir(this, currentDoc.getType()) + currentDoc.getDocKey())
                .listFiles((dir, name) -> name.toUpperCase().endsWith(".XLSX")) : null;
        // listFiles returns null for a missing directory, which leads to a new sheet. The name
        // match ignores case, so Book.XLSX counts, and only files[0] is used, in no guaranteed
        // order.
        if (files != null && files.length > 0) {
            try {
                sheetView.importData(readFirstSheet(files[0]).toString(), files[0].getName());
            } catch (Exception e) {
                // Any parse or import failure still leaves the user with a new empty sheet.
                ToastUtils.show(this, "表格导入失败");
                sheetView.createSheet(0, currentDoc.getTitle(), "");
            }
        } else {
            sheetView.createSheet(0, currentDoc.getTitle(), "");
        }
    }

    /**
     * xlsx 第一个工作表的单元格 {"A1": 文本}: 共享字符串、内联字符串, 其余(数字等)按 v 的原文
     */
    public static JSONObject readFirstSheet(File file) throws Exception {
        JSONObject cells = new JSONObject();
        // The parsers read entry streams lazily, so every pass must finish inside this block,
        // before the zip closes.
        try (ZipFile zip = new ZipFile(file)) {
            // 第一个 sheet 的 r:id 在 workbook.xml.rels 中指向的文件
            String id = null, path = null, ref = null, type = null;
            XmlPullParser p = parser(zip, "xl/workbook.xml");
            // Stops at the first sheet element. Namespace processing lets the relationships URI
            // match r:id whatever prefix the file uses.
            for (int e = p.getEventType(); id == null && e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG && p.getName().equals("sheet")) {
                    id = p.getAttributeValue("http://schemas.openxmlformats.org/officeDocument/2006/relationships", "id");
                }
            }
            p = parser(zip, "xl/_rels/workbook.xml.rels");
            for (int e = p.getEventType(); path == null && e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                // Finds the Relationship whose Id equals that r:id, for example rId1 with Target
                // worksheets/sheet1.xml.
                if (e == XmlPullParser.START_TAG && p.getName().equals("Relationship") && p.getAttributeValue(null, "Id").equals(id)) {
                    path = p.getAttributeValue(null, "Target");
                }
            }
            List<String> shared = new ArrayList<>();
            StringBuilder text = new StringBuilder();
            if (zip.getEntry("xl/sharedStrings.xml") != null) {
                p = parser(zip, "xl/sharedStrings.xml");
                for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                    // Every t inside one si is joined, such as rich-text runs "Hel" and "lo"; the
                    // closing si then stores "Hello" at the next index.
                    if (e == XmlPullParser.START_TAG && p.getName().equals("t")) {
                        text.append(p.nextText());
                    } else if (e == XmlPullParser.END_TAG && p.getName().equals("si")) {
                        shared.add(text.toString());
                        text.setLength(0);
                    }
                }
            }
            // A relative Target resolves against xl/, so worksheets/sheet1.xml becomes
            // xl/worksheets/sheet1.xml; a leading slash means the package root and is simply
            // removed.
            p = parser(zip, path.startsWith("/") ? path.substring(1) : "xl/" + path);
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG && p.getName().equals("c")) {
                    ref = p.getAttributeValue(null, "r");
                    type = p.getAttributeValue(null, "t");
                    // Resets the buffer for each cell so that text never carries over from the
                    // previous cell.
                    text.setLength(0);
                } else if (e == XmlPullParser.START_TAG && (p.getName().equals("v") || p.getName().equals("t"))) {
                    // v holds a value or a shared-string index, and t holds inline string text; a
                    // formula cell gives its cached v, not the formula.
                    text.append(p.nextText());
                } else if (e == XmlPullParser.END_TAG && p.getName().equals("c") && text.length() > 0) {
                    // Cells with no text are skipped. For t="s" the number is an index into
                    // shared, so B2 with value 3 stores shared[3]; otherwise the raw text is kept,
                    // such as 42.5.
                    cells.put(ref, "s".equals(type) ? shared.get(Integer.parseInt(text.toString())) : text.toString());
                }
            }
        }
        return cells;
    }

    private static XmlPullParser parser(ZipFile zip, String name) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(zip.getInputStream(zip.getEntry(name)), "UTF-8");
        return parser;
    }

    /**
     * 云端内容(mkey, 字节数 position): 本地有且是这一版本时打开本地的, 否则下载后打开
     */
    public void openCloudDoc(long position, String mkey) {
        // The cache is used only when sheet JSON is cached and the stored mkey equals the cloud
        // one; an empty mkey means there is no cloud content to fetch.
        if (TextUtils.isEmpty(mkey) || (!TextUtils.isEmpty(DiskLruCacheUtils.read(this, currentDoc.getDocKey()))
                && mkey.equals(DiskLruCacheUtils.read(this, currentDoc.getDocKey() + MKEY)))) {
            openLocalDoc();
            return;
        }
        // If the download fails, openLocalDoc runs instead.
        BaseExtMarkActivity.downloadCloudContent(this, mkey, position, json -> {
            // Caching the JSON and its mkey together lets the next open of the same version skip
            // the download.
            DiskLruCacheUtils.write(this, currentDoc.getDocKey(), json);
            DiskLruCacheUtils.write(this, currentDoc.getDocKey() + MKEY, mkey);
            sheetView.createSheet(1, currentDoc.getTitle(), json);
        }, this::openLocalDoc);
    }

    public void onDocLoadFailed() {
        ToastUtils.show(this, "云文档加载失败");
        openLocalDoc();
    }

    /**
     * 保存: 先向页面要表格数据, 到达后(onSheetData)写入本地
     */
    public void saveDoc(SaveTypeEnum type) {
        // Only the latest request is kept: saving twice before the page answers stores once, with
        // the second type.
        pendingSave = type;
        sheetView.getSheetData();
    }

    @Override
    public void onSheetData(JSONObject data) {
        // The page callback may arrive off the main thread, so the storage and UI work is moved
        // onto it.
        runOnUiThread(() -> storeSheet(data.toString()));
    }

    /**
     * 表格 JSON 存入本地; 已登录时上传, 还没有云文档时先创建云文档, 创建成功后 SheetEditActivity 重做这次保存
     */
    public void storeSheet(String json) {
        // Data that arrives with no pending save is dropped, and so is a second answer to the same
        // request.
        if (pendingSave == null) {
            return;
        }
        SaveTypeEnum type = pendingSave;
        pendingSave = null;
        // The cache write and the saved flag come first, so a failed upload still leaves a local
        // save.
        DiskLruCacheUtils.write(this, currentDoc.getDocKey(), json);
        DaoManager.getInstance(this).updateDocSaved(currentDoc.getId(), true);
        if (UserConfig.userBean == null) {
            ToastUtils.show(this, "保存成功");
        } else if (currentDoc.getServerId() == null || currentDoc.getServerId() <= 0) {
            // The save type is passed on so that the subclass can repeat this save once the cloud
            // document exists.
            createCloudDoc(type);
        } else {
            uploadSheet(json);
        }
    }

    public void uploadSheet(String json) {
        // The object key depends only on the content, so identical JSON always yields the same
        // name: sheet/docKey/md5hex.json.
        String mkey = "sheet/" + currentDoc.getDocKey() + "/" + MD5Utils.md5(json) + ".json";
        BaseExtMarkActivity.uploadToCloudDoc(this, currentDoc, mkey, json, position -> {
            dismissProgress();
            // Recording the uploaded key makes openCloudDoc treat this cached version as current.
            DiskLruCacheUtils.write(this, currentDoc.getDocKey() + MKEY, mkey);
            ToastUtils.show(this, "保存成功");
        }, this::onCreateDocFailed);
    }

    /**
     * Also serves as the upload failure handler; by then storeSheet has already written the local
     * copy.
     */
    public void onCreateDocFailed() {
        dismissProgress();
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
        // For example, key K1 and title Budget give the doc directory plus K1/Budget.csv; parent
        // directories are created first.
        File file = new File(DocUtils.getDocDir(this, currentDoc.getType()) + currentDoc.getDocKey() + "/" + currentDoc.getTitle() + ".csv");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The page sends the file as Base64 without line breaks; the decoded bytes are written
            // unchanged.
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
            // Unlike onSelectCellTag, this also focuses the value field so that the cell can be
            // edited there.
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
        // The map is the tag passed to sendRequest, which hands it back unchanged to onResponse
        // and onRequestError.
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
        // Other request codes show no dialog, but completion still calls dismissProgress.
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
                    // checkResponse runs before the subclass's onResponse for every response,
                    // including non-2xx ones, which Retrofit also delivers through onResponse.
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
        // Clears the receiver only if it still points here, so a newer editor that registered
        // after this one keeps its events.
        if (JsCallbackReceiver.getInstance().listener == this) {
            JsCallbackReceiver.getInstance().setOnSheetListener(null);
        }
        super.onDestroy();
    }

    public abstract void initUserConfig();

    /**
     * Called by openDoc when the document has a cloud copy and unionId is set.
     */
    public abstract void loadOssDocInfo();

    /**
     * Called by storeSheet for a signed-in user when no cloud document exists yet, with the save
     * type that started the save.
     */
    public abstract void createCloudDoc(SaveTypeEnum type);
}

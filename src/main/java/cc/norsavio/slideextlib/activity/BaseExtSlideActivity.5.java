package cc.norsavio.slideextlib.activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import androidx.core.content.ContextCompat;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.callback.OSSResultHandleCallback;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.slideextlib.R;
import cc.norsavio.slideextlib.bean.SlideOutlineBean;
import cc.norsavio.slidelib.activity.BaseSlideActivity;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.ImgUtils;
import cc.norsavio.utilslib.utils.PatternUtils;
import cc.norsavio.viewlib.view.LoadingIndicatorView;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Element;

/**
 * Base activity for extended slide pages. It builds each page's JSON from cached page and master
 * JSON and the outline entry, caches images as base64 files, and looks up the document's diff
 * object on OSS.
 */
public abstract class BaseExtSlideActivity extends BaseSlideActivity implements OnPermissionDeniedListener {

    /**
     * Shared across instances; the shown code uses it only to add jitter to handler message
     * delays.
     */
    public static final Random random = new Random();

    public long docId;
    public NorsavioDoc currentDoc;

    public LoadingIndicatorView loadingIndicator;

    public String base64PdfDir;
    public Handler handler;

    public List<SlideOutlineBean> outlineList;
    /**
     * Maps an outline's k or mk key to the raw page or master JSON string. It is created lazily in
     * requestPageContent, and buildPageJson reads it without a null check, so that method must run
     * first.
     */
    public Map<String, String> elementJsonCache;

    public String accountToken;

    public Boolean stateFlag;
    /**
     * Index into outlineList used by requestPageContent; it must be a valid index when that method
     * runs.
     */
    public int currentIndex2;

    /**
     * 删除文档
     */
    public void deleteDocument() {
        // The message is delayed 50 ms, so it is handled after this method returns: after the DEL
        // event, the row deletion and the error view.
        handler.sendEmptyMessageDelayed(40004, 50L);
        postHandleEvent(HandleEventMsg.Type.DEL);
        DaoManager.getInstance(this).deleteDoc(docId);
        showDataLoadError();
    }

    /**
     * 下载并转换base64
     */
    public final void saveImageBase64(String url, String imageName, String imageMirror) {
        // All three arguments must be non-empty, otherwise nothing is cached or written.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(imageName) && !TextUtils.isEmpty(imageMirror)) {
            // The directory is joined by plain concatenation, so base64PdfDir must end with a
            // separator. For example, "/a/b/" + "p1" gives "/a/b/p1.BASE64".
            String filePath = base64PdfDir + imageName + ".BASE64";
            String base64Image = ImgUtils.imageToBase64(url);
            // An empty conversion result leaves both the local URL map and the file untouched.
            if (!TextUtils.isEmpty(base64Image)) {
                addLocalUrl(imageMirror, base64Image);
                FileUtils.writeFile(filePath, base64Image, false);
            }
        }
    }

    /**
     * 请求页元素
     */
    public void requestPageContent() {
        // Created here so that buildPageJson can read the cache without checking for null.
        if (elementJsonCache == null) {
            elementJsonCache = new HashMap<>();
        }

        final SlideOutlineBean currentSlideOutline = outlineList.get(currentIndex2);
        // An outline entry with no k key has no page content, so it moves on to the next slide.
        if (TextUtils.isEmpty(currentSlideOutline.getK())) {
            nextOutlineSlide();
            return;
        }

        if (elementJsonCache.containsKey(currentSlideOutline.getK())) {
            // nextInt(200) gives 0..199, so the delay is 400..599 ms.
            handler.sendEmptyMessageDelayed(40008, random.nextInt(200) + 400);
        } else {
            // A key missing from the cache goes to onSaveFailed with that key; the master key mk
            // is handled the same way below.
            onSaveFailed(currentSlideOutline.getK());
        }
        if (!TextUtils.isEmpty(currentSlideOutline.getMk())) {
            if (elementJsonCache.containsKey(currentSlideOutline.getMk())) {
                handler.sendEmptyMessageDelayed(40008, random.nextInt(200) + 400);
            } else {
                onSaveFailed(currentSlideOutline.getMk());
            }
        }
    }

    /**
     * 组装页元素
     *
     * @param currentIndex pageIndex
     */
    public void buildPageJson(int currentIndex) {
        // Merges the master's background and elements with the page's own elements, fills text
        // slots from the outline entry, and sends the page as a one-item JSON array. It expects
        // elementJsonCache to hold an entry for this page's k key.
        SlideOutlineBean currentSlideOutline = outlineList.get(currentIndex);
        String elementJson = elementJsonCache.get(currentSlideOutline.getK());
        try {
            JSONObject contentObject = new JSONObject(elementJson);
            /**页面ID*/
            String pageId = contentObject.has("id") ? contentObject.getString("id") : "";
            JSONArray allElements = new JSONArray();

            /**内页*/
            JSONArray contentElements = null;
            if (contentObject.has("elements")) {
                String elements = contentObject.getString("elements");
                if (!TextUtils.isEmpty(elements)) {
                    contentElements = new JSONArray(elements);
                }
            }

            /**母版*/
            if (!TextUtils.isEmpty(currentSlideOutline.getMk())) {
                String masterJson = elementJsonCache.get(currentSlideOutline.getMk());
                if (!TextUtils.isEmpty(masterJson)) {
                    JSONObject masterObj = new JSONObject(masterJson);
                    if (masterObj.has("background")) {
                        // The master's background replaces any background the page JSON had.
                        contentObject.put("background", masterObj.getJSONObject("background"));
                    }
                    if (masterObj.has("elements")) {
                        String masterElements = masterObj.getString("elements");
                        if (!TextUtils.isEmpty(masterElements)) {
                            JSONArray mjArray = new JSONArray(masterElements);
                            if (mjArray.length() > 0) {
                                int size = mjArray.length();
                                for (int i = 0; i < size; i++) {
                                    // Master elements go in first, so page elements follow them in
                                    // the combined array.
                                    allElements.put(mjArray.get(i));
                                }
                            }
                        }
                    }
                }
            }

            /**写入内页*/
            if (contentElements != null && contentElements.length() > 0) {
                int size = contentElements.length();
                for (int i = 0; i < size; i++) {
                    allElements.put(contentElements.get(i));
                }
            }

            if (allElements.length() > 0) {
                JSONObject elementObject;
                String elementType;
                String elementId;

                JSONObject titleElement = null;
                JSONObject contentElement = null;

                int size = allElements.length();
                for (int i = 0; i < size; i++) {
                    elementObject = allElements.getJSONObject(i);
                    // Elements without both type and id are left as they are and keep their
                    // original id.
                    if (elementObject != null && elementObject.has("type") && elementObject.has("id")) {
                        elementType = elementObject.getString("type");
                        // Only text and shape elements are matched, in any letter case; other
                        // types are neither filled nor renamed.
                        if (!TextUtils.isEmpty(elementType) &&
                                (elementType.toLowerCase().equals("text") ||
                                        elementType.toLowerCase().equals("shape"))) {

                            elementId = elementObject.getString("id").trim();

                            // "###" and "##" also start with "#", so this test passes only for ids
                            // that do not start with "#".
                            if ((!elementId.startsWith("###")) &&
                                    (!elementId.startsWith("##")) &&
                                    (!elementId.startsWith("#"))) {

                                // An "N##" slot is filled only when the outline map has the key
                                // "N" and at least N entries. For example, "3##" needs key "3" and
                                // a size of 3 or more.
                                if (elementId.startsWith("1##")) {

                                    if (currentSlideOutline.getElements() != null && (currentSlideOutline.getElements().size() >= 1 && currentSlideOutline.getElements().containsKey("1"))) {
                                        // Outline element values are cast to String, so any other
                                        // value type throws ClassCastException.
                                        String inlineStyle = (String) currentSlideOutline.getElements().get("1");
                                        // The "LP-" test uses the page id as read, before the
                                        // index is appended.
                                        if (pageId.startsWith("LP-")) {
                                            inlineStyle = PatternUtils.formatText(inlineStyle, true);
                                        }
                                        replaceTextContent(elementObject, inlineStyle);
                                    }

                                } else if (elementId.startsWith("2##")) {

                                    if (currentSlideOutline.getElements() != null && (currentSlideOutline.getElements().size() >= 2 && currentSlideOutline.getElements().containsKey("2"))) {
                                        String inlineStyle = (String) currentSlideOutline.getElements().get("2");
                                        if (pageId.startsWith("LP-")) {
                                            inlineStyle = PatternUtils.formatText(inlineStyle, true);
                                        }
                                        replaceTextContent(elementObject, inlineStyle);
                                    }

                                } else if (elementId.startsWith("3##")) {

                                    if (currentSlideOutline.getElements() != null && (currentSlideOutline.getElements().size() >= 3 && currentSlideOutline.getElements().containsKey("3"))) {
                                        String inlineStyle = (String) currentSlideOutline.getElements().get("3");
                                        if (pageId.startsWith("LP-")) {
                                            inlineStyle = PatternUtils.formatText(inlineStyle, true);
                                        }
                                        replaceTextContent(elementObject, inlineStyle);
                                    }

                                } else if (elementId.startsWith("4##")) {

                                    if (currentSlideOutline.getElements() != null && (currentSlideOutline.getElements().size() >= 4 && currentSlideOutline.getElements().containsKey("4"))) {
                                        String inlineStyle = (String) currentSlideOutline.getElements().get("4");
                                        if (pageId.startsWith("LP-")) {
                                            inlineStyle = PatternUtils.formatText(inlineStyle, true);
                                        }
                                        replaceTextContent(elementObject, inlineStyle);
                                    }

                                } else if (elementId.startsWith("5##")) {

                                    if (currentSlideOutline.getElements() != null && (currentSlideOutline.getElements().size() >= 5 && currentSlideOutline.getElements().containsKey("5"))) {
                                        String inlineStyle = (String) currentSlideOutline.getElements().get("5");
                                        if (pageId.startsWith("LP-")) {
                                            inlineStyle = PatternUtils.formatText(inlineStyle, true);
                                        }
                                        replaceTextContent(elementObject, inlineStyle);
                                    }

                                } else if (elementId.startsWith("6##")) {

                                    if (currentSlideOutline.getElements() != null && (currentSlideOutline.getElements().size() >= 6 && currentSlideOutline.getElements().containsKey("6"))) {
                                        String inlineStyle = (String) currentSlideOutline.getElements().get("6");
                                        if (pageId.startsWith("LP-")) {
                                            inlineStyle = PatternUtils.formatText(inlineStyle, true);
                                        }
                                        replaceTextContent(elementObject, inlineStyle);
                                    }

                                } else if (elementId.startsWith("7##")) {

                                    if (currentSlideOutline.getElements() != null && (currentSlideOutline.getElements().size() >= 7 && currentSlideOutline.getElements().containsKey("7"))) {
                                        String inlineStyle = (String) currentSlideOutline.getElements().get("7");
                                        if (pageId.startsWith("LP-")) {
                                            inlineStyle = PatternUtils.formatText(inlineStyle, true);
                                        }
                                        replaceTextContent(elementObject, inlineStyle);
                                    }

                                } else if (elementId.startsWith("8##")) {

                                    if (currentSlideOutline.getElements() != null && (currentSlideOutline.getElements().size() >= 8 && currentSlideOutline.getElements().containsKey("8"))) {
                                        String inlineStyle = (String) currentSlideOutline.getElements().get("8");
                                        if (pageId.startsWith("LP-")) {
                                            inlineStyle = PatternUtils.formatText(inlineStyle, true);
                                        }
                                        replaceTextContent(elementObject, inlineStyle);
                                    }

                                } else if (elementId.startsWith("9##")) {

                                    if (currentSlideOutline.getElements() != null && (currentSlideOutline.getElements().size() >= 9 && currentSlideOutline.getElements().containsKey("9"))) {
                                        String inlineStyle = (String) currentSlideOutline.getElements().get("9");
                                        if (pageId.startsWith("LP-")) {
                                            inlineStyle = PatternUtils.formatText(inlineStyle, true);
                                        }
                                        replaceTextContent(elementObject, inlineStyle);
                                    }

                                } else if (elementId.startsWith("1-*")) {

                                    // An "N-*" slot gets the N-th key itself as its text. The
                                    // position follows the key set's iteration order, so which
                                    // entry lands in slot N depends on how the map orders its
                                    // keys.
                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 1) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, keys.get(0));
                                    }

                                } else if (elementId.startsWith("2-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 2) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, keys.get(1));
                                    }

                                } else if (elementId.startsWith("3-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 3) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, keys.get(2));
                                    }

                                } else if (elementId.startsWith("4-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 4) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, keys.get(3));
                                    }

                                } else if (elementId.startsWith("5-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 5) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, keys.get(4));
                                    }

                                } else if (elementId.startsWith("6-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 6) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, keys.get(5));
                                    }

                                } else if (elementId.startsWith("7-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 7) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, keys.get(6));
                                    }

                                } else if (elementId.startsWith("8-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 8) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, keys.get(7));
                                    }

                                } else if (elementId.startsWith("9-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 9) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, keys.get(8));
                                    }

                                } else if (elementId.startsWith("@1-*")) {

                                    // An "@N-*" slot gets the value of the N-th key, using the
                                    // same iteration order as the "N-*" slots.
                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 1) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, (String) currentSlideOutline.getElements().get(keys.get(0)));
                                    }

                                } else if (elementId.startsWith("@2-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 2) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, (String) currentSlideOutline.getElements().get(keys.get(1)));
                                    }

                                } else if (elementId.startsWith("@3-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 3) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, (String) currentSlideOutline.getElements().get(keys.get(2)));
                                    }

                                } else if (elementId.startsWith("@4-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 4) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, (String) currentSlideOutline.getElements().get(keys.get(3)));
                                    }

                                } else if (elementId.startsWith("@5-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 5) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, (String) currentSlideOutline.getElements().get(keys.get(4)));
                                    }

                                } else if (elementId.startsWith("@6-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 6) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, (String) currentSlideOutline.getElements().get(keys.get(5)));
                                    }

                                } else if (elementId.startsWith("@7-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 7) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, (String) currentSlideOutline.getElements().get(keys.get(6)));
                                    }

                                } else if (elementId.startsWith("@8-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 8) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, (String) currentSlideOutline.getElements().get(keys.get(7)));
                                    }

                                } else if (elementId.startsWith("@9-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 9) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, (String) currentSlideOutline.getElements().get(keys.get(8)));
                                    }

                                } else if (elementId.startsWith("@@")) {

                                }

                            } else if (elementId.startsWith("###-") || elementId.startsWith("##-")) {
                                /**大纲标题*/
                                titleElement = elementObject;
                            } else {
                                // This covers ids starting with "#" that are not "###-" or "##-".
                                // If several match, the last one in array order is used, and the
                                // same holds for titleElement.
                                contentElement = elementObject;
                            }
                            // Every matched text or shape element is renamed, including title and
                            // content elements. The numbers are appended as text, not added:
                            // "1##a" at page 3, position 12, becomes "1##a312".
                            elementObject.put("id", elementId + currentIndex + i);
                        }
                    }
                }

                // This runs after the loop, so the chosen title and content elements already carry
                // their renamed ids.
                if (titleElement != null || contentElement != null) {
                    if (!TextUtils.isEmpty(currentSlideOutline.getTitle())) {
                        if (titleElement == null) {
                            // contentElement cannot be null here, because the enclosing check
                            // required at least one of the two elements.
                            replaceTextContent(contentElement, currentSlideOutline.getTitle());
                        } else {
                            // The title slot is left unchanged when getOutlineTitle returns an
                            // empty string.
                            String inlineStyle = getOutlineTitle(currentIndex);
                            if (!TextUtils.isEmpty(inlineStyle)) {
                                replaceTextContent(titleElement, inlineStyle);
                            }
                            if (contentElement != null) {
                                // With a title element present, the content element gets the
                                // formatted outline title instead of the raw one.
                                replaceTextContent(contentElement, PatternUtils.formatText(currentSlideOutline.getTitle(), true));
                            }
                        }
                    }
                }
            }

            // Appended as text, so page id "LP-7" at index 2 becomes "LP-72".
            contentObject.put("id", pageId + currentIndex);
            // This replaces the page's own element array with the merged master-plus-page array.
            contentObject.put("elements", allElements);

            StringBuilder sbBuilder = new StringBuilder();
            // sendSlideData receives a JSON array holding this one page object.
            sbBuilder.append("[");
            sbBuilder.append(contentObject.toString());
            sbBuilder.append("]");

            sendSlideData(sbBuilder.toString());
        } catch (JSONException e) {
            // Any JSON parse or type error in the page or master JSON deletes the whole document
            // and shows the load error.
            deleteDocument();
        }
    }

    /*递归查找目标节点*/
    public final void collectMatchingElements(Element root, List<Element> results) {
        // Depth-first and pre-order: a node is added before its descendants. The root itself is
        // never tested, only its descendants, and recursion depth equals the tree depth.
        List<Element> elements = root.X1();
        for (Element element : elements) {
            if (element.d4().equals(element.W2())) {
                results.add(element);
            }
            // 递归遍历下层子节点
            collectMatchingElements(element, results);
        }
    }

    public final void initLoadingIndicator() {
        loadingIndicator = new LoadingIndicatorView(this);
        loadingIndicator.setIndicatorColor(ContextCompat.getColor(this, cc.norsavio.slidelib.R.color.white));
        loadingIndicator.setIndicator("BallPulseIndicator");

        // getDimension returns pixels as a float, and the cast truncates any fraction.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.max_width),
                (int) getResources().getDimension(R.dimen.max_height));
        loadingIndicator.setLayoutParams(layoutParams);

        loadingIndicator.setMinimumHeight((int) getResources().getDimension(R.dimen.min_height));
        loadingIndicator.setMinimumWidth((int) getResources().getDimension(R.dimen.min_width));
    }

    public final void fetchDiffFile(final AliOssStsTokenBean stsTokenBean, final String ossUrl) {
        // Returns without any callback, so with no token or URL neither applyStsToken nor
        // onDiffUnavailable runs.
        if (stsTokenBean == null || TextUtils.isEmpty(ossUrl)) {
            return;
        }
        // The object key is built from the account token and the document key, e.g.
        // "data.diff/<token>/<docKey>.DIFF" in bucket "data". It assumes currentDoc is set.
        final String replaceDiff = "data.diff/" + accountToken + "/" + currentDoc.getDocKey() + ".DIFF";
        AliOssUtils.getFileInfo(this, "data", stsTokenBean, replaceDiff, new OSSResultHandleCallback() {
            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                Boolean isSuccess = false;
                if (result != null) {
                    // The cast assumes getFileInfo reports a head-object result.
                    HeadObjectResult headObjectResult = (HeadObjectResult) result;
                    // For an appendable OSS object this header gives the offset where the next
                    // append must start.
                    if (headObjectResult.getMetadata() != null && headObjectResult.getMetadata().getRawMetadata() != null && headObjectResult.getMetadata().getRawMetadata().containsKey("x-oss-next-append-position")) {
                        isSuccess = true;
                        // The header value is passed on as the append position, so later writes
                        // continue after the existing data.
                        long appendPosition = Long.valueOf(headObjectResult.getMetadata().getRawMetadata().get("x-oss-next-append-position").toString()).longValue();
                        BaseExtSlideActivity.applyStsToken(BaseExtSlideActivity.this, stsTokenBean, ossUrl, appendPosition);
                    }
                }
                // A null result or a missing header counts as unavailable.
                if (!isSuccess) {
                    onDiffUnavailable();
                }
            }

            @Override
            public void onUploadFailure(int type, OSSRequest request, Exception clientException) {
                // A failure of type 504 is not treated as unavailable: it proceeds with append
                // position 0.
                if (type == 504) {
                    BaseExtSlideActivity.applyStsToken(BaseExtSlideActivity.this, stsTokenBean, ossUrl, 0L);
                } else {
                    // A 403 failure shows a network dialog first and then also reports the diff as
                    // unavailable.
                    if (type == 403) {
                        showAlertDialog("网络提示", "请检查您的网络是否畅通", "", "确定", Color.parseColor("#282828"), true);
                    }
                    onDiffUnavailable();
                }
            }
        });
    }
}

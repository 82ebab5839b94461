package stubs.api;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Stands in for the project configuration of the unreachable API server (getProjectInfo): every
 * block LaunchActivity.applyProjectInfo reads, with every number present, pointing at this server
 * (API at its base url, object storage under base + "oss/", web pages and the LLM under it too).
 * The slide fonts it names are in storage (writeFonts).
 */
class ProjectInfo {
    /** The version code served as online (OnlineUtils gates on it): the app's, 239, unless set. */
    static final int ONLINE_VERSION = Integer.getInteger("norsavio.onlineVersion", 239);
    /** The slide editor's fonts: name, fontFamily, file (storage key fonts/<file>). */
    static final String[][] FONTS = {{"思源黑体", "SourceHanSans", "SourceHanSans.woff2"}, {"思源宋体", "SourceHanSerif", "SourceHanSerif.woff2"}};

    static Object answer(ApiServer.Req req) {
        String base = req.base;
        String project = req.get("project");
        if (project.isEmpty()) {
            return ApiServer.fail(40001, "缺少项目标识");
        }
        String oss = base + "oss/";
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("vip", map("longVip", false, "vipInterImgUrl", oss + "img/vip_inter.png"));
        data.put("sms", map("platform", "local", "sign", "本地短信", "template", 1001));
        data.put("ai", map("aipptGenerateImgUrl", oss + "img/aippt_generate.gif"));
        data.put("share", map("shareUrl", base + "share", "templateUrl", base + "share/template",
                "templateMpPath", "pages/template/details"));
        data.put("customer", map("baseUrl", base + "customer/", "customerUrl", base + "customer/chat",
                "cmsgUrl", base + "customer/msg", "customerlogoUrl", oss + "img/customer_logo.png",
                "wxCustomerUrl", base + "customer/wx", "qyUrl", base + "customer/qy",
                "downFormats", Arrays.asList("docx", "xlsx", "pptx", "pdf", "md")));
        Map<String, Object> suffixs = new LinkedHashMap<>();
        String[] sizes = {"list", "half", "full", "halfCover", "fullCover", "share", "mpShare"};
        int[] widths = {300, 540, 1080, 540, 1080, 500, 420};
        for (int i = 0; i < sizes.length; i++) {
            String qn = "qn" + Character.toUpperCase(sizes[i].charAt(0)) + sizes[i].substring(1);
            suffixs.put(sizes[i], "?x-oss-process=image/resize,w_" + widths[i]);
            suffixs.put(qn, "?imageView2/2/w/" + widths[i]);
        }
        data.put("imgSuffixs", suffixs);
        Map<String, Object> llm = new LinkedHashMap<>();
        for (String use : new String[]{"outline", "text", "subject", "language"}) {
            llm.put(use, map("platform", "local", "model", "local-" + use, "baseUrl", base + "llm/"));
        }
        data.put("llm", llm);
        Map<String, Object> kdoc = map("baseUrl", base + "kdoc/", "project", project, "appid", "local",
                "authorizeUrl", base + "kdoc/authorize", "redirectUri", base + "kdoc/redirect",
                "testingLoginUrl", base + "kdoc/testing-login",
                "intercepts", Arrays.asList(base + "kdoc/back", base + "kdoc/login"),
                "adopts", Arrays.asList(base + "kdoc/"),
                "backUri", base + "kdoc/back", "reportUri", base + "kdoc/report", "meetingUri", base + "kdoc/meeting",
                "loginUri", base + "kdoc/login", "linkUri", base + "kdoc/link", "wxLoginUri", base + "kdoc/wx-login",
                "aipptUri", base + "kdoc/aippt");
        kdoc.put("maxPage", 200);
        kdoc.put("parentid", 0);
        data.put("kdoc", kdoc);
        data.put("mark", map("jsCodeObjectKey", "js/mark.js", "vfsFontsUrl", oss + "fonts/vfs_fonts.js",
                "loadingImageUrl", oss + "img/loading.gif", "upLoadingImageUrl", oss + "img/uploading.gif", "versionMob", 1));
        List<Object> fonts = Arrays.asList(
                map("name", FONTS[0][0], "fontFamily", FONTS[0][1], "url", oss + "fonts/" + FONTS[0][2]),
                map("name", FONTS[1][0], "fontFamily", FONTS[1][1], "url", oss + "fonts/" + FONTS[1][2]));
        data.put("slide", map("fonts", fonts, "versionMob", 1));
        data.put("sheet", map("jsCodeObjectKey", "js/sheet.js", "loadingImageUrl", oss + "img/loading.gif",
                "upLoadingImageUrl", oss + "img/uploading.gif", "versionMob", 1));
        data.put("obs", map("serverBaseUrl", oss, "imgBaseUrl", oss + "img/", "baseUrl", oss,
                "dataBaseUrl", oss + "data/", "imgBase64BaseUrl", oss + "base64/", "backupsBaseUrl", oss + "backups/",
                "historyBaseUrl", oss + "history/", "ossImgStyle", "?x-oss-process=style/list", "vioImgStyle", "?x-oss-process=style/vio",
                "categories", "pornography,terrorism", "confidence", 0.8));
        data.put("wx", map("merchant", "local", "baseWxPayUrl", base + "pay/wxpay.html", "mpId", "local_mp",
                "mpAppId", "local_mp_app", "payWap", 1));
        data.put("ali", map("merchant", "local"));
        data.put("upgrade", null);
        data.put("baseUrls", map("telririx", base));
        data.put("icps", map("telririx", "本地测试ICP备00000000号"));
        data.put("version", map("mi", ONLINE_VERSION, "logoUrl", oss + "img/logo.png"));
        return ApiServer.ok("获取成功", data);
    }

    /**
     * Puts the slide fonts into storage (bucket "fonts"): the fonts themselves are not available, so
     * each is a copy of a font this machine has (the first under /usr/share/fonts) under its name.
     */
    static void writeFonts(File storageDir) throws IOException {
        if (!Files.isDirectory(Paths.get("/usr/share/fonts"))) {
            return;
        }
        try (Stream<Path> found = Files.walk(Paths.get("/usr/share/fonts"))) {
            Path system = found.filter(f -> f.toString().matches(".*\\.(ttf|otf)")).sorted().findFirst().orElse(null);
            File dir = new File(storageDir, "fonts");
            dir.mkdirs();
            if (system == null) {
                return;
            }
            for (String[] font : FONTS) {
                Files.copy(system, new File(dir, font[2]).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** A JSON object of key, value pairs. */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}

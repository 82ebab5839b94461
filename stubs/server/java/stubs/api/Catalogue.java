package stubs.api;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import static stubs.api.ApiServer.expired;
import static stubs.api.ApiServer.fail;
import static stubs.api.ApiServer.now;
import static stubs.api.ApiServer.ok;

/**
 * Stands in for the template side of the unreachable API server: categories, templates, banner
 * groups and VIP plans from the data file catalogue.json, collects, entitlement, orders (of a
 * template or a VIP plan) and the web cashier page of an order. Billing is not rebuilt: orders are
 * created unpaid and nothing pays them, no user holds a VIP, so a user may use exactly the free
 * templates (price 0, not VIP-only). Images live in object storage, under base + "oss/". A slide
 * template (editType 6) has a page of each kind (1 cover, 2 contents, 3 section, 4 page, 5 end) and a
 * master, their element JSON in storage (see writeFiles), made from the data file's "slides".
 */
class Catalogue {
    static final String TEMPLATE = "7";
    /** Order type of a VIP plan. */
    static final String VIP = "1";
    /** The package whose key encrypts download addresses (see encrypt). */
    static final String PROJECT = System.getProperty("norsavio.project", "cn.zallevan.mobile.word");

    static class Order {
        long id;
        long userId;
        String no;
        /** 1 = paid; nothing sets it here. */
        int status;
        String type;
        long targetId;
        double price;
        String createTime;
        /** What is bought: the template's title or the plan's name. */
        String title;

        Map<String, Object> json() {
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("id", id);
            order.put("no", no);
            order.put("status", status);
            order.put("type", Integer.parseInt(type));
            order.put("targetId", targetId);
            order.put("price", price);
            order.put("createTime", createTime);
            order.put("title", title);
            return order;
        }
    }

    private final Accounts accounts;
    private final List<Map<String, Object>> categories;
    private final List<Map<String, Object>> templates;
    private final List<Map<String, Object>> banners;
    private final List<Map<String, Object>> vips;
    private final Map<String, Object> slides;
    /** {collect id, user id, template id} */
    private final List<long[]> collects = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private long nextCollectId = 1;
    private long nextOrderId = 1;

    @SuppressWarnings("unchecked")
    Catalogue(Accounts accounts) {
        this.accounts = accounts;
        Map<String, Object> data = ApiServer.resource("catalogue.json");
        categories = (List<Map<String, Object>>) data.get("categories");
        templates = (List<Map<String, Object>>) data.get("templates");
        banners = (List<Map<String, Object>>) data.get("banners");
        vips = (List<Map<String, Object>>) data.get("vips");
        slides = (Map<String, Object>) data.get("slides");
    }

    void routes(Map<String, ApiServer.Route> routes) {
        routes.put("api/banner/lists", this::bannerLists);
        routes.put("api/template/categories", this::categoryLists);
        routes.put("api/template/lists", this::templateLists);
        routes.put("api/template/details", this::templateDetails);
        routes.put("api/template/downAddr", this::downAddr);
        routes.put("api/template/slides", this::templateSlides);
        routes.put("api/user/collect", this::collect);
        routes.put("api/user/apply", this::apply);
        routes.put("api/order/create", this::orderCreate);
        routes.put("api/vip/lists", this::vipLists);
        routes.put("api/order/details", this::orderDetails);
        routes.put("wxpay.html", this::cashier);
    }

    private static long num(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    private static double price(Map<String, Object> template) {
        return ((Number) template.get("price")).doubleValue();
    }

    private Map<String, Object> template(long id) {
        for (Map<String, Object> template : templates) {
            if (num(template, "id") == id) {
                return template;
            }
        }
        return null;
    }

    /** The top category holding a sub-category. */
    @SuppressWarnings("unchecked")
    private long categoryOf(long itemId) {
        for (Map<String, Object> category : categories) {
            for (Map<String, Object> item : (List<Map<String, Object>>) category.get("items")) {
                if (num(item, "id") == itemId) {
                    return num(category, "id");
                }
            }
        }
        return 0;
    }

    private long collectCount(long templateId) {
        return collects.stream().filter(c -> c[2] == templateId).count();
    }

    private long[] collectOf(Accounts.User user, long templateId) {
        for (long[] collect : collects) {
            if (user != null && collect[1] == user.id && collect[2] == templateId) {
                return collect;
            }
        }
        return null;
    }

    /** A template as lists show it. */
    private Map<String, Object> item(Map<String, Object> template, String base) {
        long id = num(template, "id");
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", id);
        item.put("title", template.get("title"));
        item.put("imgUrl", base + "oss/template/" + id + "/cover.png");
        item.put("editType", num(template, "editType"));
        item.put("price", price(template));
        item.put("vip", template.get("vip"));
        item.put("categoryId", categoryOf(num(template, "categoryItemId")));
        item.put("categoryItemId", num(template, "categoryItemId"));
        item.put("pageNum", num(template, "pageNum"));
        item.put("broNum", num(template, "broNum"));
        item.put("colNum", collectCount(id));
        item.put("recTime", template.get("recTime"));
        return item;
    }

    /** The entitlement of a user to a template: free ones, or a paid order (none gets paid). */
    private Map<String, Object> entitlement(Accounts.User user, Map<String, Object> template) {
        Order paid = null;
        for (Order order : orders) {
            if (order.userId == user.id && order.type.equals(TEMPLATE) && order.targetId == num(template, "id") && order.status == 1) {
                paid = order;
            }
        }
        boolean free = price(template) <= 0 && !Boolean.TRUE.equals(template.get("vip"));
        Map<String, Object> apply = new LinkedHashMap<>();
        apply.put("apply", free || paid != null);
        apply.put("vip", null);
        apply.put("expireDay", 0);
        apply.put("order", paid == null ? null : paid.json());
        return apply;
    }

    @SuppressWarnings("unchecked")
    private Object bannerLists(ApiServer.Req req) {
        List<Object> groups = new ArrayList<>();
        for (String id : req.get("ids").split(",")) {
            for (Map<String, Object> banner : banners) {
                if (String.valueOf(num(banner, "id")).equals(id.trim())) {
                    List<Object> items = new ArrayList<>();
                    for (Map<String, Object> item : (List<Map<String, Object>>) banner.get("items")) {
                        Map<String, Object> copy = new LinkedHashMap<>(item);
                        copy.put("imgUrl", req.base + "oss/" + item.get("imgUrl"));
                        items.add(copy);
                    }
                    Map<String, Object> group = ApiServer.one("id", num(banner, "id"));
                    group.put("items", items);
                    groups.add(group);
                }
            }
        }
        return ok("获取成功", groups);
    }

    @SuppressWarnings("unchecked")
    private Object categoryLists(ApiServer.Req req) {
        long pid = req.number("pid", 0);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> category : categories) {
            if (pid == 0 || num(category, "id") == pid) {
                Map<String, Object> copy = new LinkedHashMap<>(category);
                List<Object> items = new ArrayList<>();
                for (Map<String, Object> item : (List<Map<String, Object>>) category.get("items")) {
                    Map<String, Object> sub = new LinkedHashMap<>(item);
                    sub.put("categoryId", num(category, "id"));
                    items.add(sub);
                }
                copy.put("items", items);
                list.add(copy);
            }
        }
        return ok("获取成功", list);
    }

    private Object templateLists(ApiServer.Req req) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> template : templates) {
            Map<String, Object> item = item(template, req.base);
            if ((req.number("categoryId", 0) == 0 || num(item, "categoryId") == req.number("categoryId", 0))
                    && (req.number("categoryItemId", 0) == 0 || num(item, "categoryItemId") == req.number("categoryItemId", 0))
                    && (req.get("editType").isEmpty() || num(item, "editType") == req.number("editType", -1))
                    && ((String) item.get("title")).contains(req.get("keyWord"))) {
                found.add(item);
            }
        }
        String order = req.get("order");
        if (order.equals("recTime")) {
            found.sort(Comparator.comparing((Map<String, Object> t) -> (String) t.get("recTime")).reversed());
        } else if (order.equals("broNum") || order.equals("colNum")) {
            found.sort(Comparator.comparingLong((Map<String, Object> t) -> num(t, order)).reversed());
        }
        int num = (int) Math.max(1, Math.min(100, req.number("num", 20)));
        int from = (int) Math.max(0, (req.number("page", 1) - 1) * num);
        return ok("获取成功", from >= found.size() ? new ArrayList<>() : found.subList(from, Math.min(found.size(), from + num)));
    }

    private Object templateDetails(ApiServer.Req req) {
        long id = req.number("id", 0);
        Map<String, Object> template = template(id);
        if (template == null) {
            return fail(30001, "模板不存在");
        }
        Map<String, Object> data = item(template, req.base);
        List<Object> images = new ArrayList<>();
        for (long page = 1; page <= num(template, "pageNum"); page++) {
            images.add(req.base + "oss/template/" + id + "/page_" + page + ".png");
        }
        data.put("images", images);
        Map<String, Object> info = ApiServer.one("videoAddr", "");
        info.put("description", template.get("description"));
        info.put("colors", template.get("colors"));
        info.put("pageNum", num(template, "pageNum"));
        info.put("code", "T" + id);
        data.put("info", info);
        List<Object> recommends = new ArrayList<>();
        for (Map<String, Object> other : templates) {
            if (other != template && recommends.size() < 6
                    && categoryOf(num(other, "categoryItemId")) == num(data, "categoryId")) {
                recommends.add(item(other, req.base));
            }
        }
        data.put("recommends", recommends);
        long[] collect = collectOf(accounts.byToken(req.token), id);
        data.put("collect", collect == null ? null : collectJson(collect));
        return ok("获取成功", data);
    }

    /**
     * The pages of a slide template: a key per kind of page (k) and its master's key (mk), each the
     * storage key (bucket "template") of its element JSON without ".JSON"; none for other templates.
     */
    @SuppressWarnings("unchecked")
    private Object templateSlides(ApiServer.Req req) {
        long id = req.number("id", 0);
        Map<String, Object> template = template(id);
        if (template == null) {
            return fail(30001, "模板不存在");
        }
        List<Object> pages = new ArrayList<>();
        if (num(template, "editType") == 6) {
            for (Map<String, Object> page : (List<Map<String, Object>>) slides.get("pages")) {
                Map<String, Object> item = ApiServer.one("k", id + "/slide_" + num(page, "type"));
                item.put("mk", id + "/master");
                item.put("type", num(page, "type"));
                pages.add(item);
            }
        }
        return ok("获取成功", pages);
    }

    private static Map<String, Object> collectJson(long[] collect) {
        Map<String, Object> json = ApiServer.one("id", collect[0]);
        json.put("type", Integer.parseInt(TEMPLATE));
        json.put("targetId", collect[2]);
        return json;
    }

    private Object downAddr(ApiServer.Req req) {
        Accounts.User user = accounts.byToken(req.token);
        if (user == null) {
            return expired();
        }
        long id = req.number("id", 0);
        Map<String, Object> template = template(id);
        if (template == null) {
            return fail(30001, "模板不存在");
        }
        Map<String, Object> apply = entitlement(user, template);
        String url = req.base + "oss/template/" + id + "/T" + id + "." + template.get("file");
        Map<String, Object> data = ApiServer.one("downAddr", (boolean) apply.get("apply") ? encrypt(url, PROJECT) : "");
        data.put("apply", apply);
        return ok("获取成功", data);
    }

    private Object collect(ApiServer.Req req) {
        Accounts.User user = accounts.byToken(req.token);
        if (user == null) {
            return expired();
        }
        if (!req.get("type").equals(TEMPLATE)) {
            return fail(40001, "不支持的收藏类型");
        }
        long id = req.number("id", 0);
        if (template(id) == null) {
            return fail(30001, "模板不存在");
        }
        long[] collect = collectOf(user, id);
        if (req.get("cancel").equals("1")) {
            if (collect == null) {
                return fail(60025, "尚未收藏");
            }
            collects.remove(collect);
            return ok("已取消收藏", null);
        }
        if (collect != null) {
            return fail(60024, "已收藏");
        }
        collect = new long[]{nextCollectId++, user.id, id};
        collects.add(collect);
        return ok("收藏成功", collectJson(collect));
    }

    private Object apply(ApiServer.Req req) {
        Accounts.User user = accounts.byToken(req.token);
        if (user == null) {
            return expired();
        }
        Map<String, Object> template = req.get("type").equals(TEMPLATE) ? template(req.number("id", 0)) : null;
        if (template == null) {
            return fail(30001, "模板不存在");
        }
        return ok("获取成功", entitlement(user, template));
    }

    private Object orderCreate(ApiServer.Req req) {
        Accounts.User user = accounts.byToken(req.token);
        if (user == null) {
            return expired();
        }
        Map<String, Object> goods = req.get("type").equals(TEMPLATE) ? template(req.number("id", 0))
                : req.get("type").equals(VIP) ? vip(req.number("id", 0)) : null;
        if (goods == null) {
            return fail(30001, "商品不存在");
        }
        if (price(goods) <= 0) {
            return fail(30003, "该模板无需购买");
        }
        Order order = new Order();
        order.id = nextOrderId++;
        order.userId = user.id;
        order.no = String.format("NS%s%06d", now().replaceAll("[^0-9]", ""), order.id);
        order.type = req.get("type");
        order.targetId = num(goods, "id");
        order.price = price(goods);
        order.title = (String) (order.type.equals(VIP) ? goods.get("name") : goods.get("title"));
        order.createTime = now();
        orders.add(order);
        return ok("订单已创建", order.json());
    }

    private Map<String, Object> vip(long id) {
        for (Map<String, Object> vip : vips) {
            if (num(vip, "id") == id) {
                return vip;
            }
        }
        return null;
    }

    private Object vipLists(ApiServer.Req req) {
        return ok("获取成功", vips);
    }

    private Order order(String no) {
        for (Order order : orders) {
            if (order.no.equals(no)) {
                return order;
            }
        }
        return null;
    }

    /** An order of the user, by its no: it stays unpaid (status 0). */
    private Object orderDetails(ApiServer.Req req) {
        Accounts.User user = accounts.byToken(req.token);
        if (user == null) {
            return expired();
        }
        Order order = order(req.get("no"));
        if (order == null || order.userId != user.id) {
            return fail(30004, "订单不存在");
        }
        return ok("获取成功", order.json());
    }

    /**
     * The web cashier (project configuration wx.baseWxPayUrl) of order no: what it buys, its price and
     * status, and the WeChat link it hands on. WeChat is absent: nothing comes back and the order stays unpaid.
     */
    private Object cashier(ApiServer.Req req) {
        Order order = order(req.get("no"));
        String body = order == null ? "<p>订单不存在</p>"
                : "<h3>" + xml(order.title) + "</h3><p>订单号：" + order.no + "</p><p>金额：¥" + String.format("%.2f", order.price) + "</p>"
                + "<p>" + (order.status == 1 ? "已支付" : "待支付") + "</p><p><a href=\"weixin://wap/pay?no=" + order.no + "\">微信支付</a></p>";
        return new ApiServer.Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>收银台</title></head><body>" + body + "</body></html>");
    }

    /**
     * The download address as the app's NativeUtils.appAesDecrypt(packageName, text) takes it:
     * Base64 of AES/ECB/PKCS5Padding over the UTF-8 url, the key being the 16 bytes of MD5(packageName).
     */
    static String encrypt(String url, String packageName) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(packageName.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(url.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Puts each template's objects into storage (bucket "template", key "<id>/..."), made here at start:
     * its cover.png and page_N.png (one colour per template) and its file T<id>.<file>, a small Office
     * Open XML package whose text is the template's title and description (docx, xlsx; the xlsx also a
     * total row, with shared strings and a number; the pptx holds one slide without master or theme);
     * a slide template (editType 6) also its pages' element JSON, slide_<kind>.JSON, and its master's,
     * master.JSON.
     */
    @SuppressWarnings("unchecked")
    void writeFiles(File storageDir) throws IOException {
        int[] colors = {0x2F6BFF, 0xE53935, 0x43A047, 0x8E24AA, 0xFB8C00, 0x00897B, 0x546E7A};
        for (int t = 0; t < templates.size(); t++) {
            Map<String, Object> template = templates.get(t);
            File dir = new File(storageDir, "template/" + num(template, "id"));
            dir.mkdirs();
            BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 160; x++) {
                for (int y = 0; y < 90; y++) {
                    image.setRGB(x, y, colors[t % colors.length]);
                }
            }
            ImageIO.write(image, "png", new File(dir, "cover.png"));
            if (num(template, "editType") == 6) {
                Files.writeString(new File(dir, "master.JSON").toPath(), ApiServer.GSON.toJson(slides.get("master")));
                for (Map<String, Object> page : (List<Map<String, Object>>) slides.get("pages")) {
                    Files.writeString(new File(dir, "slide_" + num(page, "type") + ".JSON").toPath(), ApiServer.GSON.toJson(page));
                }
            }
            for (long page = 1; page <= num(template, "pageNum"); page++) {
                ImageIO.write(image, "png", new File(dir, "page_" + page + ".png"));
            }
            String file = (String) template.get("file");
            String title = xml((String) template.get("title"));
            String desc = xml((String) template.get("description"));
            String types = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/>";
            String rel = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/";
            String ooxml = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
            File out = new File(dir, "T" + num(template, "id") + "." + file);
            if (file.equals("docx")) {
                zip(out, "[Content_Types].xml", types + "<Override PartName=\"/word/document.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/></Types>",
                        "_rels/.rels", rel + "officeDocument\" Target=\"word/document.xml\"/></Relationships>",
                        "word/document.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>"
                                + "<w:p><w:r><w:t>" + title + "</w:t></w:r></w:p><w:p><w:r><w:t>" + desc + "</w:t></w:r></w:p></w:body></w:document>");
            } else if (file.equals("xlsx")) {
                zip(out, "[Content_Types].xml", types + "<Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/>"
                                + "<Override PartName=\"/xl/worksheets/sheet1.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/>"
                                + "<Override PartName=\"/xl/sharedStrings.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml\"/></Types>",
                        "_rels/.rels", rel + "officeDocument\" Target=\"xl/workbook.xml\"/></Relationships>",
                        "xl/workbook.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><workbook xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" xmlns:r=\"" + ooxml + "\">"
                                + "<sheets><sheet name=\"Sheet1\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>",
                        "xl/_rels/workbook.xml.rels", rel + "worksheet\" Target=\"worksheets/sheet1.xml\"/>"
                                + "<Relationship Id=\"rId2\" Type=\"" + ooxml + "/sharedStrings\" Target=\"sharedStrings.xml\"/></Relationships>",
                        "xl/sharedStrings.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><sst xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" count=\"2\" uniqueCount=\"2\">"
                                + "<si><t>" + title + "</t></si><si><t>合计</t></si></sst>",
                        "xl/worksheets/sheet1.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"><sheetData>"
                                + "<row r=\"1\"><c r=\"A1\" t=\"s\"><v>0</v></c></row>"
                                + "<row r=\"2\"><c r=\"A2\" t=\"inlineStr\"><is><t>" + desc + "</t></is></c></row>"
                                + "<row r=\"3\"><c r=\"A3\" t=\"s\"><v>1</v></c><c r=\"B3\"><v>12800</v></c></row></sheetData></worksheet>");
            } else {
                zip(out, "[Content_Types].xml", types + "<Override PartName=\"/ppt/presentation.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.presentationml.presentation.main+xml\"/>"
                                + "<Override PartName=\"/ppt/slides/slide1.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.presentationml.slide+xml\"/></Types>",
                        "_rels/.rels", rel + "officeDocument\" Target=\"ppt/presentation.xml\"/></Relationships>",
                        "ppt/presentation.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><p:presentation xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\" xmlns:r=\"" + ooxml + "\">"
                                + "<p:sldIdLst><p:sldId id=\"256\" r:id=\"rId1\"/></p:sldIdLst></p:presentation>",
                        "ppt/_rels/presentation.xml.rels", rel + "slide\" Target=\"slides/slide1.xml\"/></Relationships>",
                        "ppt/slides/slide1.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><p:sld xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">"
                                + "<p:cSld><p:spTree><p:sp><p:txBody><a:p><a:r><a:t>" + title + "</a:t></a:r></a:p><a:p><a:r><a:t>" + desc + "</a:t></a:r></a:p></p:txBody></p:sp></p:spTree></p:cSld></p:sld>");
            }
        }
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A zip file of (name, text) pairs. */
    private static void zip(File file, String... entries) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
    }
}

/*
 * Holds fixed keys, string values and default numbers, plus two lists that are filled once when
 * the class initializes. Each int and String field is a compile-time constant, so any class that
 * reads one gets the value copied in when it compiles and must be recompiled after that value
 * changes. String.equals is case-sensitive, so the mixed forms here, such as "fontname",
 * "fontsize-add" and "bulletList", must be matched exactly as written. The static blocks run in
 * source order after the fields above them, giving LINE_STYLES_LIST eight entries and
 * FONT_EXTENSIONS_LIST four.
 */
package cc.norsavio.slidelib.config;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief 用于 js 和 java 协议通信键值对规范
 */

public class JsConfig {
    /**
     * 默认边距
     */
    public static final int DEFAULT_MARGIN = 0;
    /**
     * 默认填充
     */
    public static final int DEFAULT_PADDING = 0;

    /**
     * The two states are the ints 0 and 1; any other int matches neither of them.
     */
    public static final int STATUS_OFF = 0;
    public static final int STATUS_ON = 1;

    public static final String MARK = "mark";

    /**
     * COLOR is a key word, while DEFAULT_FONT_COLOR further down is a value in hex form; the two
     * are unrelated texts.
     */
    public static final String COLOR = "color";
    public static final String SRC = "src";
    public static final String MODE = "mode";

    /**
     * Position words in lowercase; COMPLETE sits beside them but is not a position.
     */
    public static final String COMPLETE = "complete";
    public static final String RIGHT = "right";
    public static final String LEFT = "left";
    public static final String CENTER = "center";
    public static final String TOP = "top";
    public static final String BOTTOM = "bottom";

    /**
     * 字体名称
     */
    public static final String FONTNAME = "fontname";

    /**
     * A bare int, 12, with no unit attached to it in this class.
     */
    public static final int DEFAULT_FONT_SIZE = 12;

    /**
     * 字体尺寸
     */
    public static final String FONTSIZE = "fontsize";
    /**
     * 字号减小
     */
    public static final String FONTSIZE_REDUCE = "fontsize-reduce";
    /**
     * 字号增大
     */
    public static final String FONTSIZE_ADD = "fontsize-add";
    /**
     * A six-digit hex RGB string with a leading '#', the form CSS accepts; each channel is 0x1d,
     * which is 29 out of 255, a dark gray.
     */
    public static final String DEFAULT_FONT_COLOR = "#1d1d1d";
    /**
     * The text has no separator, like FONTNAME and FONTSIZE, while FONTSIZE_REDUCE and
     * FONTSIZE_ADD carry a hyphen; the text counts, not the Java name.
     */
    public static final String BGCOLOR = "bgcolor";
    /**
     * 设置字间距
     */
    public static final String WORD_SPACE = "wordspace";
    public static final String EM = "em";
    /**
     * 设置行高
     */
    public static final String LINE_HEIGHT = "lineheight";
    /**
     * 设置段间距
     */
    public static final String PARAGRAPH_SPACE = "paragraphspace";

    /**
     * 加粗属性bold
     */
    public static final String BOLD = "bold";
    /**
     * 下划线属性underline
     */
    public static final String UNDERLINE = "underline";
    /**
     * 删除线
     */
    public static final String STRIKETHROUGH = "strikethrough";
    public static final String HIGHLIGHT = "highlight";

    /**
     * 键盘状态
     */
    public static final String KEYBOARD_STATUS = "keyboardstatus";
    /**
     * 光标位置
     */
    public static final String CURSOR_POSITION = "cursorposition";
    /**
     * Run together in lowercase like KEYBOARD_STATUS and CURSOR_POSITION above, whose Java names
     * add an underscore that the text does not have.
     */
    public static final String AIREMIND = "airemind";

    public static final String HANDLE = "handle";

    /**
     * 样式配置
     */
    public static final String STYLE = "style";

    public static final String OPACITY = "opacity";
    public static final String FILL = "fill";
    public static final String BORDER = "border";
    public static final String WIDTH = "width";
    /**
     * The bare word; every shape id below contains it with a hyphen on each side, as in
     * "comm-shape-001".
     */
    public static final String SHAPE = "shape";

    public static final String CREATE = "create";
    public static final String LATEX = "latex";

    public static final String SELECT = "select";
    public static final String DELETE = "delete";
    public static final String MORE = "more";
    public static final String RESTORE = "restore";
    public static final String COPY = "copy";
    public static final String SWITCH = "switch";
    public static final String BACK = "back";
    public static final String SAVE = "save";
    public static final String COMMAND = "command";
    public static final String CONFIG = "config";
    public static final String SETTING = "setting";
    public static final String TEXT = "text";
    public static final String TABLE = "table";
    public static final String CHART = "chart";
    public static final String LINE = "line";
    public static final String IMAGE = "image";
    public static final String VIDEO = "video";
    public static final String AUDIO = "audio";
    public static final String PASTE = "paste";
    public static final String REPLACE = "replace";
    /**
     * Each shape id is a family prefix, then "-shape-", then a three-digit zero-padded number, so
     * COMM_SHAPE_007 is "comm-shape-007". This family runs from 001 to 050, which is fifty ids.
     * The padding keeps text order equal to number order: "comm-shape-009" sorts before
     * "comm-shape-010", whereas without padding "comm-shape-10" would sort before "comm-shape-9".
     */
    public static final String COMM_SHAPE_001 = "comm-shape-001";
    public static final String COMM_SHAPE_002 = "comm-shape-002";
    public static final String COMM_SHAPE_003 = "comm-shape-003";
    public static final String COMM_SHAPE_004 = "comm-shape-004";
    public static final String COMM_SHAPE_005 = "comm-shape-005";
    public static final String COMM_SHAPE_006 = "comm-shape-006";
    public static final String COMM_SHAPE_007 = "comm-shape-007";
    public static final String COMM_SHAPE_008 = "comm-shape-008";
    public static final String COMM_SHAPE_009 = "comm-shape-009";
    public static final String COMM_SHAPE_010 = "comm-shape-010";
    public static final String COMM_SHAPE_011 = "comm-shape-011";
    public static final String COMM_SHAPE_012 = "comm-shape-012";
    public static final String COMM_SHAPE_013 = "comm-shape-013";
    public static final String COMM_SHAPE_014 = "comm-shape-014";
    public static final String COMM_SHAPE_015 = "comm-shape-015";
    public static final String COMM_SHAPE_016 = "comm-shape-016";
    public static final String COMM_SHAPE_017 = "comm-shape-017";
    public static final String COMM_SHAPE_018 = "comm-shape-018";
    public static final String COMM_SHAPE_019 = "comm-shape-019";
    public static final String COMM_SHAPE_020 = "comm-shape-020";
    public static final String COMM_SHAPE_021 = "comm-shape-021";
    public static final String COMM_SHAPE_022 = "comm-shape-022";
    public static final String COMM_SHAPE_023 = "comm-shape-023";
    public static final String COMM_SHAPE_024 = "comm-shape-024";
    public static final String COMM_SHAPE_025 = "comm-shape-025";
    public static final String COMM_SHAPE_026 = "comm-shape-026";
    public static final String COMM_SHAPE_027 = "comm-shape-027";
    public static final String COMM_SHAPE_028 = "comm-shape-028";
    public static final String COMM_SHAPE_029 = "comm-shape-029";
    public static final String COMM_SHAPE_030 = "comm-shape-030";
    public static final String COMM_SHAPE_031 = "comm-shape-031";
    public static final String COMM_SHAPE_032 = "comm-shape-032";
    public static final String COMM_SHAPE_033 = "comm-shape-033";
    public static final String COMM_SHAPE_034 = "comm-shape-034";
    public static final String COMM_SHAPE_035 = "comm-shape-035";
    public static final String COMM_SHAPE_036 = "comm-shape-036";
    public static final String COMM_SHAPE_037 = "comm-shape-037";
    public static final String COMM_SHAPE_038 = "comm-shape-038";
    public static final String COMM_SHAPE_039 = "comm-shape-039";
    public static final String COMM_SHAPE_040 = "comm-shape-040";
    public static final String COMM_SHAPE_041 = "comm-shape-041";
    public static final String COMM_SHAPE_042 = "comm-shape-042";
    public static final String COMM_SHAPE_043 = "comm-shape-043";
    public static final String COMM_SHAPE_044 = "comm-shape-044";
    public static final String COMM_SHAPE_045 = "comm-shape-045";
    public static final String COMM_SHAPE_046 = "comm-shape-046";
    public static final String COMM_SHAPE_047 = "comm-shape-047";
    public static final String COMM_SHAPE_048 = "comm-shape-048";
    public static final String COMM_SHAPE_049 = "comm-shape-049";
    public static final String COMM_SHAPE_050 = "comm-shape-050";
    /**
     * Ten ids, rect-shape-001 to rect-shape-010, in the same pattern with a different prefix.
     */
    public static final String RECT_SHAPE_001 = "rect-shape-001";
    public static final String RECT_SHAPE_002 = "rect-shape-002";
    public static final String RECT_SHAPE_003 = "rect-shape-003";
    public static final String RECT_SHAPE_004 = "rect-shape-004";
    public static final String RECT_SHAPE_005 = "rect-shape-005";
    public static final String RECT_SHAPE_006 = "rect-shape-006";
    public static final String RECT_SHAPE_007 = "rect-shape-007";
    public static final String RECT_SHAPE_008 = "rect-shape-008";
    public static final String RECT_SHAPE_009 = "rect-shape-009";
    public static final String RECT_SHAPE_010 = "rect-shape-010";
    /**
     * Twenty-four ids, 001 to 024.
     */
    public static final String ARROW_SHAPE_001 = "arrow-shape-001";
    public static final String ARROW_SHAPE_002 = "arrow-shape-002";
    public static final String ARROW_SHAPE_003 = "arrow-shape-003";
    public static final String ARROW_SHAPE_004 = "arrow-shape-004";
    public static final String ARROW_SHAPE_005 = "arrow-shape-005";
    public static final String ARROW_SHAPE_006 = "arrow-shape-006";
    public static final String ARROW_SHAPE_007 = "arrow-shape-007";
    public static final String ARROW_SHAPE_008 = "arrow-shape-008";
    public static final String ARROW_SHAPE_009 = "arrow-shape-009";
    public static final String ARROW_SHAPE_010 = "arrow-shape-010";
    public static final String ARROW_SHAPE_011 = "arrow-shape-011";
    public static final String ARROW_SHAPE_012 = "arrow-shape-012";
    public static final String ARROW_SHAPE_013 = "arrow-shape-013";
    public static final String ARROW_SHAPE_014 = "arrow-shape-014";
    public static final String ARROW_SHAPE_015 = "arrow-shape-015";
    public static final String ARROW_SHAPE_016 = "arrow-shape-016";
    public static final String ARROW_SHAPE_017 = "arrow-shape-017";
    public static final String ARROW_SHAPE_018 = "arrow-shape-018";
    public static final String ARROW_SHAPE_019 = "arrow-shape-019";
    public static final String ARROW_SHAPE_020 = "arrow-shape-020";
    public static final String ARROW_SHAPE_021 = "arrow-shape-021";
    public static final String ARROW_SHAPE_022 = "arrow-shape-022";
    public static final String ARROW_SHAPE_023 = "arrow-shape-023";
    public static final String ARROW_SHAPE_024 = "arrow-shape-024";
    /**
     * Fifteen ids, 001 to 015. These are shape ids and differ from the line style values, SOLID to
     * SOLID_CUBIC_ARROW, further down.
     */
    public static final String LINE_SHAPE_001 = "line-shape-001";
    public static final String LINE_SHAPE_002 = "line-shape-002";
    public static final String LINE_SHAPE_003 = "line-shape-003";
    public static final String LINE_SHAPE_004 = "line-shape-004";
    public static final String LINE_SHAPE_005 = "line-shape-005";
    public static final String LINE_SHAPE_006 = "line-shape-006";
    public static final String LINE_SHAPE_007 = "line-shape-007";
    public static final String LINE_SHAPE_008 = "line-shape-008";
    public static final String LINE_SHAPE_009 = "line-shape-009";
    public static final String LINE_SHAPE_010 = "line-shape-010";
    public static final String LINE_SHAPE_011 = "line-shape-011";
    public static final String LINE_SHAPE_012 = "line-shape-012";
    public static final String LINE_SHAPE_013 = "line-shape-013";
    public static final String LINE_SHAPE_014 = "line-shape-014";
    public static final String LINE_SHAPE_015 = "line-shape-015";
    /**
     * Thirty-six ids in all, 001 to 036; the blank lines after 014 and 017 have no effect on the
     * values.
     */
    public static final String OTHER_SHAPE_001 = "other-shape-001";
    public static final String OTHER_SHAPE_002 = "other-shape-002";
    public static final String OTHER_SHAPE_003 = "other-shape-003";
    public static final String OTHER_SHAPE_004 = "other-shape-004";
    public static final String OTHER_SHAPE_005 = "other-shape-005";
    public static final String OTHER_SHAPE_006 = "other-shape-006";
    public static final String OTHER_SHAPE_007 = "other-shape-007";
    public static final String OTHER_SHAPE_008 = "other-shape-008";
    public static final String OTHER_SHAPE_009 = "other-shape-009";
    public static final String OTHER_SHAPE_010 = "other-shape-010";
    public static final String OTHER_SHAPE_011 = "other-shape-011";
    public static final String OTHER_SHAPE_012 = "other-shape-012";
    public static final String OTHER_SHAPE_013 = "other-shape-013";
    public static final String OTHER_SHAPE_014 = "other-shape-014";

    public static final String OTHER_SHAPE_015 = "other-shape-015";
    public static final String OTHER_SHAPE_016 = "other-shape-016";
    public static final String OTHER_SHAPE_017 = "other-shape-017";

    public static final String OTHER_SHAPE_018 = "other-shape-018";
    public static final String OTHER_SHAPE_019 = "other-shape-019";
    public static final String OTHER_SHAPE_020 = "other-shape-020";
    public static final String OTHER_SHAPE_021 = "other-shape-021";
    public static final String OTHER_SHAPE_022 = "other-shape-022";
    public static final String OTHER_SHAPE_023 = "other-shape-023";
    public static final String OTHER_SHAPE_024 = "other-shape-024";
    public static final String OTHER_SHAPE_025 = "other-shape-025";
    public static final String OTHER_SHAPE_026 = "other-shape-026";
    public static final String OTHER_SHAPE_027 = "other-shape-027";
    public static final String OTHER_SHAPE_028 = "other-shape-028";
    public static final String OTHER_SHAPE_029 = "other-shape-029";
    public static final String OTHER_SHAPE_030 = "other-shape-030";
    public static final String OTHER_SHAPE_031 = "other-shape-031";
    public static final String OTHER_SHAPE_032 = "other-shape-032";
    public static final String OTHER_SHAPE_033 = "other-shape-033";
    public static final String OTHER_SHAPE_034 = "other-shape-034";
    public static final String OTHER_SHAPE_035 = "other-shape-035";
    public static final String OTHER_SHAPE_036 = "other-shape-036";
    public static final String LOAD_SLIDED = "loadslided";
    public static final String ALL = "all";
    public static final String SLIDE = "slide";
    public static final String ELEMENT = "element";
    public static final String PLAYER = "player";
    public static final String EDITOR = "editor";
    public static final String PREVIEW = "preview";
    public static final String UPDATE = "update";
    // 加载状态
    public static final String LOAD = "load";
    // 已加载状态
    public static final String LOADED = "loaded";

    // 线段key
    /**
     * 线段style
     */
    public static final String SOLID = "solid";
    /**
     * The line style values overlap by prefix: six of the eight, from "solid" to
     * "solid-cubic-arrow", start with "solid", so a startsWith("solid") test cannot tell them
     * apart, while equals can.
     */
    public static final String DASHED = "dashed";
    public static final String SOLID_ARROW = "solid-arrow";
    public static final String DASHED_ARROW = "dashed-arrow";
    public static final String SOLID_DOT = "solid-dot";
    public static final String SOLID_BROKEN_ARROW = "solid-broken-arrow";
    public static final String SOLID_CURVE_ARROW = "solid-curve-arrow";
    public static final String SOLID_CUBIC_ARROW = "solid-cubic-arrow";
    /**
     * final fixes only the reference. The ArrayList itself stays changeable, and every user shares
     * this one instance, so an add or remove anywhere is seen everywhere.
     */
    public static final List<String> LINE_STYLES_LIST = new ArrayList<>();


    static {
        // Runs once at class initialization, after the field above is assigned. The adds set the
        // index order: SOLID at 0, DASHED at 1, through SOLID_CUBIC_ARROW at 7. Placing this block
        // above the field declaration would not compile, because reading a static field by simple
        // name before its declaration is an illegal forward reference.
        LINE_STYLES_LIST.add(SOLID);
        LINE_STYLES_LIST.add(DASHED);
        LINE_STYLES_LIST.add(SOLID_ARROW);
        LINE_STYLES_LIST.add(DASHED_ARROW);
        LINE_STYLES_LIST.add(SOLID_DOT);
        LINE_STYLES_LIST.add(SOLID_BROKEN_ARROW);
        LINE_STYLES_LIST.add(SOLID_CURVE_ARROW);
        LINE_STYLES_LIST.add(SOLID_CUBIC_ARROW);
    }

    /**
     * The key is camelCase, unlike most keys here. Its values disc, circle and square, like
     * decimal, lower-roman and lower-alpha below, are the same words as CSS list-style-type
     * keywords.
     */
    public static final String BULLET_LIST = "bulletList";
    public static final String DISC = "disc";
    public static final String CIRCLE = "circle";
    public static final String SQUARE = "square";
    /**
     * As with BULLET_LIST, the key is camelCase while its three values are lowercase and
     * hyphenated.
     */
    public static final String ORDERED_LIST = "orderedList";
    public static final String DECIMAL = "decimal";
    public static final String LOWER_ROMAN = "lower-roman";
    public static final String LOWER_ALPHA = "lower-alpha";

    // 对齐相关
    public static final String ALIGN = "align";

    public static final String UP = "up";
    public static final String DOWN = "down";
    public static final String ORDER = "order";

    // 字体相关
    public static final String FONTS = "fonts";
    /**
     * Both paths end in a slash, so a file name is appended directly: FONT_PATH + "a.ttf" gives
     * "/assets/norsavio/slide/fonts/a.ttf". The download path is a subfolder of FONT_PATH, so a
     * recursive listing of FONT_PATH also returns its files.
     */
    public static final String FONT_PATH = "/assets/norsavio/slide/fonts/";
    public static final String FONT_DOWN_PATH = "/assets/norsavio/slide/fonts/down/";
    /**
     * FONT, FONTS and FONTNAME are three distinct texts, so choosing the wrong one produces a
     * different key.
     */
    public static final String FONT = "font";

    //字体后缀支持的列表
    public static final String TTF = "ttf";
    /**
     * The suffixes have no leading dot and are lowercase. For "Demo.TTF", the part after the last
     * dot matches "ttf" only once it is lowercased.
     */
    public static final String OTF = "otf";
    public static final String WOFF = "woff";
    public static final String WOFF2 = "woff2";
    /**
     * List.contains compares with equals, so "woff" and "woff2" are separate entries and neither
     * one matches the other.
     */
    public static final List<String> FONT_EXTENSIONS_LIST = new ArrayList<>();

    static {
        // Also runs after its field is assigned; the order gives ttf at index 0, otf at 1, woff at
        // 2 and woff2 at 3.
        FONT_EXTENSIONS_LIST.add(TTF);
        FONT_EXTENSIONS_LIST.add(OTF);
        FONT_EXTENSIONS_LIST.add(WOFF);
        FONT_EXTENSIONS_LIST.add(WOFF2);
    }

    /**
     * 默认的loading图片占位图
     */
    public static final String LOADING_EXIT_IMAGE_URL = "http://cdn.example/icon/loading_exit_transparent.png";
    /**
     * Uses the same host and folder as the URL above; only the file name differs.
     */
    public static final String LOADING_IMAGE_URL = "http://cdn.example/icon/loading_transparent.png";

    // 缩进指令
    /**
     * 'indent' | '-1' | '+1'
     */
    public static final String INDENT = "indent";
    /**
     * Both steps are signed strings rather than ints, so "+1" keeps its plus sign when it is sent
     * or compared as text.
     */
    public static final String DECREMENT_STEP = "-1";
    public static final String INCREMENT_STEP = "+1";

    /**
     * json, pptx, pdf
     */
    public static final String JSON = "json";
    public static final String PPTX = "pptx";
    public static final String PDF = "pdf";
    public static final String ATTRS = "attrs";

    // 头信息 base64
    public static final String JPEG_BASE64_PREFIX = "data:image/jpeg;base64,";
    /**
     * Each data URI prefix ends in ";base64,", so the encoded bytes are appended directly:
     * JPEG_BASE64_PREFIX + "abc" gives "data:image/jpeg;base64,abc". The JPG and JPEG prefixes
     * differ only in their media type text, so a test for one does not match the other.
     */
    public static final String JPG_BASE64_PREFIX = "data:image/jpg;base64,";
    // 完整的 PNG 占位图片, 不只是前缀
    public static final String PNG_BASE64_PREFIX = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==";
    /**
     * Same shape as the JPEG prefix: the media type, then ";base64,".
     */
    public static final String GIF_BASE64_PREFIX = "data:image/gif;base64,";
    public static final String WEBP_BASE64_PREFIX = "data:image/webp;base64,";
    /**
     * A URL scheme rather than a data URI, so it has no media type and no ";base64," part;
     * startsWith separates it from the "data:" prefixes.
     */
    public static final String BLOB_URL_PREFIX = "blob:";
    /**
     * PNG_BASE64_PREFIX begins with this text, so
     * PNG_BASE64_PREFIX.startsWith(PNG_DATA_URI_PREFIX) is true, and a startsWith test with this
     * constant accepts the full placeholder too.
     */
    public static final String PNG_DATA_URI_PREFIX = "data:image/png;base64,";

}

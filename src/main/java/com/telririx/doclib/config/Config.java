/*
 * Holds shared constants for document handling: cache file names, size and count limits, category
 * and cloud type codes, file suffixes, file type codes, border style keys and storage folders. The
 * folder fields are built once, during class initialization, by appending fixed subpaths to
 * BaseApplication.AppPath. They keep whatever value AppPath held at that moment and do not follow
 * later changes to it. formats is the only mutable member.
 */
package com.telririx.doclib.config;

import com.telririx.doclib.activity.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class Config {
    //Background cacheFileName
    public static final String docxCacheFileName = "docx_lists.json";
    public static final String pptxCacheFileName = "pptx_lists.json";
    public static final String xlsxCacheFileName = "xlsx_lists.json";

    public static final int MAXWORDNUM = 20000;
    public static final int PICMAXNUM = 50;
    public static final int PICSIZE = 30;
    /**
     * Shift binds looser than multiplication, so this is (30 * 1) << 20 = 31457280 bytes, which is
     * 30 MiB.
     */
    public static final int PICMAXSIZE = 30 * 1 << 20;
    public static final int XLSXCATEGORYID = 3;
    public static final int XLSXCLOUDTYPE = 2;
    public static final int PPTXCATEGORYID = 1;
    public static final int PPTXCLOUDTYPE = 6;
    public static final int DOCXCATEGORYID = 2;
    public static final int DOCXCLOUDTYPE = 4;
    public static final int PDFCLOUDTYPE = 8;
    public static final String UNCOLOR = "#41464b";
    public static final String cellBackgroundColor = "#fcf1b4";
    public static final String borderColor = "#41464b";

    //文件后缀名
    public static final String DOCX = ".docx";
    public static final String PPTX = ".pptx";
    public static final String XLSX = ".xlsx";
    public static final String PDF = ".pdf";
    public static final String PNG = ".png";

    //文件类型
    public static final int TXTTYPE = 10;
    public static final int PDFTYPE = 7;
    public static final int DOCXTYPE = 3;
    public static final int PPTXTYPE = 5;
    public static final int XLSXTYPE = 1;
    public static final int NOTYPE = 0;
    public static final int PICTURETYPE = 9;

    /**
     * Each name holds two labels joined by a '|' character.
     */
    public static final String XLSXNAME = "Excel|模板";
    public static final String PPTXNAME = "PPT|模板";
    public static final String DOCXNAME = "Word|模板";
    //表格默认命名
    public static final String SHEET = "Sheet";

    //图片地址后缀
    public static final String NOTEIMGSUFFIX = "?imageView/2/w/750";

    //图片来源
    public static final int SELECTPHOTO = 1;
    public static final int CAMERAPHOTO = 2;

    public static final int CREATESHEET = 0;
    public static final int IMPORTSHEET = 1;

    /**
     * Paired 0/1 flags choose the side for an insert relative to the current position.
     */
    public static final int BELOWORRIGHT = 1;
    public static final int ABOVEORLEFT = 0;

    public static final int THIN = 1;
    public static final int THICK = 13;
    public static final int DASHDOT = 4;
    public static final float SHEETA = (float) 0.15;
    public static final int SHEETR = 31;
    public static final int SHEETG = 187;
    public static final int SHEETB = 125;

    //border
    public static final int BORDERCOLOR = 2;
    public static final String BORDEROUTLINE = "border-outside";
    public static final int FONTCOLOR = 1;
    public static final String BORDERALL = "border-all";
    public static final String BORDERNONE = "border-none";
    public static final String BORDERINSIDE = "border-inside";
    public static final String BORDERLEFT = "border-left";
    public static final String BORDERRIGHT = "border-right";
    public static final String BORDERTOP = "border-top";
    public static final String BORDERBOTTOM = "border-bottom";

    public static final String picCompressPath = BaseApplication.AppPath + "/assets/doc/pic/compress/";
    public static final String picBase64Path = BaseApplication.AppPath + "/assets/doc/pic/base64/";
    public static final String jsPath = BaseApplication.AppPath + "/assets/doc/js/";
    public static final String docTempPath = BaseApplication.AppPath + "/assets/doc/temp/";
    public static final String jsonCachePath = BaseApplication.AppPath + "/assets/cache/json/";
    public static final String customerPath = BaseApplication.AppPath + "/assets/cache/customer/";

    /**
     * Raw-typed, unsynchronized list that starts empty and is shared by every caller, since it is
     * static and non-final.
     */
    public static List<String> formats = new ArrayList();

}

package cc.norsavio.sheetlib.web;

/*
 htmls接口
 */
public interface SheetListener {

    /*
     复写表格js
     */
    void loadJs(String js, String key);

    /*
    默认创建工作表
     */
    void createSheet(int type, String name, String content);

    /*
    加载自举js
     */
    void loadScript(String js);


    /*
   获取sheetData
    */
    void getSheetData();

    /*清除单元格*/
    void clearCell();

    /*删除单元格*/
    void deleteCell(String deleteType);

    /*重埴值*/
    void setCellValue(String value);

    /*重埴带-图片*/
    void replaceCellImage(String row, String col);

    /*直接插入-图片*/
    void setCellImage(String base64String, String suffix);

    /*退出输入重埴框*/
    void cancelEnter();

    /*输入框输入结束*/
    void enterEdit();

    /*选择至下一个单元格*/
    void selectNextCell();

    /*插入行*/
    void insertRow(int type, int number);

    /*插入列*/
    void insertColumn(int type, int number);

    /*删除行*/
    void deleteRow();

    /*删除列*/
    void deleteColumn();

    /*合并单元格*/
    void mergeRange();

    /*取消单元格合并*/
    void cancelRangeMerge();

    /*删除选中无效的单元格图片*/
    void deleteCellImage();

    /*工作表失活*/
    void destroySheet();

    /*选择工作表*/
    void setSheetIndex(int number);

    /*修改工作表名称*/
    void setSheetName(int number, String name);

    /*删除工作表 number = 工作表Number*/
    void setSheetDelete(int number);

    /*回退*/
    void undo();

    /*重做*/
    void redo();

    /*滚动到当前选择单元格*/
    void scrollToCell();

    /*字体加粗*/
    void bold();

    /*字体斜体*/
    void italic();

    /*字体下划线*/
    void underline();

    /*字体删除线*/
    void strikeThrough();

    /*设置字体大小*/
    void setFontSize(int size);

    /*设置字体颜色*/
    void setFontColor(String colorStr);

    /*设置背景颜色*/
    void setBackgroundColor(String colorStr);

    /*字体类型*/
    void setFontFamily(int type);

    /*对齐方式*/
    void justifyLeft(); // 横向-居左

    /**
     * In SheetWebView each alignment call becomes one NorsavioSheet script call with no arguments. It
     * waits until the page has loaded.
     */
    void justifyCenter(); // 横向-居中

    void justifyRight(); // 横向-居右

    /**
     * Vertical alignment is separate from horizontal. Nothing here reads the current alignment
     * back.
     */
    void alignVerticalTop(); // 纵向-居上

    void alignVerticalCenter(); // 纵向-居中

    void alignVerticalBottom(); // 纵向-居下

    /*更换主题色*/
    void setThemeColor(String from, String to);

    /*公式*/
    void formula(String formulaKey, String formulaArr);

    /**
     * 设置外边距样式
     *
     * @param range 单元格范围
     * @param style 边框样式
     * @param color color
     */
    void setRangeBorder(String range, int style, String color);

    /*缩放*/
    void setSheetZoom(float size, int isFinish);

    /*原样导入*/
    void importData(String jsonStr, String filename);

    /*保存sheet为json格式*/
    void save(String sheetName);
}

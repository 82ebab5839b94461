package cc.norsavio.slidelib.bean;

/**
 * 操作模式(OnSlideListener.onHandleModeChanged); 调用方未读取任何成员
 */
public class HandleModeBean {
}

package cc.norsavio.slidelib.bean;

/**
 * 元素属性(OnSlideListener.onElementAttrsChanged); 调用方未读取任何成员
 */
public class ElementAttrsBean {
}

package cc.norsavio.slideextlib.pictureconfig.enums;

/**
 * 选图方式: 相册, 拍照
 */
public enum PictureEnum {
    ALBUM, CAMERA
}

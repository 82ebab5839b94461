/*
 * Folder rename and delete callbacks raised by the folder more popup.
 */
package cn.zallevan.mobile.word.listener;

public interface OnFolderMoreListener {

    void onFolderRename();

    void onFolderDelete();
}

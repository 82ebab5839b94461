package cc.norsavio.utilslib.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 文件工具
 */
public class FileUtils {

    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean isDirExists(String path) {
        return path != null && new File(path).isDirectory();
    }

    public static boolean createDir(String path) {
        return new File(path).mkdirs();
    }

    public static boolean copyFile(String from, String to) {
        try {
            File target = new File(to);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            Files.copy(new File(from).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 读取文本文件, 读取失败返回空内容
     */
    public static StringBuilder readFile(String path, String charset) {
        StringBuilder builder = new StringBuilder();
        try {
            builder.append(new String(Files.readAllBytes(new File(path).toPath()), Charset.forName(charset)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder;
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}

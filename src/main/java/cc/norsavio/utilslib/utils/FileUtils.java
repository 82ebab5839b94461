/*
 * Static file helpers that report failure through their return value: a boolean for checks and
 * writes, and an empty builder for a failed read. IOException is caught and printed.
 */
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
        // False for null, a missing path or a directory.
        return path != null && new File(path).isFile();
    }

    public static boolean isDirExists(String path) {
        return path != null && new File(path).isDirectory();
    }

    public static boolean createDir(String path) {
        // mkdirs returns false when the directory already exists, so false does not always mean
        // failure; pair this with isDirExists.
        return new File(path).mkdirs();
    }

    public static boolean copyFile(String from, String to) {
        try {
            File target = new File(to);
            if (target.getParentFile() != null) {
                // Parent directories are created first, and an existing target is overwritten.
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
            // An unknown charset name throws an unchecked exception, which is not caught here.
            builder.append(new String(Files.readAllBytes(new File(path).toPath()), Charset.forName(charset)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder;
    }

    public static boolean deleteFile(String path) {
        // False for null, a missing file or a directory that still has entries.
        return path != null && new File(path).delete();
    }

    /**
     * 重命名(移动)文件
     */
    public static boolean rename(String from, String to) {
        // A failed move shows only as false, never as an exception.
        return new File(from).renameTo(new File(to));
    }

    /**
     * 写入文本文件(append 为 true 时追加), 目录不存在时先创建
     */
    public static boolean writeFile(String path, String text, boolean append) {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // Null text writes an empty file. When append is false the file is created or
            // truncated.
            byte[] data = (text == null ? "" : text).getBytes(Charset.forName("UTF-8"));
            if (append) {
                // CREATE with APPEND makes the file if it is absent and otherwise adds to its end.
                Files.write(file.toPath(), data, java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
            } else {
                Files.write(file.toPath(), data);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}

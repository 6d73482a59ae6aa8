/*
 * Implements the direct java.io.File backend that FileManager uses before scoped storage, working
 * on absolute paths. A path ending in a separator denotes a directory: createFileWithParents and
 * createDirectory make that directory, while createEmptyFile rejects such paths. Checks on missing
 * paths return false or 0 instead of throwing, and deleteFile treats anything that is not a
 * regular file as already gone.
 */
package util.file

import java.io.BufferedOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

object JavaFileAccess {
    /**
     * 根据路径创建相应的文件，父目录必须存在才能创建

     * @param filePath 文件路径
     *
     * @return true if the file exists or was created
     */
    fun createEmptyFile(filePath: String?): Boolean {
        // A trailing separator names a directory, which this method never creates.
        if (filePath.isNullOrBlank() || filePath.endsWith(File.separator)) {
            return false
        }
        val file = File(filePath)

        // An existing directory falls through, and createNewFile then returns false.
        if (file.exists()) {
            if (file.isFile) {
                return true
            }
        }
        try {
            // createNewFile returns false if the path already exists and throws IOException when
            // the parent is missing, which becomes false here.
            return file.createNewFile()
        } catch (e: IOException) {
            return false
        }

    }

    /**
     * 尝试逐级创建父目录
     *
     * @param fileName 待创建路径
     *
     * @return true if create parent directories successfully
     */
    fun createFileWithParents(fileName: String): Boolean {
        if (isFile(fileName)) {
            return true
        }
        // Example: "/x/y/z.txt" gives the parent "/x/y/", keeping the last separator, and
        // createDirectory makes it in full before the empty file is created.
        return if (fileName.endsWith(File.separator)) {
            createDirectory(fileName)
        } else {
            val parentDirPath = fileName.substring(0, fileName.lastIndexOf(File.separator) + 1)
            if (!isDirectory(parentDirPath) && !createDirectory(parentDirPath)) {
                return false
            }
            createEmptyFile(fileName)
        }

    }

    /**
     * 若存储卡上存在参数对应路径的文件则删除该文件，该文件为普通文件
     * 默认输入的路径没有以目录分隔符结尾
     *
     * @param fileName 待删除文件名（确定为文件）
     *
     * @return 是否删除成功
     */
    fun deleteFile(fileName: String): Boolean {
        // Returns true without deleting anything when the path is empty, missing or a directory.
        if (fileName.isEmpty() || !isFile(fileName)) {
            return true
        }
        val file = File(fileName)
        return file.delete()
    }

    fun openOutputStream(fileName: String, append: Boolean): DataOutputStream? {
        if (!isFile(fileName)) {
            if (!createFileWithParents(fileName)) {
                return null
            }
        }

        return try {
            // Because of the buffer, data reaches the file only after flush or close; append false
            // truncates an existing file.
            DataOutputStream(
                BufferedOutputStream(
                    FileOutputStream(
                        fileName,
                        append
                    )
                )
            )
        } catch (e: FileNotFoundException) {
            null
        }

    }

    /**
     * 获取文件扩展名，路径为空时返回空串
     */
    fun getFileExtension(fileName: String): String {
        if (fileName.isEmpty()) {
            return ""
        }
        val file = File(fileName)
        return file.extension
    }

    fun getFileSize(fileName: String): Long {
        if (fileName.isEmpty()) {
            // Also returns 0 for missing files and directories, which callers cannot tell apart
            // from an empty file.
            return 0
        }
        val file = File(fileName)
        return if (file.exists() && file.isFile) {
            file.length()
        } else 0
    }

    /**
     * 判定输入路径 filePath 是否文件路径，在次有一个要求，只能输入常规路径(path, 而非 parsedPath)
     *
     * @param path 文件路径
     * @return 是否是文件，若文件路径不存在或者只是目录则返回 false
     */
    fun isFile(path: String?): Boolean {
        if (path.isNullOrBlank()) {
            return false
        }

        val file = File(path)

        if (file.exists() && file.isFile) {
            return true
        }
        return false
    }

    /**
     * 判定输入路径 filePath 是否文件夹路径，在次有一个要求，只能输入常规路径(path, 而非 parsedPath)
     *
     * @param path 文件夹路径
     * @return true if directory exists
     */
    fun isDirectory(path: String?): Boolean {
        if (path.isNullOrBlank()) {
            return false
        }
        val file = File(path)

        if (file.exists() && file.isDirectory) {
            return true
        }
        return false
    }

    /**
     * 尝试创建所有父目录
     *
     * @param filePath 目录文件夹路径
     *
     * @return if parent directories are then or also created then return true
     */
    fun createDirectory(filePath: String): Boolean {
        if (filePath.isEmpty()) {
            return false
        }
        // Without a trailing separator the last segment is taken as a file name, so "/a/b/c" makes
        // only "/a/b".
        val file =
            if (filePath.endsWith(File.separator)) {
                // 尽管该文件夹不存在
                File(filePath)
            } else {
                File(filePath).parentFile
            }

        // 一直向上，只要不是文件夹就创建，返回 false

        if (!(file.exists() && file.isDirectory)) {

            // mkdirs creates every missing ancestor and returns false if the directory could not
            // be created, including when a file already occupies the path.
            if (!file.mkdirs()) {
                return false
            }
        }
        return true
    }
}

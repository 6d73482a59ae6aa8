/*
 * Resolves slash-separated relative paths to DocumentFile entries under a user-granted document
 * tree held in treeRoot, and can create missing directories and files along the way. Both
 * ensureDocumentPath and findDocument split a path into cumulative prefixes. They look for the
 * deepest prefix already in documentCache that still exists, walk down from there with findFile,
 * and store each resolved segment back in the cache. The stream, size, URI, existence and delete
 * helpers all go through findDocument. treeRoot must be set by setTreeRoot, restoreTreeRoot or
 * loadTreeRoot first; otherwise fromTreeRoot returns null and any lookup that misses the cache
 * fails.
 */
package util.file

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import androidx.preference.PreferenceManager
import app.media.MimeTypes
import app.ui.util.PreferenceSaver
import org.elmeno.elmeno.MyApp
import org.elmeno.elmeno.R
import java.io.DataOutputStream
import java.io.File
import java.io.FileNotFoundException

object DocumentTreeAccess {
    /**
     * 用户选择的目录树 URI
     */
    private var treeRoot = ""

    // 目录树对应的 document URI 前缀
    private var documentBase = ""

    /**
     * map 的 key 表示相对路径，value 表示该路径对应的 documentFile
     */
    private var documentCache = HashMap<String, DocumentFile?>()

    /**
     * 按路径分组
     *
     * @param path 路径
     *
     * @return 路径列表
     */
    private fun splitPath(path: String): List<String> {
        // An empty path yields no segments, so ensureDocumentPath then reports success and
        // findDocument returns null.
        if (path.isEmpty()) {
            return emptyList()
        }
        // Empty pieces from leading, trailing or doubled separators are dropped. For example,
        // "/a//b/" splits into ["", "a", "", "b", ""] and ends as ["a", "b"].
        val list = path.split(File.separator).toMutableList()

        val len = list.size
        // Walking backwards keeps removeAt from shifting the indices still to be visited.
        for (i in len - 1 downTo 0) {
            val e = list[i]
            if (e.isEmpty()) {
                list.removeAt(i)
            }
        }
        return list
    }

    /**
     * Builds the cumulative prefix for each segment, and these prefixes are the cache keys: ["a",
     * "b", "c.txt"] becomes ["a", "a/b", "a/b/c.txt"].
     */
    private fun joinPathSegments(parts: List<String>): List<String> {
        val pathList = ArrayList<String>()
        var tempPath = ""
        for (s in parts) {
            if (tempPath.isNotEmpty()) {
                tempPath +=
                    File.separator
            }
            tempPath += s
            pathList.add(tempPath)
        }
        return pathList
    }

    /**
     * Reads the stored root under the "TREE_ROOT" key and checks that the tree still exists.
     * Unlike setTreeRoot it neither clears the cache nor saves anything, and treeRoot keeps the
     * read value even when false is returned.
     */
    fun loadTreeRoot(): Boolean {
        val p = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext)
        treeRoot = p.getString("TREE_ROOT", "") as String

        if (treeRoot.isEmpty()) {
            return false
        }

        val temp = fromTreeRoot(treeRoot)
        if (temp == null || !temp.exists()) {
            return false
        }
        return true
    }

    fun clearCache() {
        documentCache.clear()
    }

    /**
     * 传入路径，动态创建目录及其可能的父目录或文件，并添加到当前持有的文档树
     *
     *
     * filePath 输入时可用结尾的分隔符表示是否创建的是文件夹(documentFile)
     * 注意该方法会影响当前所持有目录树
     *
     * @return 是否创建成功
     */
    fun ensureDocumentPath(filePath: String): Boolean {
        // Pre-condition
        val sFilePath = filePath.trim()
        /**
         * 选中的目录对应的直接父目录的 documentFile，在已存在的路径才赋值
         */
        var preFile = fromTreeRoot(treeRoot)
        // Without a resolvable root there is no parent to create anything under.
        if (preFile == null) {
            return false
        }
        // Only the final segment honours a trailing separator; intermediate segments are always
        // created as directories.
        val endWithSep = sFilePath.endsWith(File.separator)

        val name = splitPath(sFilePath)
        val count = name.size
        val pathList = joinPathSegments(name)

        /**
         * 记录已创建还是未创建到进度
         */
        var p = -1
        // Scans prefixes from deepest to shallowest for a cached entry that still exists. p ends
        // as that prefix's index and preFile as its document, or p stays -1 and preFile stays the
        // tree root. Example: for "a/b/c.txt" with only "a" cached, p = 0, so index = 1 and rest =
        // 2 segments ("b", "c.txt") remain.
        for (i in pathList.indices.reversed()) {
            val temp = getCachedDocument(pathList[i])
            if (temp != null && temp.exists()) {
                if (i == pathList.size - 1) {
                    return true
                }
                p = i
                preFile = temp
                break
            }
        }

        val index = p + 1
        val rest = count - index
        // tempFile[j] holds the document for segment index + j, so every step after the first uses
        // tempFile[j - 1] as its parent.
        val tempFile = arrayOfNulls<DocumentFile>(rest)


        for (j in 0..<rest) {
            val i = j + index
            /**
             * 如果已是路径的最后一级
             */
            if (j == rest - 1) {
                tempFile[j] = getCachedDocument(pathList[i])
                if (tempFile[j] != null && tempFile[j]?.exists()!!) {
                    return true
                }

                // With a single remaining segment, its parent is preFile, which is either the
                // deepest cached prefix or the tree root.
                if (rest == 1) {
                    if (preFile == null) {
                        return false
                    }
                    // findFile is tried first so that an entry made outside this cache is reused
                    // instead of being created twice.
                    tempFile[j] = preFile.findFile(name[i])


                    if (tempFile[j] == null || !tempFile[j]?.exists()!!) {
                        tempFile[j] =
                            if (endWithSep) {
                                preFile.createDirectory(name[i])
                            } else {
                                // The MIME type comes from the name's extension; for "c.txt" it is
                                // looked up with "txt".
                                preFile.createFile(
                                    MimeTypes.getMimeTypeForExtension(JavaFileAccess.getFileExtension(name[i]))!!,
                                    name[i]
                                )
                            }
                    }
                    // A null result is stored too, and later reads treat it the same as a miss.
                    cacheDocument(pathList[i], tempFile[j])
                } else {
                    if (tempFile[j - 1] == null) {
                        return false
                    }
                    tempFile[j] = tempFile[j - 1]?.findFile(name[i])
                    if (tempFile[j] == null || !tempFile[j]?.exists()!!) {
                        tempFile[j] =
                            if (endWithSep) tempFile[j - 1]?.createDirectory(name[i])
                            else tempFile[j - 1]?.createFile(
                                MimeTypes.getMimeTypeForExtension(JavaFileAccess.getFileExtension(name[i]))!!,
                                name[i]
                            )
                    }
                    cacheDocument(pathList[i], tempFile[j])
                }

                // The result for the final segment is whether the found or created document now
                // exists.
                if (tempFile[j] == null) {
                    return false
                } else {
                    if (tempFile[j]?.exists()!!) {
                        return true
                    } else {
                        return false
                    }
                }
            } else {
                // A cached intermediate directory that still exists becomes the next parent
                // without a provider call.
                tempFile[j] = getCachedDocument(pathList[i])
                if (tempFile[j] != null && tempFile[j]?.exists()!!) {
                    continue
                }

                /**
                 * 中间存在不存在必定要查找，因为该中间目录(document)可能已创建，只是没有进入临时阶段
                 */
                if (j == 0) {
                    if (preFile == null) {
                        return false
                    }
                    tempFile[j] = preFile.findFile(name[i])
                    if (tempFile[j] == null || !tempFile[j]?.exists()!!) {
                        tempFile[j] = preFile.createDirectory(name[i])
                    }
                    cacheDocument(pathList[i], tempFile[j])
                } else {
                    if (tempFile[j - 1] == null) {
                        return false
                    }
                    tempFile[j] = tempFile[j - 1]?.findFile(name[i])
                    if (tempFile[j] == null || !tempFile[j]?.exists()!!) {
                        tempFile[j] = tempFile[j - 1]?.createDirectory(name[i])
                    }
                    cacheDocument(pathList[i], tempFile[j])
                }

                // Stops as soon as a directory can't be found or made, since later segments would
                // have no parent.
                if (tempFile[j] == null || !tempFile[j]?.exists()!!) {
                    return false
                }
            }
        }
        // Reached only when rest is 0, which happens only for an empty path, because a non-empty
        // path either returned from the scan or ends its loop on the final segment.
        return true
    }

    /**
     * 打开文档输出流，文档不存在时先创建
     */
    fun openDocumentStream(fileName: String, append: Boolean): DataOutputStream? {
        // A path that is not yet an existing file is created first. A trailing separator makes
        // ensureDocumentPath create a directory, which the isFile check below then rejects with
        // null.
        if (!isDocumentFile(fileName) && !ensureDocumentPath(fileName)) {
            return null
        }
        val file = findDocument(fileName)

        if (file == null || !file.exists() || !file.isFile) {
            return null
        }

        /**
         * 是否为追加到文件末尾
         */
        val mode: String
        // These are ContentResolver.openOutputStream modes: "wa" appends and "wt" truncates and
        // writes from the start ("w" does not truncate on every provider).
        mode = if (append) {
            "wa"
        } else {
            "wt"
        }

        return try {
            // A null stream and a FileNotFoundException both become null here; the caller owns the
            // returned stream and must close it.
            val outputStream = MyApp.appContext.contentResolver.openOutputStream(file.uri, mode)
            if (outputStream != null) DataOutputStream(outputStream) else null
        } catch (e: FileNotFoundException) {
            null
        }
    }

    /**
     * Looks the path up only and never creates it, so an unresolved path gives null.
     */
    fun getDocumentUri(fileName: String): Uri? {
        val doc = findDocument(fileName)
        return doc?.uri
    }

    /**
     * Strips one trailing separator so "a/b/" and "a/b" share a key; a key stored with a null
     * value reads the same as a missing key.
     */
    fun getCachedDocument(fileName: String): DocumentFile? {
        // Pre-condition
        val sFileName = if (fileName.endsWith(File.separator)) {
            fileName.substring(0, fileName.length - 1)
        } else {
            fileName
        }

        return documentCache[sFileName]
    }

    /**
     * Returns -1 for an empty path, a missing entry or a directory, whereas
     * JavaFileAccess.getFileSize returns 0 in those cases, so FileManager callers see a different
     * sentinel per backend.
     */
    fun getDocumentSize(fileName: String): Long {
        if (fileName.isEmpty()) {
            return -1
        }
        val doc = findDocument(fileName)
        if (doc == null || !doc.exists() || !doc.isFile) {
            return -1
        }
        return doc.length()
    }

    /**
     * Parses the string as a tree URI; an empty string gives null without touching the context.
     */
    fun fromTreeRoot(treeRoot: String): DocumentFile? {
        if (treeRoot.isEmpty()) {
            return null
        }
        return DocumentFile.fromTreeUri(MyApp.appContext, Uri.parse(treeRoot))
    }

    /**
     * True only for an existing regular document, so directories give false.
     */
    fun isDocumentFile(fileName: String): Boolean {
        if (fileName.isEmpty()) {
            return false
        }
        val doc = findDocument(fileName)
        return doc != null && doc.exists() && doc.isFile
    }

    /**
     * Read-only counterpart of ensureDocumentPath: the prefix scan and walk are the same, but any
     * missing segment returns null instead of being created.
     */
    fun findDocument(fileName: String): DocumentFile? {
        // Pre-condition
        val sFileName = fileName.trim()

        // A cache hit is returned only while it still exists.
        val cached = getCachedDocument(sFileName)
        // Cached entries can be stale after deletes or outside changes, so exists() is rechecked
        // on every hit.
        if (cached != null && cached.exists()) {
            return cached
        }

        /**
         * 选中的目录对应的 documentFile
         */
        var preFile = fromTreeRoot(treeRoot)
        if (preFile == null || !preFile.exists()) {
            return null
        }

        val name = splitPath(sFileName)
        val count = name.size
        val pathList = joinPathSegments(name)

        /**
         * 记录已创建还是未创建到进度
         */
        var p = -1
        // As in ensureDocumentPath, p marks the deepest cached prefix that still exists, and
        // preFile becomes its document.
        for (i in pathList.indices.reversed()) {
            val temp = getCachedDocument(pathList[i])
            if (temp != null && temp.exists()) {
                if (i == pathList.size - 1) {
                    return temp
                }
                p = i
                preFile = temp
                break
            }
        }

        val index = p + 1
        val rest = count - index
        val tempFile = arrayOfNulls<DocumentFile>(rest)


        for (j in 0..<rest) {
            val i = j + index
            /**
             * 如果已是路径的最后一级
             */
            if (j == rest - 1) {
                tempFile[j] = getCachedDocument(pathList[i])
                if (tempFile[j] != null && tempFile[j]?.exists()!!) {
                    return tempFile[j]
                }

                if (rest == 1) {
                    if (preFile == null) {
                        return null
                    }
                    // With one segment left, its parent is the cached prefix or the tree root.
                    tempFile[j] = preFile.findFile(name[i])
                    if (tempFile[j] == null || !tempFile[j]?.exists()!!) {
                        return null
                    }
                    cacheDocument(pathList[i], tempFile[j])
                } else {
                    if (tempFile[j - 1] == null) {
                        return null
                    }
                    tempFile[j] = tempFile[j - 1]?.findFile(name[i])
                    if (tempFile[j] == null || !tempFile[j]?.exists()!!) {
                        return null
                    }
                    cacheDocument(pathList[i], tempFile[j])
                }

                if (tempFile[j] == null) {
                    return null
                } else {
                    if (!tempFile[j]?.exists()!!) {
                        return null
                    } else {
                        return tempFile[j]
                    }
                }
            } else {
                tempFile[j] = getCachedDocument(pathList[i])
                if (tempFile[j] != null && tempFile[j]?.exists()!!) {
                    continue
                }

                /**
                 * 中间存在不存在必定要查找，因为该中间目录(document)可能已创建，只是没有进入临时阶段
                 */
                if (j == 0) {
                    if (preFile == null) {
                        return null
                    }
                    tempFile[j] = preFile.findFile(name[i])
                    if (tempFile[j] == null || !tempFile[j]?.exists()!!) {
                        return null
                    }
                    cacheDocument(pathList[i], tempFile[j])
                } else {
                    if (tempFile[j - 1] == null) {
                        return null
                    }
                    tempFile[j] = tempFile[j - 1]?.findFile(name[i])
                    if (tempFile[j] == null) {
                        return null
                    } else {
                        if (!tempFile[j]?.exists()!!) {
                            return null
                        }
                    }
                    // Each resolved intermediate directory is cached so that later lookups under
                    // it can start deeper.
                    cacheDocument(pathList[i], tempFile[j])
                }
            }
        }
        // Reached only for an empty path, where tempFile is empty and null is returned.
        return tempFile.lastOrNull()
    }

    /**
     * treeRoot is overwritten before any check, so it keeps the new value even when false is
     * returned. The value is also saved to preferences before its existence is tested.
     */
    fun setTreeRoot(tree: String): Boolean {
        treeRoot = tree
        if (treeRoot.isEmpty()) {
            return false
        }

        PreferenceSaver.save(R.string.pref_tree_root, treeRoot)
        val temp = fromTreeRoot(treeRoot)
        if (temp == null || !temp.exists()) {
            return false
        } else {
            documentBase =
                treeRoot.substring(treeRoot.lastIndexOf((File.separator)))
            documentBase = "$treeRoot/document$documentBase"
            // Cached keys belong to the previous root, so they are dropped once the new root is
            // confirmed.
            clearCache()
            return true
        }
    }

    /**
     * Overwrites any earlier entry for the same key; keys are stored as given, without the
     * trailing-separator trim applied on reads.
     */
    fun cacheDocument(path: String, document: DocumentFile?) {
        documentCache[path] = document
    }

    /**
     * Unlike loadTreeRoot, this goes through setTreeRoot, so the cache is cleared and the value is
     * saved again.
     */
    fun restoreTreeRoot() {
        val p = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext)
        treeRoot = p.getString("TREE_ROOT", "") as String

        if (treeRoot.isEmpty()) {
            return
        }
        setTreeRoot(treeRoot)
    }

    /**
     * A missing path counts as deleted and returns true. A deleted entry stays in the cache, and
     * later findDocument calls skip it because it no longer exists.
     */
    fun deleteDocumentPath(path: String): Boolean {
        val file = findDocument(path)
        return if (file?.exists() == true) file.delete() else true
    }

    /**
     * 默认返回 true 表示不存在指定文件
     *
     * @param fileName 待删除的文件名，无视该文件路径的结尾分隔符，都将当文件删除
     *
     * @return true if the target does not exist, otherwise whether it was deleted
     */
    fun deleteDocument(fileName: String): Boolean {
        return deleteDocumentPath(fileName)

    }

}

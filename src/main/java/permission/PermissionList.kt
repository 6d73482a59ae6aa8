package permission

import android.Manifest

/** The permissions the app asks for before it reads or writes the storage. */
object PermissionList {
    val storagePermissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    fun requiredPermissions(): Array<String> = storagePermissions
}

package org.elmeno.elmeno.ui.mymh.download

/** A download's state, stored by ordinal: keep the order. */
enum class DownloadState {
    WAIT, PREPARE, DOWNLOAD, STOP, FINISH, ERROR
}

/*
 * Stand-in for the cloud upload SDK's upload options; the app passes none.
 */
package com.qiniu.android.storage;

public final class UploadOptions {
}

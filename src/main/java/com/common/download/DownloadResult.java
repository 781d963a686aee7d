/*
 * Result type for downloads; it declares no fields or methods.
 */
package com.common.download;

public class DownloadResult {
}

/*
 * A FileProvider subclass with an empty body, so all of its behaviour comes from androidx
 * FileProvider.
 */
package com.dalvolin.srvme;

import androidx.core.content.FileProvider;

public class SrvMeFileProvider extends FileProvider {
}

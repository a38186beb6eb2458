/*
 * Subclasses FileProvider with no additions, so all behaviour is inherited.
 */
package com.dalvolin.srvme.utills;

import androidx.core.content.FileProvider;

public class CustomFileProvider extends FileProvider {
}

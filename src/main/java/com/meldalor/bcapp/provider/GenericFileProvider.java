/*
 * A FileProvider subclass that adds no behaviour of its own.
 */
package com.meldalor.bcapp.provider;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}

/*
 * Subclasses FileProvider unchanged and adds no behavior of its own.
 */
package my.com.quatato.www.tuczapp;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}

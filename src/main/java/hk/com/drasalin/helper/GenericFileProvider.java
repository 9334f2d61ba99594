/*
 * Empty subclass of the androidx FileProvider, inheriting its behaviour unchanged.
 */
package hk.com.drasalin.helper;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}

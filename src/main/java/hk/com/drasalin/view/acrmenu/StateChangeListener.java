/*
 * Callbacks a menu sends when it opens and when it closes.
 */
package hk.com.drasalin.view.acrmenu;

public interface StateChangeListener {

    void onMenuOpened();

    void onMenuClosed();

}

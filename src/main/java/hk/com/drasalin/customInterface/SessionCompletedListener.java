/*
 * Single-method callback interface; implementers receive sessionCompleted with no arguments.
 */
package hk.com.drasalin.customInterface;

public interface SessionCompletedListener {

    void sessionCompleted();

}

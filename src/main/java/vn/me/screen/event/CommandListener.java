/*
 * Command callback; TextField passes an array of the command and itself.
 */
package vn.me.screen.event;

public interface CommandListener {

    void onCommand(Object obj);
}

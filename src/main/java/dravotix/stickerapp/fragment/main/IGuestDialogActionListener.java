/*
 * Declares a single no-argument callback, onNoMoreGuestAction, for implementers.
 */
package dravotix.stickerapp.fragment.main;

public interface IGuestDialogActionListener {

    void onNoMoreGuestAction();
}

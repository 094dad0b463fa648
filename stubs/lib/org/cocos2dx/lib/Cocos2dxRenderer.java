// Stand-in for the cocos2d-x engine's renderer: it tells its listener, from the render thread,
// when asset loading starts (show the logo dialog) and ends (hide it).
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
    // Told when the logo dialog must be shown and hidden.
    public interface OnLogoDialogListener {
        void onShowDialog();

        void onHideDialog();
    }

    private final OnLogoDialogListener m_Listener;

    public Cocos2dxRenderer(OnLogoDialogListener listener) {
        m_Listener = listener;
    }

    // Loading started: the listener shows the logo dialog.
    public void showLogoDialog() {
        m_Listener.onShowDialog();
    }

    // Loading ended: the listener hides the logo dialog.
    public void hideLogoDialog() {
        m_Listener.onHideDialog();
    }
}

// Stand-in for the AIHelp Android SDK 4.x (net.aihelp.ui.listener.OnAIHelpInitializedCallback): the
// outcome of AIHelpSupport.init.
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized(boolean isSuccess, String message);
}

/*
 * Adapts View.OnClickListener to a handler that also receives an int fixed at construction, so one
 * handler can serve many views and tell their clicks apart.
 */
package app.callback;

import android.view.View;

/** Forwards a view's clicks to a binding, with the id of the binding expression that set it. */
public final class ClickCallbackListener implements View.OnClickListener {
    private final ClickHandler handler;
    private final int sourceId;

    public ClickCallbackListener(ClickHandler handler, int sourceId) {
        this.handler = handler;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        handler.onClick(sourceId, view);
    }

    public interface ClickHandler {
        void onClick(int sourceId, View view);
    }
}

/*
 * Ends a scroll when the delayed message 1 from FlexWrapperView arrives.
 */
package app.automation;

import android.os.Handler;
import android.os.Message;

final class ScrollHandler extends Handler
{
    private FlexWrapperView scrollView;
    
    ScrollHandler(final FlexWrapperView scrollView) {
        this.scrollView = scrollView;
    }
    
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 1: {
                // Clearing both flags lets the next scroll change fire onScrollStart again;
                // onScrollEnd fires only if a listener exists.
                this.scrollView.scrollNotified = false;
                this.scrollView.container.wasMeasured = false;
                if(this.scrollView.container.containerListener == null) break; 
                this.scrollView.container.containerListener.invokeCallback(FlexContainer.onScrollEnd);
                break;
            }
        }
    }
}

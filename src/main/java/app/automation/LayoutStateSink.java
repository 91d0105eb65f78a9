/*
 * Contract for receiving layout-pass start and finish calls and for storing span bounds, anchor
 * position and offset, and pending start and end values, with edge and readiness queries matching
 * those of BaseLayoutManager.
 */
package app.automation;

public interface LayoutStateSink {
   void startLayoutPass();

   void finishLayoutPass();

   void setSpanStart(int start);

   void setSpanEnd(int end);

   void resetState();

   void commitState();

   boolean isAtStart();

   boolean isAtEnd();

   boolean isEmptyLayout();

   boolean isReady();

   void setAnchorOffset(int offset);

   void setAnchorPosition(int position);

   int getAnchorOffset();

   int getAnchorPosition();

   void setPendingStart(int start);

   void setPendingEnd(int end);

   int getPendingStart();

   int getPendingEnd();
}

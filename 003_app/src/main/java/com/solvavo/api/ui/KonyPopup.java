/*
 * Builds a popup window whose content is a fixed stack of views (a title bar with a spinner, a
 * header, a scrolling body and a footer) and shows it over the current form. Callers add views
 * through addContent and set skin, blur and flags, then call show. show applies padding and
 * background, measures the content against the screen, places it from the gravity code and the
 * anchor's screen position, then shows and updates the window. refresh repeats that pass, and on
 * platform level M and above update and setFocusable go through updateWindow and applyFlags, which
 * rewrite the window's layout params directly.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.lang.reflect.Method;

public final class KonyPopup extends PopupWindow implements PopupApi{
	public static interface DismissCallback {
		public void onDismiss();
	}

	public static interface PopupMarker {

	}

	/**
	 * -1 matches no case in measureAndPosition's switch, so posX and posY keep their previous
	 * values (0 at first) until setCenterGravity picks case 5.
	 */
	private int gravity = -1;
	private int softInputMode;
	private boolean fitsVertically = false;
	/**
	 * Package-private so PopupPreDrawListener can detach itself from this view's tree; show does
	 * nothing while it is null, and here only setParent assigns it.
	 */
	View anchorView;
	private boolean showing, focusable;
	private RelativeLayout rootLayout;
	private LinearLayout topHeaderLayout, headerLayout, footerLayout, bodyLayout;
	private TextView titleView;
	private ProgressBar progressBar;
	private Drawable background;
	private Skin border;
	private Context context;
	private float dimAmount;
	private int posX;
	private int posY;
	private int popWidth;
	private int popHeight;
	/**
	 * -1 means no fixed height; any other value replaces the measured height in
	 * measureAndPosition.
	 */
	private int fixedHeight;
	private boolean parentSet = false;
	private ScrollContainer scrollView;
	/**
	 * Read by the root layout's key handler, which ignores the key during the first 500 ms after
	 * show.
	 */
	private long lastShowTime = 0;
	private boolean keepOpenOnTouch;
	private boolean notTouchable;
	private boolean fullscreenHeight;
	private static int defaultMode = INPUT_METHOD_NOT_NEEDED;
	/**
	 * 0 makes measureAndPosition measure width as UNSPECIFIED; any other value becomes an AT_MOST
	 * limit.
	 */
	private int minWidth = 0;
	private int orientation = 1;
	/**
	 * Set by PopupPreDrawListener so that only one idle handler is queued at a time.
	 */
	boolean preDrawPending;
	ViewTreeObserver.OnPreDrawListener preDrawListener = new PopupPreDrawListener(this);

	public KonyPopup(Context context) {
		super(context);
		fixedHeight = -1;
		this.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		keepOpenOnTouch = false;

		showing = true;
		focusable = true;
		dimAmount = 0.25f;
		this.context = context;
		setWindowLayoutMode(0, -2);

		this.setOutsideTouchable(true);
		this.setTouchable(true);
		this.setFocusable(true);
		this.setClippingEnabled(true);

		// The ids 1, 3, 4 and 5 given below serve both the RelativeLayout BELOW/ABOVE rules and
		// the findViewById height sum in measureAndPosition, so changing one breaks both.
		rootLayout = new PopupContentLayout(this.context);
		rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		topHeaderLayout = new LinearLayout(this.context);
		topHeaderLayout.setBackgroundColor(Color.GRAY);
		topHeaderLayout.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams topParams =
		new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		topHeaderLayout.setLayoutParams(topParams);
		topHeaderLayout.setId(1);

		titleView = new TextView(this.context);
		titleView.setVisibility(View.GONE);
		titleView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams titleParams =
		new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = Skin.dpToPx(5);
		titleParams.bottomMargin = Skin.dpToPx(5);
		titleParams.weight = 1.0f;
		titleView.setLayoutParams(titleParams);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		topHeaderLayout.addView(titleView);

		progressBar = new ProgressBar(this.context);
		LinearLayout.LayoutParams rParams =
		new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rParams.gravity = Gravity.CENTER;
		progressBar.setBackgroundColor(Color.LTGRAY);
		progressBar.setIndeterminate(true);
		progressBar.setMinimumWidth(Skin.dpToPx(20));
		progressBar.setMinimumHeight(Skin.dpToPx(20));
		progressBar.setVisibility(View.GONE);
		progressBar.setLayoutParams(rParams);
		topHeaderLayout.addView(progressBar);

		footerLayout = new LinearLayout(this.context);
		footerLayout.setOrientation(LinearLayout.VERTICAL);
		footerLayout.setId(4);
		RelativeLayout.LayoutParams llParams =
		new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		llParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footerLayout.setLayoutParams(llParams);
		footerLayout.setVisibility(View.GONE);

		headerLayout = new LinearLayout(this.context);
		headerLayout.setId(3);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams hlParams =
		new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		hlParams.addRule(RelativeLayout.BELOW, 1);
		headerLayout.setLayoutParams(hlParams);

		scrollView = new ScrollContainer(this.context);
		scrollLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The scroll body is pinned between the header (id 3) and the footer (id 4), so it takes
		// the height left between them.
		scrollLayoutParams.addRule(RelativeLayout.BELOW, 3);
		scrollLayoutParams.addRule(RelativeLayout.ABOVE, 4);
		scrollView.setLayoutParams(scrollLayoutParams);

		// fillViewport stretches bodyLayout to the viewport height when its content is shorter.
		scrollView.setFillViewport(true);
		scrollView.setScrollContainer(true);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setVerticalScrollBarEnabled(true);
		scrollView.setId(5);

		rootLayout.addView(topHeaderLayout);
		rootLayout.addView(headerLayout);
		rootLayout.addView(scrollView);
		rootLayout.addView(footerLayout);
		bodyLayout = new LinearLayout(this.context);
		bodyLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		bodyLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(bodyLayout);
		// dismissListener is a field initializer, and those run before this constructor body, so
		// it is already non-null here.
		setOnDismissListener(dismissListener);
		setContentView(rootLayout);
		setAnimationStyle(android.R.style.Animation_Dialog);
	}

	private RelativeLayout.LayoutParams scrollLayoutParams;

	private DismissCallback dismissCallback;

	public final void setDismissCallback(DismissCallback cb){
		dismissCallback = cb;
	}

	/**
	 * When the skin has both a border and a background drawable, they are layered with the
	 * background inset by the border width on every side, so the border shows as a frame;
	 * otherwise the background is used alone. applyBackground and applyPadding read this only at
	 * show or refresh.
	 */
	public final void setBorder(Skin inDetail) {
		border = inDetail;
		if (border != null) {
			background = border.getBackgroundDrawable();
			Drawable border = this.border.getBorderDrawable();
			if ((border != null) && (background != null)) {
				LayerDrawable ld = new LayerDrawable(new Drawable[] { border, background });
				ld.setLayerInset(1, this.border.getBorderWidth(), this.border.getBorderWidth(), this.border.getBorderWidth(), this.border.getBorderWidth());
				background = ld;
			}
		}
	}

	/**
	 * Anchors to the current form when there is one; parentSet changes centering in case 5, caps
	 * the clamped height at the anchor height and keeps focus on the popup after show.
	 */
	public final void setParent(View parentContainer) {
		if (KonyMain.getActContext().getCurrentForm() != null) {
			anchorView = KonyMain.getActContext().getCurrentForm();
		}
		setWindowLayoutMode(0, 0);
		parentSet = true;
	}

	@Override
	public final void show() {
		KonyMain activity = KonyMain.getActContext();
		if ((activity == null) || ((activity != null) && (activity.isFinishing()))) {
			return;
		}

		if (anchorView==null) {
			return;
		}

		if(KonyMain.mSDKVersion>3){
			try {
				// The method is looked up by reflection; any failure is logged at level 2 and show
				// goes on with the default input mode.
				Method mthd = this.getClass().getMethod("setSoftInputMode", new Class[]{int.class});
				mthd.invoke(this, new Object[]{softInputMode});
			} catch (Exception e) {
				KonyApplication.getKonyLoggerInstance().log(2, "KonyPopup", Log.getStackTraceString(e));
			}
		}
		applyPadding();
		applyBackground();
		measureAndPosition();

		// The window's own background is cleared because applyBackground draws the skin on
		// rootLayout instead.
		setBackgroundDrawable(null);
		// Shown at 0,0 first, then moved and sized by the update call below.
		showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
		showing = true;
		if(notTouchable) this.setTouchable(false);
		ViewGroup.LayoutParams contentViewRawParams = getContentView().getLayoutParams();
		if (contentViewRawParams instanceof WindowManager.LayoutParams) {
			WindowManager.LayoutParams contentViewParams = ((WindowManager.LayoutParams) contentViewRawParams);
			contentViewParams.flags = 2;
			contentViewParams.dimAmount = dimAmount;
		}
		// force=true applies the position and size computed by measureAndPosition even while the
		// window is showing.
		update(posX, posY, popWidth, popHeight, true);
		lastShowTime = System.currentTimeMillis();
		getContentView().clearFocus();
		if(!parentSet)anchorView.requestFocus();
	}

	/**
	 * dimAmount = |1 - intensity/100|; for example 25 gives 0.75, 0 gives 1.0, 150 gives 0.5.
	 */
	public final void setBlur(final int blurIntensity) {
		KonyApplication.getKonyLoggerInstance().log(0, "KonyPopup", "SetBlur = "+ blurIntensity);
		this.dimAmount = Math.abs(1.0f - blurIntensity / 100.0f);
	}

	@Override
	public final boolean isShowing() {
		if ((!this.showing) && (KonyMain.mSDKVersion >=11))
			return this.showing;
		return super.isShowing();
	}

	@Override
	public final void dismiss() {
		int dMode = defaultMode;

		setAnimationStyle(0);
		update();
		if (KonyMain.mSDKVersion > 10) {
			WindowManager wMgr = (WindowManager) context.getSystemService("window");
			if ((getContentView() != null) && (getContentView().getParent() != null)) {
				if(KonyMain.mSDKVersion >= Build.VERSION_CODES.M) wMgr.removeView(rootLayout);
				wMgr.removeView(getContentView().getRootView());
			}
			if (KonyMain.mSDKVersion < Build.VERSION_CODES.M) {
				if (dismissListener != null)
					dismissListener.onDismiss();
				showing = false;
			}
		}
		super.dismiss();
		if (KonyMain.mSDKVersion >= Build.VERSION_CODES.M) {
			showing = false;
		}
	}

	/**
	 * Root content view; it catches key and touch events so the popup can close itself.
	 */
	private final class PopupContentLayout extends RelativeLayout {
		private KonyPopup popup;

		public PopupContentLayout(Context context) {
			super(context);
			popup = KonyPopup.this;
		}

		@Override
		public final boolean dispatchKeyEvent(KeyEvent event) {
			// For this key and action the event is always consumed. Within 500 ms of show nothing
			// happens; later it dismisses unless keepOpenOnTouch is set while still touchable, and
			// lastShowTime is reset to 0 so the next such key passes the guard too.
			if ((event.getKeyCode() == 4) && (event.getAction() == 1)) {
				long now = System.currentTimeMillis();
				KonyApplication.getKonyLoggerInstance().log(0, "KonyPopup", " dismissTS = " + now + " mLastShowTimeStamp = "+ popup.lastShowTime+ " diff = " + (now - popup.lastShowTime));
				if (now - popup.lastShowTime > 500) {
					if (!popup.keepOpenOnTouch || popup.notTouchable) {
						KonyMain.getActContext().beforePopupDismiss();
						popup.dismiss();
					}
					popup.lastShowTime = 0;
				}
				return true;
			} else
				return super.dispatchKeyEvent(event);
		}

		@Override
		public final boolean onTouchEvent(MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			KonyMain.getHandler();
			// A press outside the view's bounds, or an action of 4, dismisses unless
			// keepOpenOnTouch is set; the event is consumed either way.
			if ((event.getAction() == 0) && ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
				if (!popup.keepOpenOnTouch) {
					KonyMain.getActContext().beforePopupDismiss();
					popup.dismiss();
				}
				return true;
			}
			if (event.getAction() == 4) {
				if (!popup.keepOpenOnTouch) {
					KonyMain.getActContext().beforePopupDismiss();
					popup.dismiss();
				}
				return true;
			}
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Selects case 5 in measureAndPosition, which centers on the screen or on the anchor.
	 */
	public final void setCenterGravity(int useScreenAsReference) {
		this.gravity = 5;
	}

	public final View getContentLayout( ) {
		return bodyLayout;
	}

	public final void addContent( View child ) {
		bodyLayout.addView(child);
	}

	/**
	 * Below level 16 focus is cleared from the content first, then the caller's DismissCallback,
	 * if any, runs.
	 */
	private OnDismissListener dismissListener = new OnDismissListener() {
		@Override
		public final void onDismiss() {
			if(KonyMain.mSDKVersion < 16) getContentView().clearFocus();
			if(dismissCallback!=null) dismissCallback.onDismiss();
		}
	};

	private boolean fullScreen = false;

	/**
	 * Added to the border width on each side by applyPadding; paddingOnScroll chooses whether
	 * scrollView or bodyLayout receives it.
	 */
	private Rect padding = new Rect(0, 0, 0, 0);
	private boolean paddingOnScroll = true;

	public final void updateWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) KonyMain.getActContext().getSystemService("window")).getDefaultDisplay().getMetrics(dm);
		minWidth = (int)(0 * dm.widthPixels);
		setWidth(minWidth);
	}

	private void applyBackground() {
		if (this.background != null)
			rootLayout.setBackgroundDrawable(this.background);
	}

	public final void setKeepOpenOnTouch(boolean keepOpen) {
		keepOpenOnTouch = true;
	}
	public final void setNotTouchable(boolean b) {
		notTouchable = true;
	}
	public final void setFullscreenHeight(boolean b) {
		fullscreenHeight = true;
	}

	/**
	 * The new params carry no BELOW or ABOVE rules, so the scroll body fills the whole root
	 * instead of sitting between header and footer.
	 */
	public final void setFullScreen(boolean b){
		fullScreen = b;
		if(b) scrollView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private int getScreenHeight(){
		// With fullscreenHeight on level 17 and above, the real display size is used, which
		// includes system decor; otherwise it is the height reported by getMetrics.
		if (fullscreenHeight && Build.VERSION.SDK_INT >= 17) {
			Point pt = new Point();
			KonyMain.getActContext().getWindowManager().getDefaultDisplay().getRealSize(pt);
			return pt.y;
		}
		DisplayMetrics m = new DisplayMetrics();
		KonyMain.getActContext().getWindowManager().getDefaultDisplay().getMetrics(m);
		return m.heightPixels;
	}

	/**
	 * Measures the content, picks popWidth and popHeight and sets the window height mode from
	 * softInputMode, fixedHeight and parentSet, then computes posX and posY from the gravity case
	 * and clamps the result to a w by h screen. If there is no current form it returns before any
	 * vertical clamping.
	 */
	private void measureAndPosition(){
		View contentView = getContentView();
		contentView.setMinimumWidth(minWidth);
		int w = KonyMain.getActContext().getScreenWidth();
		int h=getScreenHeight();
		if(fullScreen) contentView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		else{
			if(minWidth==0) contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
			else contentView.measure(View.MeasureSpec.makeMeasureSpec(minWidth, View.MeasureSpec.AT_MOST),View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
		}
		int anchorWidth = anchorView.getMeasuredWidth();
		int anchorHeight = anchorView.getMeasuredHeight();
		popWidth = contentView.getMeasuredWidth();
		popHeight = contentView.getMeasuredHeight();
		// With a fixed height, the height mode switches only under the shown conditions, and
		// popHeight becomes fixedHeight in every case.
		if (fixedHeight != -1) {
			if ((softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) && (fixedHeight >= popHeight) && (headerLayout.getMeasuredHeight() > 0) && (footerLayout.getMeasuredHeight() > 0)) {
				setWindowLayoutMode(0, -2);
			} else if (softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN && !parentSet) {
				setWindowLayoutMode(0, 0);
			}
			popHeight = fixedHeight;
		} else if (softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
			setWindowLayoutMode(0, -2);//This will make sure scrollview wrap the content
		} else if (softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN && !parentSet) {
			setWindowLayoutMode(0, 0);
		} else {

			// The remaining input modes take the sum of the measured heights of the title bar,
			// header, footer and scroll body.
			View contentLayout = getContentView();
			popHeight = contentLayout.findViewById(1).getMeasuredHeight()
			+ contentLayout.findViewById(3).getMeasuredHeight()
			+ contentLayout.findViewById(4).getMeasuredHeight()
			+ contentLayout.findViewById(5).getMeasuredHeight();
		}
		int[] screen = new int[2];
		anchorView.getLocationOnScreen(screen);
		// place the popup relative to the anchor according to the configured gravity code
		switch (gravity) {
		// Case 1 places the popup at the anchor's top-left, 3 to its right, 7 below it, 9 at its
		// bottom-right corner, 10 above it and 11 to its left; 5 centers it. In case 5 with
		// parentSet, w=1080, popWidth=600 and screen[0]=0 give posX=240.
		case 1:
			posX = screen[0];
			posY = screen[1];
			break;
		case 3:
			posX = anchorWidth + screen[0];
			posY = screen[1];
			break;
		case 5:
			if (parentSet) {
				posX = (w - popWidth + screen[0]) / 2;
				posY = (h - popHeight + screen[1]) / 2;
			} else {
				posX = screen[0] + (anchorWidth - popWidth) / 2;
				posY = screen[1] + (anchorHeight - popHeight) / 2;
			}
			break;
		case 7:
			posX = screen[0];
			posY = anchorHeight + screen[1];
			break;
		case 9:
			posX = anchorWidth + screen[0];
			posY = anchorHeight + screen[1];
			break;
		case 10:
			posX = screen[0];
			posY = screen[1] - popHeight;
			break;
		case 11:
			posX = screen[0] - popWidth;
			posY = screen[1];
			break;
		default:
			break;
		}
		// A left overflow is clamped to 0; a start past the right edge is moved to w - popWidth,
		// and if that is negative the width shrinks to fit. For example w=1080, posX=1200,
		// popWidth=300 gives posX=780.
		if (posX < 0) {
			posX = 0;
		} else if (posX > w) {
			posX = w - popWidth;
			if (posX < 0) {
				popWidth += posX;
				posX = 0;
			}
		}
		// A popup that runs past the right edge is shifted left by the overflow, or, if that would
		// go past 0, made screen-wide. For example posX=900, popWidth=300, w=1080 gives delta 120
		// and posX 780.
		if ((posX + popWidth) > w) {
			int delta = (posX + popWidth) - w;
			if ((posX - delta) < 0) {
				posX = 0;
				popWidth = w;
			} else {
				posX -= delta;
			}
		}
		int[] coOrds = new int[2];
		if(KonyMain.getActContext().getCurrentForm() != null){
			ContentView mPane = KonyMain.getActContext().getCurrentForm();
			mPane.getLocationOnScreen(coOrds);
		}else return;
		// With pan mode and no parent, a popup that would start above the screen is limited to the
		// space between the form's top and the anchor's top.
		if (posY<0) {
			if(!parentSet && softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) popHeight = screen[1]-coOrds[1];
			posY = 0;
		} else if (posY > h) {
			posY = h - popHeight;
			if (posY < 0) {
				popHeight += posY;
				posY = 0;
			}
		}else fitsVertically = true;
		// When the popup runs past the bottom it either moves up or is cut to h - posY, depending
		// on room and mode. For example h=1920, posY=1500, popHeight=600 gives delta 180, and
		// outside pan mode posY becomes 1320.
		if ((posY + popHeight) > h) {
			int delta = posY + popHeight - h;
			if((posY - delta) < 0) {
				if(fitsVertically && !parentSet && softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN){
					setWindowLayoutMode(0, 0);
					popHeight = h-posY;
				}else{
					posY = 0;
					popHeight = h;
				}
			}else{
				if((posY - delta) > 0){
					if(fitsVertically && !parentSet && softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN){
						setWindowLayoutMode(0, 0);
						if(gravity==1 || gravity==3 || gravity==9 || gravity==11)
							posY -= delta;
						else popHeight = h-posY;
					}
					else posY -= delta;
				}else if(fitsVertically && !parentSet && softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN){
					setWindowLayoutMode(0, 0);
					if(gravity==1 || gravity==3 || gravity==9 || gravity==11)
						posY -= delta;
					else popHeight = h-posY;
				}else popHeight = h-posY;
			}
			// With a parent, the height is capped at the anchor's height and the popup is aligned
			// with the anchor's top.
			if(parentSet && popHeight>anchorHeight){
				popHeight=anchorHeight;
				posY = screen[1];
			}
		}
		// A top of 0 is moved down to the form's top, so the popup does not cover what lies above
		// the form.
		if(posY == 0){
			posY = coOrds[1];
		}
	}

	/**
	 * Does nothing until the body has children; otherwise it repeats show's layout pass and moves
	 * the open window without showing it again.
	 */
	public final void refresh() {
		int c = 0;
		if (this.bodyLayout != null)
			c = bodyLayout.getChildCount();
		if (c <= 0)
			return;
		applyPadding();
		applyBackground();
		measureAndPosition();
		update(this.posX, this.posY, this.popWidth, this.popHeight, true);
	}

	/**
	 * The border width is added to each side so content does not draw over the frame made by the
	 * inset layer in setBorder; for example left padding 8 with border 2 gives 10.
	 */
	private void applyPadding() {
		int inset = 0;
		if (this.border != null)
			inset = this.border.getBorderWidth();
		int b = this.padding.bottom + inset;
		int l = this.padding.left + inset;
		int r = this.padding.right + inset;
		int t = this.padding.top + inset;
		if (this.paddingOnScroll)
			this.scrollView.setPadding(l, t, r, b);
		else
			this.bodyLayout.setPadding(l, t, r, b);
	}

	/**
	 * A non-null text is set as the description, and on level 16 and above the root gets
	 * importance value 1. Null sets value 2 on level 16 and above, or clears the description on
	 * older levels.
	 */
	public final void setAccessibilityDescription(String v) {
		if (KonyMain.mSDKVersion > 3) {
			if (v != null) {
				this.rootLayout.setContentDescription(v);
				if (KonyMain.mSDKVersion >= 16) {
					this.rootLayout.setImportantForAccessibility(1);
				}
			} else if (KonyMain.mSDKVersion >= 16) {
				this.rootLayout.setImportantForAccessibility(2);
			} else
				this.rootLayout.setContentDescription("");
		}
	}

	@Override
	public final void update() {
		super.update();
		if(KonyMain.mSDKVersion >= Build.VERSION_CODES.M) updateWindow();
	}

	@Override
	public final void update(int x, int y, int width, int height, boolean force) {
		super.update(x, y, width, height, force);
		if(KonyMain.mSDKVersion >= Build.VERSION_CODES.M) updateWindow();
	}

	/**
	 * The flags are overwritten with the base value 2 plus the dim amount, so other bits already
	 * on the params are dropped. Bits are then added or cleared from focusable and the input
	 * method mode, and one more is added when notTouchable.
	 */
	private void applyFlags(WindowManager.LayoutParams window) {
		window.flags = 2;
		window.dimAmount = dimAmount;
		if(!focusable){
			window.flags |= 0x00000008;
			if(getInputMethodMode() == PopupWindow.INPUT_METHOD_NEEDED){
				window.flags |= 0x00020000;
			}
		}
		else{
			window.flags &= ~0x00000008;
			window.flags &= ~0x00020000;
		}
		if(notTouchable){
			window.flags |= 0x00000010;
		}
	}

	/**
	 * Does nothing until the content is attached. If the content view holds window params, they
	 * are updated in place. Otherwise rootLayout is taken out of its wrapper parent and added as
	 * its own window with the wrapper's params, and a touch listener on the wrapper handles
	 * presses outside the popup.
	 */
	private void updateWindow() {
		if (getContentView().getParent() == null) {
			return;
		}
		ViewGroup.LayoutParams contentViewRawParams = getContentView().getLayoutParams();
		if(fullScreen){
				int ds = KonyMain.getActContext().getScreenWidth();
				int dh = getScreenHeight();
				contentViewRawParams.width = ds;
				contentViewRawParams.height = dh;
		}
		WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		if (contentViewRawParams instanceof WindowManager.LayoutParams) {
			WindowManager.LayoutParams contentViewParams = ((WindowManager.LayoutParams) contentViewRawParams);
			applyFlags( contentViewParams );
			wManager.updateViewLayout(rootLayout, contentViewParams);
		} else {
			View parentView = (View) getContentView().getParent();
			WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) parentView.getLayoutParams();
			if(fullScreen){
					layoutParams.height = popHeight;
					layoutParams.width = popWidth;
			}
			applyFlags( layoutParams );
			((ViewGroup) parentView).removeView(getContentView());
			wManager.addView(rootLayout, layoutParams);
			parentView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public final boolean onTouch(View v, MotionEvent event) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					KonyMain.getHandler();
					// getWidth and getHeight here resolve to the popup window's size, not the
					// touched view's, because the anonymous listener has no such methods of its
					// own.
					if ((event.getAction() == 0) && ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
						if (!keepOpenOnTouch) {
							KonyMain.getActContext().beforePopupDismiss();
							dismiss();
						}
						return true;
					}
					if (event.getAction() == 4) {
						if (!keepOpenOnTouch) {
							KonyMain.getActContext().beforePopupDismiss();
							dismiss();
						}
						return true;
					}
					return false;
				}
			});
		}
	}
	
	@Override
	public final void setFocusable(boolean focusable) {
		if (KonyMain.mSDKVersion < Build.VERSION_CODES.M) super.setFocusable(focusable);
		else this.focusable = focusable;//this should happen at window flag modification time
	}
	@Override
	public final String getPopupType() {
		return "KonyPopUp";
	}
}

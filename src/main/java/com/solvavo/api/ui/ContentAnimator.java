package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

import app.animation.FlexNativeView;

/**
 * A ContentAnimator is associated with a Tab. It animates the Tab's content when it is shown.
 *
 */
public final class ContentAnimator {
	
	private LayoutAnimationController layoutAnim;
	private boolean initialized = false;
	private VisibilityListener visibilityListener;
	ViewGroup container;
	private Tab tab;
	
	public ContentAnimator(TabGroup parent, Tab tab){
		this.tab = tab;
	}
	
	/**
	 * Shows the associated Tab in an animated manner, or hides it
	 * @param visibility
	 */
	public final void setVisibility(boolean visibility){
		
		if(initialized == false){
			if(visibilityListener != null){
				visibilityListener.onTabShown(tab);
			}
			initialized = true;
		}
		
		if(visibility == true){
			// The layout animation is set anew on each show so the content animates in every time.
			container.setLayoutAnimation(layoutAnim);
			container.setVisibility(View.VISIBLE);
		}else{
			container.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Sets the listener which is notified the first time the visibility is set.
	 * @param listener
	 */
	public final void setVisibilityListener(VisibilityListener listener){
		this.visibilityListener = listener;
	}
	
	/**
	 * Attaches the ViewGroup which is wrapped by the Tab.
	 * @param container
	 */
	public final void attachContainer(ViewGroup container){
		this.container = container;
		AnimationSet anim = new AnimationSet(true);
    	AlphaAnimation fader = new AlphaAnimation(0.0f, 1.0f);
    	fader.setDuration(500);
    	anim.addAnimation(fader);
    	
    	// Slides in from one parent height above while fading in; the layout delay of 0.5 staggers
    	// children by half the duration.
    	TranslateAnimation transOpen = new TranslateAnimation(
    			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, 
    			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
    			TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
    			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
    	transOpen.setDuration(500);
    	
    	anim.addAnimation(transOpen);
    	
    	layoutAnim = new LayoutAnimationController(anim, 0.5f);
    	
    	AnimationSet closeAnim = new AnimationSet(true);
    	closeAnim.addAnimation(fader);
    	
    	TranslateAnimation transClose = new TranslateAnimation(
    			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, 
    			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
    			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
    			TranslateAnimation.RELATIVE_TO_PARENT, -1.0f);
    	transClose.setAnimationListener(new AnimationEndListener(this));
    	transClose.setDuration(500);
    	
    	closeAnim.addAnimation(transClose);
    	
    	LayoutAnimationController closeLayoutAnim = new LayoutAnimationController(closeAnim, 0.5f);
	}
    
	/**
	 * Returns the the associated container.
	 * @return the container held by this ContentAnimator
	 */
    public final View getContainer(){
    	return this.container;
    }

    /**
     * Cleanup code
     */
    public final void cleanup(){
    	if(container instanceof FlexNativeView){
    		((FlexNativeView)container).release();
    	}else if(container instanceof TabContainer){
    		((TabContainer)container).cleanup();
    	}
    	container = null;
    }

    /** Told once, when its tab's content is first shown or hidden. */
    public interface VisibilityListener {
        void onTabShown(Tab tab);
    }

    /** Hides the content when the closing animation has run. */
    private static final class AnimationEndListener implements Animation.AnimationListener {
        private final ContentAnimator owner;

        AnimationEndListener(ContentAnimator owner) {
            this.owner = owner;
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            if (owner.container != null) {
                owner.container.setVisibility(View.GONE);
            }
        }
    }
}

/*
 * Extends the Sceneform AR fragment so that, on every frame, detected augmented images get an
 * image or video overlay node, and the controller's pending cloud anchor host and resolve
 * operations are polled until they finish. setController must be called before the session is
 * configured, because getSessionConfiguration and onUpdate both read the controller. trackedNodes
 * maps each image to its overlay node, while targetsByName supplies the overlay description for
 * each image name. Both maps are locked on themselves where they are touched. Video nodes are
 * paused and resumed as tracking changes, and their players are released when the fragment is
 * destroyed.
 */
package app.animation;

import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import com.google.ar.core.Anchor;
import com.google.ar.core.AugmentedImage;
import com.google.ar.core.Config;
import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.HitTestResult;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.ux.ArFragment;
import com.solvavo.android.KonyApplication;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * AR Fragment to cater to image tracking and cloud anchor resolving
 */
public final class ArImageFragment extends ArFragment {

    /**
     * Insertion-ordered map from an augmented image to the overlay node built for it. An entry is
     * added the first time a registered image is fully tracked, and removed when ARCore reports
     * that image as STOPPED.
     */
    public LinkedHashMap<AugmentedImage, AnchorNode> trackedNodes = new LinkedHashMap<>();
    /**
     * Keyed by the name that AugmentedImage.getName reports for a detected image; while this map
     * is empty, onUpdate skips image tracking entirely.
     */
    public LinkedHashMap<String, ArAnchorInfo> targetsByName = new LinkedHashMap<>();
    private boolean sessionFlagged = false;

    /**
     * Supplies the cloud anchor flag, the models map polled in onUpdate, touch forwarding and
     * model attach and remove. It is null until setController runs.
     */
    private ArRenderView controller = null;

    public void setController(ArRenderView ctrlr) {
        controller = ctrlr;
    }

    @Override
    protected Config getSessionConfiguration(Session session) {
        Config config = super.getSessionConfiguration(session);
        // Cloud anchor mode is switched on only when the controller asks for it; otherwise the
        // base configuration is returned unchanged, and hosting or resolving anchors cannot
        // succeed.
        if (controller.cloudAnchorsEnabled) {
            config.setCloudAnchorMode(Config.CloudAnchorMode.ENABLED);
        }
        return config;
    }

    /**
     * Keeps the screen on while the window has focus; onDestroy clears the same flag.
     */
    protected void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Releases the media player of every video node before dropping all tracked nodes. Any
        // exception is written to the application logger instead of escaping onDestroy.
        try {
            for (Map.Entry<AugmentedImage, AnchorNode> nodeEntry : trackedNodes.entrySet()) {
                Node node = nodeEntry.getValue();
                if ((node instanceof VideoOverlayNode)) {
                    ((VideoOverlayNode) node).release();
                }
            }
            trackedNodes.clear();
        } catch (Exception ex) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyArFragment", Log.getStackTraceString(ex));
        }
    }

    private Scene.OnPeekTouchListener peekTouchListener = new Scene.OnPeekTouchListener() {
        @Override
        public void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
            // Touches that hit no scene node are handed to the controller, so a tap on bare camera
            // view still reaches it, while taps on overlays stay with Sceneform.
            if (hitTestResult.getNode() == null) controller.forwardTouchEvent(motionEvent);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        getArSceneView().getScene().addOnPeekTouchListener(peekTouchListener);
    }

    // pause the video when tracking is lost and resume it when tracking is regained
    // add new node when new image is detected
    @RequiresApi(api = 24)
    @Override
    public void onUpdate(FrameTime frameTime) {
        super.onUpdate(frameTime);
        // image tracking is skipped when no targets are registered; cloud anchors are still processed
        imageTracking:
        {
            synchronized (targetsByName) {
                // A labelled break leaves only the image block, so the cloud anchor pass below
                // still runs on every frame.
                if (targetsByName.size() == 0) break imageTracking;
            }
            Frame frame = getArSceneView().getArFrame();
            // Only trackables whose state changed in this frame are returned, so each case below
            // reacts to a fresh update rather than rescanning every known image.
            Collection<AugmentedImage> updatedAugmentedImages = frame.getUpdatedTrackables(AugmentedImage.class);
            for (AugmentedImage image : updatedAugmentedImages) {
                switch (image.getTrackingState()) {
                    case PAUSED:
                        break;
                    // Only the map entry is dropped here, so a later full tracking of the same
                    // image builds a new node.
                    case STOPPED:
                        synchronized (trackedNodes) {
                            trackedNodes.remove(image);
                        }
                        break;
                    case TRACKING:
                        AnchorNode node;
                        synchronized (trackedNodes) {
                            node = trackedNodes.get(image);
                        }
                        // LAST_KNOWN_POSE means ARCore no longer sees the image and only keeps its
                        // last pose, so video playback is paused; image overlays are left as they
                        // are.
                        if (image.getTrackingMethod() == AugmentedImage.TrackingMethod.LAST_KNOWN_POSE) {
                            if (node instanceof VideoOverlayNode) {
                                ((VideoOverlayNode) node).pause();
                            }
                            break;
                        } else if (image.getTrackingMethod() == AugmentedImage.TrackingMethod.FULL_TRACKING) {
                            // On first full tracking, a node is built only if a target with the
                            // image's name exists, and its anchor label picks the type: "image"
                            // builds an ImageOverlayNode and "video" builds a VideoOverlayNode.
                            // Any other label builds nothing and is looked up again on the next
                            // update. An image that already has a video node resumes playback
                            // instead.
                            if (node == null) {
                                ArAnchorInfo anchorInfo = null;
                                // create node when new image is detected.
                                synchronized (targetsByName) {
                                    anchorInfo = targetsByName.get(image.getName());
                                }
                                if (anchorInfo != null) {
                                    if (anchorInfo.getAnchorLabel().equals("image")) {
                                        node = new ImageOverlayNode(getActivity(), image, anchorInfo);
                                        synchronized (trackedNodes) {
                                            trackedNodes.put(image, node);
                                        }
                                        getArSceneView().getScene().addChild(node);
                                    } else if (anchorInfo.getAnchorLabel().equals("video")) {
                                        node = new VideoOverlayNode(getActivity(), image, anchorInfo);
                                        synchronized (trackedNodes) {
                                            trackedNodes.put(image, node);
                                        }
                                        getArSceneView().getScene().addChild(node);
                                    }
                                }
                            } else if (node instanceof VideoOverlayNode) {
                                ((VideoOverlayNode) node).resume();
                            }
                        }
                }
            }
        }

        Set<String> rawKeys;
        // The lock is held only while fetching the live key-set view; each record is then read
        // under a separate lock.
        synchronized (controller.models) {
            rawKeys = controller.models.keySet();
        }
        for (String ridString : rawKeys) {
            ArRenderView.CloudAnchorRecord record;
            synchronized (controller.models) {
                record = controller.models.get(ridString);
            }
            // Only records whose mode is 1 or 2 are polled; all others are skipped.
            if (!(record.mode == 1 || record.mode == 2)) continue;
            ArRenderView.CloudAnchorMode mode = record.state;
            Anchor anchor = record.getAnchor();
            if (anchor == null) continue;
            // Only HOSTING and RESOLVING records are polled, and the anchor's cloud state decides
            // the transition. HOSTING with SUCCESS becomes HOSTED, reports success with the cloud
            // anchor id, and attaches the model only if addModelAfterHosting is set. HOSTING with
            // an error state becomes NONE, reports the state's name and removes the model.
            // Resolving follows the same pattern, but always attaches on success and sends no
            // cloud id. Any other state leaves the mode as it is, so the record is polled again on
            // the next frame.
            if (mode == ArRenderView.CloudAnchorMode.HOSTING || mode == ArRenderView.CloudAnchorMode.RESOLVING) {
                Anchor.CloudAnchorState cloudAnchorState = anchor.getCloudAnchorState();
                if (mode == ArRenderView.CloudAnchorMode.HOSTING) {
                    if (cloudAnchorState.isError()) {
                        mode = ArRenderView.CloudAnchorMode.NONE;
                        ArRenderView.sendCloudStatus(record.onHostedCallback, ArRenderView.STATUS_ERROR, "Error in hosting cloud anchor\n" + cloudAnchorState.name(), null, record.config.id);
                        synchronized (controller.models) {
                            controller.removeModel(record.config.id);
                        }
                    } else if (cloudAnchorState == Anchor.CloudAnchorState.SUCCESS) {
                        mode = ArRenderView.CloudAnchorMode.HOSTED;
                        ArRenderView.sendCloudStatus(record.onHostedCallback, ArRenderView.STATUS_SUCCESS, "Hosted successfully", anchor.getCloudAnchorId(), record.config.id);
                        if (record.addModelAfterHosting) {
                            controller.attachModel(record, anchor);
                        }
                    }
                } else {
                    if (mode == ArRenderView.CloudAnchorMode.RESOLVING) {
                        if (cloudAnchorState.isError()) {
                            mode = ArRenderView.CloudAnchorMode.NONE;
                            ArRenderView.sendStatusWithId(record.onResolvedCallback, ArRenderView.STATUS_ERROR, "Error in resolving cloud anchor\n" + cloudAnchorState.name(), record.config.id);
                            synchronized (controller.models) {
                                controller.removeModel(record.config.id);
                            }
                        } else if (cloudAnchorState == Anchor.CloudAnchorState.SUCCESS) {
                            mode = ArRenderView.CloudAnchorMode.RESOLVED;
                            ArRenderView.sendStatusWithId(record.onResolvedCallback, ArRenderView.STATUS_SUCCESS, "Resolved successfully", record.config.id);
                            controller.attachModel(record, anchor);
                        }
                    }
                }
                // Writing the state back stops a finished record from being reported again,
                // because later frames skip every state except HOSTING and RESOLVING.
                record.state = mode;
            }
        }
    }
}

/*
 * Plays a looping video on a quad placed over a detected augmented image. The constructor creates
 * a MediaPlayer that draws into an external texture. It then asynchronously builds the
 * chroma_key_video model and binds that texture to the model's videoTexture material parameter.
 * The model is attached only once the player delivers its first frame. ArImageFragment calls pause
 * and resume as tracking changes and calls release on destroy; after release, pause and resume do
 * nothing.
 */
package app.animation;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import com.google.ar.core.AugmentedImage;
import com.google.ar.core.Pose;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ExternalTexture;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.solvavo.android.BundleManager;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * Node that plays a video over a detected augmented image.
 */
final class VideoOverlayNode extends AnchorNode {

    /**
     * Set to null by release, which is also what makes release do nothing on a second call.
     */
    private MediaPlayer player;
    private static ModelRenderable videoRenderable;
    /**
     * Serves as the player's output surface and as the texture that the model's material samples.
     */
    private ExternalTexture videoTexture = new ExternalTexture();
    /**
     * Set only by release; pause and resume check it so they never touch a released player.
     */
    private boolean released;

    @RequiresApi(api = 24)
    VideoOverlayNode(final FragmentActivity activity, final AugmentedImage image, final ArAnchorInfo videoOverlay) {
        // Upon construction, start loading the modelRenderable and make it render when ready.

        Context mContext = activity;

        // When the app type is not 3, the video is a raw resource named by getCloudAnchorId.
        // Otherwise it is the file of that name under the bundle path.
        if (KonyMain.getAppType() != 3) {
            final int r_id = mContext.getResources().getIdentifier(videoOverlay.getCloudAnchorId(), "raw", mContext.getPackageName());
            player = MediaPlayer.create(activity, r_id);
        } else {
            String bundlefilepath = BundleManager.getInstance().getBundlePath();
            String filepath = bundlefilepath + "/" + videoOverlay.getCloudAnchorId();
            player = MediaPlayer.create(activity, Uri.fromFile(new File(filepath)));
        }

        // Decoded frames go into the external texture, and looping keeps the overlay playing for
        // as long as the image is tracked.
        player.setSurface(videoTexture.getSurface());
        player.setLooping(true);

        int videoAugmentedRes = KonyMain.getAppContext().getResources().getIdentifier("chroma_key_video", "raw", KonyMain.getAppContext().getPackageName());
        ModelRenderable.Builder builder;
        // The model comes from the raw resource chroma_key_video, or, when the app type is 3, from
        // chroma_key_video.sfb under the bundle path. That file is read through a stream factory
        // that the builder calls.
        if (KonyMain.getAppType() != 3) {
            builder = ModelRenderable.builder().setSource(activity, videoAugmentedRes);
        } else {
            String bundlefilepath = BundleManager.getInstance().getBundlePath();
            final String filepath = bundlefilepath + "/" + "chroma_key_video" + ".sfb";
            Callable<InputStream> inputStreamCreator = () -> new FileInputStream(new File(filepath));
            builder = ModelRenderable.builder().setSource(activity, inputStreamCreator);
        }

        builder.build()
                .thenAccept(
                        modelRenderable -> {

                            // Static, so it is shared by all instances and holds the model built
                            // last.
                            videoRenderable = modelRenderable;
                            modelRenderable.getMaterial().setExternalTexture("videoTexture", videoTexture);

                            double videoScale = videoOverlay.getScale();

                            // width is the image's Z extent, while height holds the overlay scale
                            // rather than a height in metres.
                            float width = image.getExtentZ();
                            float height = (float) videoScale;
                            setAnchor(image.createAnchor(image.getCenterPose()));

                            Node videoNode = new Node();

                            Pose pose = Pose.makeTranslation(0.0f, 0.0f, 0.0f);

                            // Set the local rotation of the node which has to be used as parent
                            // for all the other entities
                            videoNode.setLocalRotation(Quaternion.axisAngle(new Vector3(1f, 0f, 0f), 270f));
                            // Shifts the node along the anchor's Z axis by half of the Z extent
                            // times the scale. For example, an extent of 0.2 m and a scale of 1
                            // give 0.1 m.
                            videoNode.setLocalPosition(new Vector3(pose.tx(), pose.ty(), pose.tz() + 0.5f * image.getExtentZ() * height));
                            videoNode.setParent(VideoOverlayNode.this);

                            float videoWidth = player.getVideoWidth();
                            float videoHeight = player.getVideoHeight();
                            // The quad is width × aspect × scale across and width × scale high.
                            // For example, an extent of 0.2 m, a 1920×1080 video and a scale of 1
                            // give about 0.356 by 0.2.
                            videoNode.setLocalScale(new Vector3(width * (videoWidth / videoHeight) * height, width * height, 1.0f));

                            if (!player.isPlaying()) {
                                player.start();
                                // The renderable is attached on the first decoded frame, and the
                                // listener then removes itself, so this runs once; any failure is
                                // logged.
                                videoTexture
                                        .getSurfaceTexture()
                                        .setOnFrameAvailableListener(surfaceTexture -> {
                                            try {
                                                videoNode.setRenderable(modelRenderable);
                                                videoTexture.getSurfaceTexture().setOnFrameAvailableListener(null);
                                            } catch (Exception e) {
                                                KonyApplication.getKonyLoggerInstance().log(0, "KonyARAugmentedVideoOverlayNode", Log.getStackTraceString(e));
                                            }
                                        });
                            } else {
                                // A player that is already playing has frames available, so the
                                // model is attached at once.
                                videoNode.setRenderable(videoRenderable);
                            }
                        })
                .exceptionally(
                        throwable -> {
                            // A failed model build is shown as a long, centred toast. Returning
                            // null completes the future chain normally.
                            Toast toast =
                                    Toast.makeText(activity, throwable.getLocalizedMessage() +
                                            "\nUnable to load video renderable in AugmentedVideoOverlay ", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return null;
                        });

    }

    /** Pause the video */
    final void pause() {
        // Pauses only a live player that is playing, so repeated LAST_KNOWN_POSE updates do
        // nothing after the first.
        if (!released && player != null && player.isPlaying()) player.pause();
    }

    /** Resume the previously paused video */
    final void resume() {
        // Starts only a live player that is not playing, so resuming on every fully tracked frame
        // has no further effect.
        if (!released && player != null && !player.isPlaying()) player.start();
    }

    /** Release the media player */
    final void release() {
        // A player that is still held is stopped and released, whether playing or paused, and the
        // released flag is set.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            released = true;
        }
    }
}

/*
 * Shows a still picture lying flat on a detected augmented image, sized from the image's physical
 * extent. The constructor starts an asynchronous build of a view renderable wrapped around an
 * ImageView. Anchoring, sizing and attaching the renderable all happen in the completion callback,
 * so the node shows nothing until that build finishes.
 */
package app.animation;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import com.google.ar.core.AugmentedImage;
import com.google.ar.core.Pose;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ViewRenderable;
import com.solvavo.android.BundleManager;
import com.solvavo.android.KonyMain;

final class ImageOverlayNode extends AnchorNode {

    /**
     * Static, so every instance shares it, and it holds whichever overlay's renderable finished
     * building last.
     */
    private static ViewRenderable overlayRenderable;
    private ImageView imageView;

    @RequiresApi(api = 24)
    ImageOverlayNode(final FragmentActivity activity, final AugmentedImage image, final ArAnchorInfo imageOverlay) {

        final ImageOverlayNode imageNode = this;

        ImageView view = new ImageView(activity);

        ViewRenderable.builder()
                .setView(activity, view)
                .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)
                .build()
                .thenAccept(renderable -> {

                    imageView = (ImageView) renderable.getView();

                    int r_id;
                    Context mContext = activity;
                    // When the app type is not 3, the picture is a raw resource named by
                    // getCloudAnchorId. Otherwise it is the file of that name under the bundle
                    // path, decoded into a bitmap.
                    if (KonyMain.getAppType() != 3) {
                        r_id = mContext.getResources().getIdentifier(imageOverlay.getCloudAnchorId(), "raw", mContext.getPackageName());
                        imageView.setImageResource(r_id);
                    } else {
                        String bundlefilepath = BundleManager.getInstance().getBundlePath();
                        String filepath = bundlefilepath + "/" + imageOverlay.getCloudAnchorId();
                        imageView.setImageBitmap(BitmapFactory.decodeFile(filepath));
                    }

                    overlayRenderable = renderable;

                    double imageScale = imageOverlay.getScale();

                    // add anchor to node
                    setAnchor(image.createAnchor(image.getCenterPose()));

                    // create node which holds required translation & rotation
                    Node node = new Node();

                    // A zero translation, so the child node sits exactly on the image centre used
                    // for the anchor.
                    Pose pose = Pose.makeTranslation(0.0f, 0.0f, 0.0f);

                    node.setParent(imageNode);
                    float relativeScale = (float) imageScale;
                    // Rotating 270 degrees about X lays the view flat on the image plane instead
                    // of leaving it upright.
                    Quaternion localRotation = Quaternion.axisAngle(new Vector3(1f, 0f, 0f), 270f);
                    float scaleFactor = activity.getResources().getDisplayMetrics().density;
                    // The pixel size is 250 × extent in metres × scale × display density, plus
                    // 0.5, rounded up. For example, an extent of 0.2 m, a scale of 1 and a density
                    // of 2 give 100, then 100.5, then 101 pixels.
                    int height = (int) Math.ceil(250.0f * image.getExtentZ() * relativeScale * scaleFactor + 0.5f);
                    int width = (int) Math.ceil(250.0f * image.getExtentX() * relativeScale * scaleFactor + 0.5f);

                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.height = height;
                    params.width = width;

                    node.setLocalPosition(new Vector3(pose.tx(), pose.ty(), pose.tz()));
                    node.setLocalRotation(localRotation);

                    imageView.setLayoutParams(params);

                    // attach the image view renderable to the node
                    node.setRenderable(overlayRenderable);

                });
    }
}

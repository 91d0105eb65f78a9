/*
 * A layout that shows a centered text label until hideAr attaches an ArRenderFragment into this
 * view's id, and then loads Sceneform models and anchors them at hit-tested screen points.
 * addModel reads a LuaTable request and builds a ModelRenderable from a raw resource, a bundle
 * file or a file path on the main thread. When loading finishes, placeModel hit-tests the current
 * ARCore frame, creates an anchor and a TransformableNode, and records the entry in models under
 * its id. Each outcome is reported through sendCallback to the request's script callback. Touches
 * that miss every node come back from the fragment into dispatchTouch.
 */
package app.ar;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.ar.core.Anchor;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.Point;
import com.google.ar.core.Session;
import com.google.ar.core.Trackable;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.rendering.Renderable;
import com.google.ar.sceneform.ux.TransformableNode;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.bq;
import com.solvavo.api.ui.cc;
import com.solvavo.api.ui.q;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

public final class ArRenderer extends RelativeLayout implements q, TimeRange {
  private String tag = null;
  private int viewId = 0;
  private ArRenderFragment arFragment;
  private Context context;
  
  /**
   * The "status" values that sendCallback puts in each callback table: 0 for any failure, 1 for a
   * placed model.
   */
  private Integer statusError = 0;
  private Integer statusSuccess = 1;
  /**
   * Nested sparse arrays of gesture bindings, read only by dispatchTouch; it stays null until
   * setChildViews is called.
   */
  private SparseArray<SparseArray<bq>> childViews;
  private static final Double RAW_LOCATION_TYPE = 0.0;//loading model from resource
  private static final Double FILE_LOCATION_TYPE = 1.0;//loading model from file
  /**
   * Keyed by request id; an entry is put here only after placeModel has anchored it, so the
   * duplicate-id check in addModel sees placed models only.
   */
  private HashMap<String, ModelEntry> models = new HashMap();

  /**
   * Copied into each ModelRequest by addModel when it lies in 0..3, otherwise 4 is used;
   * findNearestHit explains the codes.
   */
  int hitType = 4;

  /**
   * The label fills the layout and stays visible until hideAr hides it; showAr makes it visible
   * again.
   */
  public ArRenderer(Context context) {
    super(context);
    this.context = context;
    label = new cc(context);
    label.setText("ARRenderer");
    label.setGravity(Gravity.CENTER);
    label.gw();
    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    label.setLayoutParams(lp);
    this.addView(label);
  }

  /**
   * Looks the fragment up by tag instead of trusting the field, and commits with
   * commitAllowingStateLoss so the removal does not throw after the activity's state is saved. On
   * unsupported devices it only logs and leaves arFragment as it is.
   */
  private void removeArFragment() {
      if (KonyMain.getActContext() != null) {
          if(!ArWidget.isArSupported()) {
              KonyApplication.getKonyLoggerInstance().log(0, "KonyAr", "This device does not support ARRenderer");
              return;
          }
          FragmentManager fm = KonyMain.getActContext().getSupportFragmentManager();
          FragmentTransaction ft = fm.beginTransaction();

          this.arFragment = (ArRenderFragment) fm.findFragmentByTag(this.tag);
          if (this.arFragment != null) {
              ft.remove(this.arFragment).commitAllowingStateLoss();
              this.arFragment = null;
          }
      }
  }

  /**
   * The tag doubles as the fragment tag, and viewId is the container id that hideAr passes to
   * ft.add, so this must run before hideAr or removeArFragment.
   */
  public final void setTagAndId(String tag) {
    this.tag = tag;
    if(KonyMain.widgetIdsEnabled) {
        viewId = KonyMain.getViewId(this.tag);
    } else {
        // Without the KonyMain.widgetIdsEnabled flag, the view id is derived from the tag's hash, so equal
        // tags produce equal ids.
        viewId = Math.abs(tag.hashCode());
    }
    this.setId(viewId);
  }

  @Override
  public final long hc() {
    return com.solvavo.api.util.w.cn("ARRendererWidth");
  }

  @Override
  public final long hd() {
    return com.solvavo.api.util.w.cn("ARRendererHeight");
  }

  @Override
  public final String gk() {
    return "KonyAR";
  }

  public final cc label;

  /**
   * Parsed arguments of one addModel call: x and y are pixel positions within this view, each
   * scale defaults to 1.0, and callback stays null unless modelConfig supplies one.
   */
  public final class ModelRequest {
    String id;
    float x, y;
    Double scaleX=1.0, scaleY = 1.0, scaleZ=1.0;
    Function callback;
    int hitType = 4;
  }

  /**
   * Filled in stages: renderable when loading completes, then anchor and anchorNode in placeModel;
   * removeModels later detaches the anchor and unparents the node.
   */
  public final class ModelEntry {
    private ArRenderer owner;
    private Renderable renderable;
    private Anchor anchor;
    public AnchorNode anchorNode;

    public ModelEntry() {
      owner = ArRenderer.this;
    }

    public void setAnchor(Anchor anchor) {
      this.anchor = anchor;
    }
  }
/**
 * Method to add a model to renderer
 */
  @RequiresApi(api = Build.VERSION_CODES.N)
  public void addModel(LuaTable data) {
    // Without an activity context the request is dropped silently, since no callback has been read
    // yet.
    if(KonyMain.getActContext() != null) {
      ModelEntry entry = new ModelEntry();
      ModelRequest request = new ModelRequest();
      Object obj;
      // The callback is read from modelConfig further down, so failures of the id, name and
      // duplicate checks call sendCallback with a null callback, which sends nothing.
      if((obj = data.getTable("id")) == LuaNil.nil || !(obj instanceof String)) {
        sendCallback(request.callback, statusError, "Missing argument/Invalid argument id");
        return;
      } else
        request.id = (String) obj;
      if((obj = data.getTable("name")) == LuaNil.nil || !(obj instanceof String)) {
        sendCallback(request.callback, statusError, "Missing argument/Invalid argument name");
        return;
      }
      String modLoc = (String) obj;
      if(models.containsKey(request.id)) {
        sendCallback(request.callback, statusError, "Ambiguous ID,"+"model with id "+
            request.id+" is already exist");
        return;
      }
      // Script numbers arrive as Double, so the location type is compared with equals against 0.0
      // and 1.0; it stays raw when modelConfig or modelLocationType is absent.
      Double modelType = RAW_LOCATION_TYPE;
      if((obj = data.getTable("modelConfig")) != LuaNil.nil && obj instanceof LuaTable) {
        LuaTable table = (LuaTable) obj;
        LuaTable posTable = null, scaleTable=null;
        if((obj = table.getTable("callback")) != LuaNil.nil && obj instanceof Function)
          request.callback = (Function) obj;
        if((obj = table.getTable("modelLocationType")) != LuaNil.nil && obj instanceof Double)
          modelType = (Double)obj;
        // The field hitType is copied here; no hit type is read from the request table.
        request.hitType = (hitType <= 3 && hitType >=0)?hitType:4;
        if((obj = table.getTable("position")) instanceof LuaTable )
          posTable =  (LuaTable) obj;
        if (posTable != null && (obj = posTable.getTable("x")) != LuaNil.nil &&
            obj != null) {
          try {
            // A value that convertValue accepts as a bare number gets "%" appended, so "30"
            // becomes "30%" and is resolved against getMeasuredWidth(); an empty string falls back
            // to "50%", and a missing x also uses "50%".
            obj = CommonUtil.convertValue((String)obj, 1) == null ? obj : (obj + "%");
            if (CommonUtil.hasUnitSuffix((String)obj, CommonUtil.supportedUnits))
              request.x = CommonUtil.parseDimension((String) obj, getMeasuredWidth());
            else if(!((String)obj).isEmpty()){
              sendCallback(request.callback, statusError, "Invalid parameter value x in position");
              return;
            }else{
              request.x = CommonUtil.parseDimension("50%", getMeasuredWidth());
            }
          } catch (Exception e) {
            sendCallback(request.callback, statusError, "Invalid parameter value x in position");
            return;
          }
        }
        else
          request.x = CommonUtil.parseDimension("50%", getMeasuredWidth());

        // Same rules as x, resolved against getMeasuredHeight().
        if (posTable != null && (obj = posTable.getTable("y")) != LuaNil.nil &&
            obj != null) {
          try {
            obj = CommonUtil.convertValue((String)obj, 1) == null ? obj : (obj + "%");
            if (CommonUtil.hasUnitSuffix((String)obj, CommonUtil.supportedUnits))
              request.y = CommonUtil.parseDimension((String) obj, getMeasuredHeight());
            else if(!((String)obj).isEmpty()){
              sendCallback(request.callback, statusError, "Invalid parameter value y in position");
              return;
            }else{
              request.y = CommonUtil.parseDimension("50%", getMeasuredHeight());
            }
          } catch (Exception e) {
            sendCallback(request.callback, statusError, "Invalid parameter value y in position");
            return;
          }
        }
        else
          request.y = CommonUtil.parseDimension("50%", getMeasuredHeight());
        if((obj = table.getTable("scale")) instanceof LuaTable )
          scaleTable =  (LuaTable) obj;
        if (scaleTable != null && (obj = scaleTable.getTable("sx")) != LuaNil.nil &&
            obj != null) {
          // Each scale component must pass convertValue; a null result stops the request with an
          // error that names the component.
          if((obj = (Double)CommonUtil.convertValue(obj, 1)) == null) {
            sendCallback(request.callback, statusError, "Invalid parameter value sx in scale");
            return;
          } else
            request.scaleX = (Double)obj;
        }
        if (scaleTable != null && (obj = scaleTable.getTable("sy")) != LuaNil.nil &&
            obj != null) {
          if((obj = (Double)CommonUtil.convertValue(obj, 1)) == null) {
            sendCallback(request.callback, statusError, "Invalid parameter value sy in scale");
            return;
          } else
            request.scaleY = (Double)obj;
        }
        if (scaleTable != null && (obj = scaleTable.getTable("sz")) != LuaNil.nil &&
            obj != null) {
          if((obj = (Double)CommonUtil.convertValue(obj, 1)) == null) {
            sendCallback(request.callback,statusError, "Invalid parameter value sz in scale");
            return;
          } else
            request.scaleZ = (Double)obj;
        }
      }
      // For raw models, app type 3 treats the name as a .sfb file under the bundle path; otherwise
      // it is looked up as a raw resource in the app package.
      if(modelType.equals(RAW_LOCATION_TYPE)) {
        if(KonyMain.getAppType() == 3) {
          String path = com.solvavo.android.BundleManager.getInstance().getBundlePath();
          loadModelFile(request, entry, path+"/"+modLoc+".sfb");
          return;
        }
        // getIdentifier returns 0 when no such raw resource exists, which leads to the not-found
        // error below.
        int resId = getResources().getIdentifier(modLoc, "raw",
            KonyMain.getAppContext().getPackageName());
        if (resId > 0) {
          final int resId1 = resId;
          // The build is started on the main thread; thenAccept stores the renderable and places
          // it, while exceptionally turns any load failure into one error callback and returns
          // null to end the chain.
          KonyMain.runOnMainThread(new Runnable() {
            public void run() {
            ModelRenderable.builder()
                .setSource(KonyMain.getActContext(), resId1)
                .build()
                .thenAccept(renderable -> {
                  entry.renderable = (ModelRenderable) renderable;
                  placeModel(entry, request);
                })
                .exceptionally(
                    throwable -> {
                      sendCallback(request.callback,
                          statusError, "Loading of Model Failed");
                      return null;
                    });
            }
          });
        }
        else {
          sendCallback(request.callback, statusError, "resource with name "+modLoc+" not found");
          return;
        }
      }
      else if(modelType.equals(FILE_LOCATION_TYPE)) {
        loadModelFile(request, entry, modLoc);
      } else {
        sendCallback(request.callback, statusError, "modelLocationType "+
            modelType+" is not supported");
        return;
      }
    }

  }

/**
 * The file's existence is checked up front so a missing file gives a specific message. The stream
 * itself is opened later by the Callable that Sceneform calls, and an error raised there reaches
 * exceptionally as "Loading of Model Failed".
 */
private void loadModelFile(ModelRequest request, ModelEntry entry, String path) {
  File file = new File(path);
  if (!file.exists()) {
    sendCallback(request.callback, statusError, "file not found in following location "+ path);
    return;
  }
  KonyMain.runOnMainThread(new Runnable() {
    public void run() {
      ModelRenderable.builder()
          .setSource(KonyMain.getActContext(), new Callable<InputStream>() {
            public InputStream call() throws Exception {
              return new FileInputStream(new File(path));
            }
          })
          .build()
          .thenAccept(renderable -> {
            entry.renderable = (ModelRenderable) renderable;
            placeModel(entry, request);
          })
          .exceptionally(
              throwable -> {
                sendCallback(request.callback,
                    statusError, "Loading of Model Failed");
                return null;
              });
    }
  });
}

  /**
   * Finds the nearest hit at the given screen point whose trackable fits the hit type:
   * 4 any, 0 any plane, 1 horizontal plane, 2 vertical plane, 3 point.
   */
  private HitResult findNearestHit(float x, float y, int hitType) {
    // Returns null when no scene view exists, and placeModel treats that the same as finding no
    // trackable.
    if (arFragment.getArSceneView() == null) {
      return null;
    }
    List<HitResult> hits = arFragment.getArSceneView().getArFrame().hitTest(x, y);
    // -1000 marks "no match yet"; the first matching hit is taken, and later ones replace it only
    // when closer. For example, matching hits at distances 2.0 then 0.8 leave the 0.8 hit.
    float nearestDistance = -1000.0F;
    HitResult nearest = null;
    for (int i = 0, hitCount = hits.size(); i < hitCount; i++) {
      HitResult hit = hits.get(i);
      Trackable trackable = hit.getTrackable();
      // Type 1 accepts both upward- and downward-facing horizontal planes; type 2 accepts only
      // vertical planes.
      if ((hitType == 4
          || hitType == 0 && trackable instanceof Plane
          || hitType == 3 && trackable instanceof Point
          || hitType == 2 && trackable instanceof Plane
              && ((Plane) trackable).getType() == Plane.Type.VERTICAL
          || hitType == 1 && trackable instanceof Plane
              && ((Plane) trackable).getType() == Plane.Type.HORIZONTAL_DOWNWARD_FACING
          || hitType == 1 && trackable instanceof Plane
              && ((Plane) trackable).getType() == Plane.Type.HORIZONTAL_UPWARD_FACING)
          && (hit.getDistance() < nearestDistance || nearestDistance == -1000.0F)) {
        nearestDistance = hit.getDistance();
        nearest = hit;
      }
    }
    return nearest;
  }

  /**
   * Runs when a renderable has finished loading and needs the fragment, its scene view and an
   * ARCore session; without them the model is not placed and the caller is told to add the
   * renderer.
   */
  private void placeModel(ModelEntry entry, ModelRequest request) {
    if(arFragment!=null && (arFragment.getArSceneView()) != null && arFragment.getArSceneView().getSession() != null) {
      HitResult hitResult = findNearestHit(request.x, request.y, request.hitType);
      if (hitResult == null) {
        sendCallback(request.callback, statusError, "Couldn't find Trackable for given " +
            "x:" + request.x + ",y:" + request.y);
        return;
      } else {
        Session session = arFragment.getArSceneView().getSession();
        // The anchor is made from the nearest hit's pose, so the model stays fixed to that tracked
        // point as the camera moves.
        Anchor anchor = session.createAnchor(hitResult.getHitPose());
        entry.setAnchor(anchor);
        AnchorNode anchorNode = new AnchorNode(anchor);
        entry.anchorNode = anchorNode;
        // Scale is set on the anchor node, so the TransformableNode child inherits it; that node
        // uses the fragment's transformation system for user gestures.
        anchorNode.setLocalScale(new Vector3((float)request.scaleX.doubleValue(), (float)request.scaleY.doubleValue(),(float) request.scaleZ.doubleValue()));
        anchorNode.setParent(arFragment.getArSceneView().getScene());
        TransformableNode model = new TransformableNode(arFragment.getTransformationSystem());
        model.setRenderable(entry.renderable);
        model.setParent(anchorNode);
        // The entry is recorded only here, after every step has succeeded, so a failed placement
        // leaves no id behind and the same id can be retried.
        models.put(request.id, entry);
        sendCallback(request.callback, statusSuccess, "Model Added Successfully");
      }
    } else{
      sendCallback(request.callback, statusError, "Please make sure ARRenderer is added");
    }
  }

  /**
   * Does nothing when the callback is null or no longer alive. Otherwise it posts message 7, with
   * the callback as obj and a LuaTable of status and message under "key0", to the callback's own
   * handler, so the callback runs on that handler's thread and not inside this call.
   */
  private static void sendCallback(Function callback, Integer status, String message) {
    if (callback != null && callback.isAlive()) {
      Message Msg = Message.obtain();
      Msg.what = 7;
      Msg.obj = callback;
      Bundle dataBun = new Bundle();
      LuaTable params = new LuaTable();
      params.setTable("status", status);
      params.setTable("message", message);
      dataBun.putSerializable("key0", params);
      Msg.setData(dataBun);
      callback.getHandler().sendMessage(Msg);
    }
  }
  /**
   * method to remove model
   * @param modelArr array of  models to remove
   */
  public void removeModels(Vector modelArr) {
    // Elements that are not Strings are ignored. For each known id, the anchor is detached and the
    // node unparented to take the model out of the scene, then the id is freed for reuse;
    // placeModel always sets the anchor before adding an entry to the map.
    if(modelArr!=null && modelArr.size()>0) {
      String id;
      for (int i = 0, arrlength = modelArr.size(); i < arrlength; i++) {
        Object obj;
        if((obj = modelArr.get(i)) instanceof String) {
          ModelEntry entry;
          // Ids that are not in the map are skipped, and the loop goes on with the later ids.
          if((entry = models.get(id = (String)obj)) != null) {
            entry.anchor.detach();
            entry.anchorNode.setParent(null);
            entry.anchorNode =null;
            models.remove(id);
          } else
            continue;
        }
      }
    }
  }
  /**
   * shows the arfragment in the view to render the AR session
   */
  public void hideAr() {
    // The label is hidden even on devices without AR support, before the support check returns. A
    // fragment is created only when none with this tag exists, so repeated calls add it once;
    // setRenderer links it back here for touch forwarding.
    final ArRenderer renderer = this;
    KonyMain.runOnMainThread(new Runnable() {
      public void run() {
        label.setVisible(View.GONE);
        if(!ArWidget.isArSupported()) {
          KonyApplication.getKonyLoggerInstance().log(0, "KonyAr", "This device does not support ARRenderer");
          return;
        }
        if (KonyMain.getActContext() != null) {
          FragmentManager fm = KonyMain.getActContext().getSupportFragmentManager();
          FragmentTransaction ft = fm.beginTransaction();

          renderer.arFragment = (ArRenderFragment) fm.findFragmentByTag(renderer.tag);
          if (renderer.arFragment == null) {
            renderer.arFragment = new ArRenderFragment();
            renderer.arFragment.setRenderer(renderer);
            ft.add(renderer.viewId, renderer.arFragment, renderer.tag);
            ft.commitAllowingStateLoss();
          }
        }
      }
    });
  }
  /**
   * remove the added models from renderer and hides the rendered AR session from view
   */
  public void showAr() {
    // The id map is emptied at once on the calling thread, while showing the label and removing
    // the fragment are posted to the main thread.
    models.clear();
    KonyMain.runOnMainThread(new Runnable() {
      public void run() {
        label.setVisible(View.VISIBLE);
        removeArFragment();
      }
    });
  }

  /**
   * Each binding in each child's array receives the same event; until setChildViews is called
   * nothing happens.
   */
  public void dispatchTouch(MotionEvent motionEvent) {
    if (childViews != null) {
      int childViewsCount = childViews.size();
      int i, count;
      SparseArray<bq> gestureBindings;
      bq gestureBinding;
      for (i = 0; i < childViewsCount; i++) {
        gestureBindings = childViews.valueAt(i);
        for (count = 0; count < gestureBindings.size(); count++) {
          gestureBinding = gestureBindings.valueAt(count);
          gestureBinding.vI.onTouchEvent(motionEvent);
        }
      }
    }
  }

  public void setChildViews(SparseArray<SparseArray<bq>> childViews) {
    this.childViews = childViews;
  }

/**
 * Unlike showAr, this removes the fragment directly on the calling thread and then forgets all
 * model ids.
 */
public void cleanup() {
    removeArFragment();
    models.clear();
  }
}

/*
 * Hosts an augmented-reality renderer inside a layout: a placeholder label shows until
 * hideRenderer adds an ArImageFragment into this view's container id, after which script calls add
 * models, configure augmented-image targets and reset the session. addModel checks a script table
 * and records the model in the shared models map under its id. It then loads the renderable
 * asynchronously on the main thread, placeModel hit-tests the screen point or resolves a cloud
 * anchor, and attachModel hangs a transformable node under the anchor. Results go back to script
 * callbacks as messages through sendStatus and its variants. setFragmentTag must run before
 * hideRenderer, and every model or image operation needs the fragment and its AR session to exist.
 */
package app.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.ar.core.Anchor;
import com.google.ar.core.AugmentedImageDatabase;
import com.google.ar.core.Config;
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
import com.solvavo.api.ui.GestureWrapper;
import com.solvavo.api.ui.LabelWidget;
import com.solvavo.api.ui.TypeNamed;
import com.solvavo.api.util.CommonUtil;
import app.layout.MeasurableView;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

public final class ArRenderView extends RelativeLayout implements TypeNamed, MeasurableView
{
    /**
     * Set by hideRenderer and cleared by removeFragment; placeModel, attachModel,
     * configureImageDatabase and resetSession read the scene view and session through it, so they
     * fail or return early while it is null.
     */
    ArImageFragment arFragment;
    /**
     * Timestamp appended to fragmentTag the first time hideRenderer runs; removeFragment resets it
     * to null, so the next hideRenderer appends a new one.
     */
    private String sessionSuffix = null;
    private String fragmentTag = null;
    /**
     * View id of this layout, used as the container the fragment is added into; derived in
     * setFragmentTag.
     */
    private int containerId = 0;
    /**
     * Groups of gesture wrappers; forwardTouchEvent feeds each event to every wrapper's detector
     * across both levels.
     */
    private SparseArray<SparseArray<GestureWrapper>> touchListeners;
    private Context context;
    /**
     * Label shown in place of the renderer until hideRenderer sets it GONE.
     */
    final public LabelWidget placeholderView;
    /**
     * Values sent in the status field of model callbacks.
     */
    public static final Integer STATUS_ERROR = 0;
    public static final Integer STATUS_SUCCESS = 1;
    /**
     * Values of modelLocationType: 0.0 loads from raw resources or the bundle path, 1.0 treats the
     * name as a file path. They are compared with equals, so the converted value must be a Double.
     */
    private static final Double LOCATION_RAW = 0.0d;
    private static final Double LOCATION_FILE = 1.0d;
    /**
     * Status values used by configureImageDatabase; numerically equal to STATUS_ERROR and
     * STATUS_SUCCESS.
     */
    private static Integer STATUS_FAILURE = 0;
    private static Integer STATUS_OK = 1;
    /**
     * Checked by addModel: modes 1 and 2 are rejected with an error unless this is true.
     */
    public boolean cloudAnchorsEnabled;
    /**
     * Every model being loaded or placed, keyed by id in insertion order. Each access locks the
     * map itself, since load callbacks and script calls both touch it. An entry exists from
     * registration until loading or placement fails or the model is removed, which is how a
     * duplicate id is refused even while the first model is still loading.
     */
    public LinkedHashMap<String, CloudAnchorRecord> models = new LinkedHashMap<>();
    /**
     * Copied into each model's locationMode by addModel when it lies in 0..3; any other value
     * falls back to 4, which accepts any trackable.
     */
    int defaultLocationMode = 4;

    public ArRenderView(KonyMain context)
    {
        super(context);
        this.context = context;
        // The placeholder fills the view with centred text; -1 is RelativeLayout.TRUE for the
        // CENTER_IN_PARENT rule.
        placeholderView = new LabelWidget(context);
        placeholderView.setText("ARRenderer");
        placeholderView.setGravity(Gravity.CENTER);
        placeholderView.refreshStyle();
        RelativeLayout.LayoutParams placeholderViewLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        placeholderViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        placeholderView.setLayoutParams(placeholderViewLayoutParams);
        addView(placeholderView);
    }

    /**
     * Method called internally to remove ImageFragment from current activity
     */
    final void removeFragment()
    {
        // Does nothing without an activity; on devices without AR support it only logs, leaving
        // arFragment and sessionSuffix as they are.
        if (KonyMain.getActContext() != null) {
            if (!ArWidget.isArSupported()) {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyAr", "This device does not support ARRenderer");
                return;
            }
            FragmentManager fm = (KonyMain.getActContext()).getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // The fragment is looked up by the current tag, which already includes any suffix
            // hideRenderer appended.
            arFragment = (ArImageFragment) fm.findFragmentByTag(fragmentTag);
            if (arFragment != null) {
                // commitAllowingStateLoss lets the removal go ahead even after the activity state
                // has been saved, where a plain commit would throw.
                fragmentTransaction.remove(arFragment).commitAllowingStateLoss();
                arFragment = null;
            }

            // Clearing the suffix makes the next hideRenderer append a new timestamp and so add a
            // fresh fragment instead of finding the removed one.
            sessionSuffix = null;
        }
    }

    public final void setFragmentTag(String id)
    {
        this.fragmentTag = id;
        // The container id comes from the host's view-id registry when widget ids are enabled,
        // otherwise from the absolute hash of the id, so the same id always maps to the same
        // container.
        if(KonyMain.widgetIdsEnabled)
            containerId = KonyMain.getViewId(fragmentTag);
        else
            containerId = Math.abs(id.hashCode());
        // hideRenderer adds the fragment into the view with this id, so this must be called before
        // it.
        setId(containerId);
    }

    @Override
    public final long getDefaultWidth()
    {
        // Default sizes are looked up by key from the flex unit table.
        return FlexNativeView.FlexUnits.getDefaultSize("ARRendererWidth");
    }

    @Override
    public final long getDefaultHeight()
    {
        return FlexNativeView.FlexUnits.getDefaultSize("ARRendererHeight");
    }

    @Override
    public final String getTypeName()
    {
        return "KonyAR";
    }

    /**
     * Checks a script table describing one model and starts loading it. Mode 1 also hosts the
     * anchor in the cloud, mode 2 resolves an existing cloud anchor id instead of hit-testing, and
     * any other mode just places the model at a screen point. Each check that fails reports
     * STATUS_ERROR to modelConfig.callback and returns. Success is not reported here but by
     * attachModel after the asynchronous load and placement.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public final void addModel(LuaTable params, int mode)
    {
        // Without an activity nothing is reported, not even to the callback.
        if(KonyMain.getActContext() == null)
            return;

        ModelConfig modelConfig = new ModelConfig();
        LuaTable modelConfigTable = null;
        Double modelLocationType = LOCATION_RAW;
        // The callback is read first so every later check that fails can report to it.
        Object modelConfigObj = params.getTable("modelConfig");
        if (modelConfigObj instanceof LuaTable)
        {
            modelConfigTable = (LuaTable) modelConfigObj;
            Object callbackObj = modelConfigTable.getTable("callback");
            if (callbackObj instanceof Function)
                modelConfig.callback = (Function) callbackObj;
        }

        Object idObj = params.getTable("id");
        if (idObj instanceof String)
            modelConfig.id = (String) idObj;
        else
        {
            sendStatus(modelConfig.callback, STATUS_ERROR, "Missing argument/Invalid argument id");
            return;
        }

        Object nameObj = params.getTable("name");
        String modelName = null;
        if (!(nameObj instanceof String))
        {
            sendStatus(modelConfig.callback, STATUS_ERROR, "Missing argument/Invalid argument name");
            return;
        }
        else
            modelName = (String) nameObj;

        // Refuses an id already in the map, including one whose model is still loading.
        synchronized (models) {
            if (models.containsKey(modelConfig.id)) {
                sendStatus(modelConfig.callback, STATUS_ERROR, "Ambiguous ID,model with id "+modelConfig.id+" is already exists");
                return;
            }
        }

        // Without a modelConfig table x and y stay 0, so the hit test uses the top-left corner,
        // the scale stays 1 and the location type stays raw.
        if (modelConfigTable != null)
        {
            // A missing or non-numeric value falls back to LOCATION_RAW.
            modelLocationType = (Double) CommonUtil.convertWithFallback(modelConfigTable.getTable("modelLocationType"), 1, LOCATION_RAW);
            if((defaultLocationMode <= 3) && (defaultLocationMode >= 0))
                modelConfig.locationMode = defaultLocationMode;
            else
                modelConfig.locationMode = 4;

            // mode 2 resolves a cloud anchor, so no screen position is needed
            if(mode != 2) {
                LuaTable position = null;
                Object positionObj = modelConfigTable.getTable("position");
                if (positionObj instanceof LuaTable)
                    position = (LuaTable) positionObj;

                // A present x must be a string; a failed cast or any exception while parsing
                // reports an invalid x.
                if (position != null && ((positionObj = position.getTable("x")) != LuaNil.nil) && positionObj != null)
                {
                    try {
                        Object objValue;
                        // A value that converts as a number gets a percent sign, so 30 is read as
                        // 30% of the measured width.
                        if ((objValue = CommonUtil.convertValue((String) positionObj, 1)) != null)
                            positionObj = positionObj + "%";

                        // A supported unit suffix is parsed against the measured width; an empty
                        // string centres the point, and a string with neither a unit nor a numeric
                        // form is rejected.
                        if (CommonUtil.hasUnitSuffix((String) positionObj, CommonUtil.supportedUnits))
                            modelConfig.x = CommonUtil.parseDimension((String) positionObj, getMeasuredWidth());
                        else if(((String) positionObj).isEmpty())
                            modelConfig.x = CommonUtil.parseDimension("50%", getMeasuredWidth());
                        else {
                            sendStatus(modelConfig.callback, STATUS_ERROR, "Invalid parameter value x in position");
                            return;
                        }
                    } catch (Exception e) {
                        sendStatus(modelConfig.callback, STATUS_ERROR, "Invalid parameter value x in position");
                        return;
                    }
                } else
                    modelConfig.x = CommonUtil.parseDimension("50%", getMeasuredWidth());

                // y follows the same rules as x, measured against the view's height.
                if (position != null && ((positionObj = position.getTable("y")) != LuaNil.nil) && positionObj != null)
                {
                    try {
                        Object objValue;
                        if ((objValue = CommonUtil.convertValue((String) positionObj, 1)) != null)
                            positionObj = positionObj + "%";

                        if (CommonUtil.hasUnitSuffix((String) positionObj, CommonUtil.supportedUnits))
                            modelConfig.y = CommonUtil.parseDimension((String) positionObj, getMeasuredHeight());
                        else if(((String) positionObj).isEmpty())
                            modelConfig.y = CommonUtil.parseDimension("50%", getMeasuredHeight());
                        else {
                            sendStatus(modelConfig.callback, STATUS_ERROR, "Invalid parameter value y in position");
                            return;
                        }
                    } catch (Exception e) {
                        sendStatus(modelConfig.callback, STATUS_ERROR, "Invalid parameter value y in position");
                        return;
                    }
                }else {
                    modelConfig.y = CommonUtil.parseDimension("50%", getMeasuredHeight());
                }
            }

            LuaTable scale = null;
            Object scaleObj = modelConfigTable.getTable("scale");
            if (scaleObj instanceof LuaTable)
                scale = (LuaTable) scaleObj;
            // Each scale component is optional and keeps 1.0 when absent; a present value that
            // does not convert as a number is an error.
            if ((scale != null) && ((scaleObj = scale.getTable("sx")) != LuaNil.nil) && scaleObj != null)
            {
                Double sx;
                if ((sx = (Double) CommonUtil.convertValue(scaleObj, 1)) == null) {
                    sendStatus(modelConfig.callback, STATUS_ERROR, "Invalid parameter value sx in scale");
                    return;
                } else{
                    modelConfig.scaleX = sx;
                }

            }
            if ((scale != null) && (((scaleObj = scale.getTable("sy")) != LuaNil.nil) && scaleObj != null)) {
                Double sy;
                if ((sy = (Double) CommonUtil.convertValue(scaleObj, 1)) == null) {
                    sendStatus(modelConfig.callback, STATUS_ERROR, "Invalid parameter value sy in scale");
                    return;
                } else{
                    modelConfig.scaleY = sy;
                }
            }
            if ((scale != null) && (((scaleObj = scale.getTable("sz")) != LuaNil.nil) && scaleObj != null)) {
                Double sz;
                if ((sz = (Double) CommonUtil.convertValue(scaleObj, 1)) == null) {
                    sendStatus(modelConfig.callback, STATUS_ERROR, "Invalid parameter value sz in scale");
                    return;
                } else{
                    modelConfig.scaleZ = sz;
                }
            }
        }

        CloudAnchorRecord rec = new CloudAnchorRecord();
        // Mode 1 needs cloud anchors enabled and an onHostedCallback; addModelAfterHosting
        // defaults to false when missing or not a boolean.
        if(mode == 1){
            if(!cloudAnchorsEnabled){
                sendStatus(modelConfig.callback, STATUS_ERROR, "enableCloudAnchors is not set on ARRenderer");
                return;
            }
            Object onHostedCallbackObj = params.getTable("onHostedCallback");
            if (!(onHostedCallbackObj instanceof Function)) {
                sendStatus(modelConfig.callback, STATUS_ERROR, "Invalid parameter for onHostedCallback");
                return;
            }else
                rec.onHostedCallback = (Function) onHostedCallbackObj;

            Object addInitiallyObj = params.getTable("addModelAfterHosting");
            addInitiallyObj = CommonUtil.parseBooleanOrNull(addInitiallyObj);
            rec.addModelAfterHosting = (addInitiallyObj == null)?false:(Boolean) addInitiallyObj;
        } else if(mode == 2){
            if(!cloudAnchorsEnabled){
                sendStatus(modelConfig.callback, STATUS_ERROR, "enableCloudAnchors is not set on ARRenderer");
                return;
            }
            Object onResolvedCallbackObj = params.getTable("onResolvedCallback");
            if (!(onResolvedCallbackObj instanceof Function)) {
                sendStatus(modelConfig.callback, STATUS_ERROR, "Invalid parameter for onResolvedCallback");
                return;
            }else{
                rec.onResolvedCallback = (Function) onResolvedCallbackObj;
            }

            Object cloudAnchorIdObj = params.getTable("cloudAnchorID");
            if (!(cloudAnchorIdObj instanceof String)) {
                sendStatus(modelConfig.callback, STATUS_ERROR, "Invalid parameter for cloudAnchorID");
                return;
            }else {
                rec.cloudAnchorId = (String) cloudAnchorIdObj;
            }
        }

        rec.mode = mode;
        rec.config = modelConfig;

        // For the raw location, unless the app type is 3, the name minus its extension is looked
        // up as a raw resource, e.g. "chair.sfb" looks up "chair". For type 3 the name is resolved
        // under the bundle path, with .sfb added when it has no dot.
        if (modelLocationType.equals(LOCATION_RAW))
        {
            if (KonyMain.getAppType() != 3)
            {
                if (modelName.indexOf(".") != -1)
                    modelName = modelName.substring(0, modelName.indexOf("."));

                int resourceId;
                // getIdentifier returns 0 when no such resource exists.
                if ((resourceId = getResources().getIdentifier(modelName, "raw", KonyMain.getAppContext().getPackageName())) <= 0)
                {
                    sendStatus(modelConfig.callback, STATUS_ERROR, "resource with name " + modelName + " not found");
                    return;
                }
                final CloudAnchorRecord pendingRec = rec;
                final int rawResourceId = resourceId;
                // The record enters the map before loading so a duplicate id is refused during the
                // load and placeModel can tell whether the model was removed meanwhile.
                synchronized (models) {
                    models.put(rec.config.id, rec);
                }
                // Loading starts on the main thread; the anonymous class copies the record,
                // resource id and owning view into its own fields for the callbacks.
                KonyMain.runOnMainThread(new Runnable() {
                    private CloudAnchorRecord rec;
                    private ArRenderView rto;
                    private int resourceId;

                    {
                        rto = ArRenderView.this;
                        resourceId = rawResourceId;
                        rec = pendingRec;
                    }

                    @Override
                    public final void run()
                    {
                        CompletableFuture<ModelRenderable> completableFuture = ModelRenderable.builder()
                                .setSource(KonyMain.getActContext(), resourceId)
                                .build();

                        // On success the renderable is stored and placement attempted; on failure
                        // the callback gets an error and the id is freed for reuse.
                        completableFuture.thenAccept(modelRenderable -> {
                                    rec.renderable = modelRenderable;
                                    rto.placeModel(rec);
                                }).exceptionally(throwable -> {
                                    sendStatus(rec.config.callback, STATUS_ERROR, "Loading of Model Failed");
                                    synchronized (rto.models) {
                                        rto.models.remove(rec.config.id);
                                    }
                                    return null;
                                }
                        );

                    }
                });
                return;
            } else {
                String filePath = com.solvavo.android.BundleManager.getInstance().getBundlePath();
                if (modelName.indexOf(".") == -1)
                    modelName += ".sfb";
                scheduleFileModel(modelConfig, rec, filePath+"/"+modelName);
                return;
            }
        } else if (modelLocationType.equals(LOCATION_FILE))
        {
            // For the file location the name is used as a path as given, with .sfb appended only
            // when it contains no dot.
            if (modelName.indexOf(".") == -1)
                modelName += ".sfb";
            scheduleFileModel(modelConfig, rec, modelName);
            return;
        } else
        {
            // Any other numeric location type, such as 2.0, is refused.
            sendStatus(modelConfig.callback, STATUS_ERROR, "modelLocationType " + modelLocationType + " is not supported");
            return;
        }

    }

    /**
     * Checks the file exists, registers the record and loads the model from a file stream on the
     * main thread. As in the raw branch, failure removes the id and reports an error, while
     * success hands the record to placeModel.
     */
    private void scheduleFileModel(ModelConfig modelConfig, CloudAnchorRecord rec, String path) {
        File f = new File(path);
        if (!f.exists()) {
            sendStatus(modelConfig.callback, STATUS_ERROR, "file not found in following location " + path);
            return;
        }else{
            synchronized (models) {
                models.put(rec.config.id, rec);
            }
            KonyMain.runOnMainThread(new Runnable() {
                private ArRenderView owner;

                {
                    owner = ArRenderView.this;
                }

                @Override
                @RequiresApi(api = Build.VERSION_CODES.N)
                public void run() {
                    // The file is opened only when the builder calls this callable, not at
                    // scheduling time.
                    final Callable<InputStream> callable = new Callable<InputStream>() {
                        @Override
                        public InputStream call() throws Exception {
                            return new FileInputStream(new File(path));
                        }
                    };
                    CompletableFuture<ModelRenderable> completableFuture = ModelRenderable.builder()
                            .setSource(KonyMain.getActContext(), callable)
                            .build();
                    completableFuture
                            .thenAccept(
                                    modelRenderable -> {
                                        rec.renderable = modelRenderable;
                                        placeModel(rec);
                                    })
                            .exceptionally(
                                    throwable -> {
                                        sendStatus(modelConfig.callback, STATUS_ERROR, "Loading of Model Failed");
                                        synchronized (owner.models) {
                                            owner.models.remove(rec.config.id);
                                        }
                                        return null;
                                    });
                }
            });
            return;
        }
    }

    /**
     * Turns a loaded record into an anchor. Mode 2 starts resolving its cloud id; other modes
     * hit-test the stored screen point, create an anchor on the nearest matching trackable and,
     * for mode 1, host it. Each failure removes the id from the map and reports an error.
     */
    private void placeModel(CloudAnchorRecord rec) {
        // A record no longer in the map was removed while loading, so it is dropped without any
        // report.
        synchronized (models) {
            if (!models.containsValue(rec))
                return;
        }
        ModelConfig modelConfig  = rec.config;

        Session m_arSession;
        if((arFragment != null) && (arFragment.getArSceneView() != null)){
            m_arSession = arFragment.getArSceneView().getSession();
        }else {
            synchronized (models) {
                models.remove(rec.config.id);
            }
            sendStatus(modelConfig.callback, STATUS_ERROR, "Please make sure ARRenderer is added");
            return;
        }

        if(m_arSession == null){
            synchronized (models) {
                models.remove(rec.config.id);
            }
            sendStatus(modelConfig.callback, STATUS_ERROR, "Please make sure ARRenderer is added");
            return;
        }

        // Resolving only starts here: the record is marked RESOLVING and keeps the returned
        // anchor, and this method attaches no node.
        if(rec.mode == 2){
            rec.state = CloudAnchorMode.RESOLVING;
            rec.setAnchor(m_arSession.resolveCloudAnchor(rec.cloudAnchorId));
            synchronized (models) {
                models.put(modelConfig.id, rec);
            }
        }else{
            float x = modelConfig.x;
            float y = modelConfig.y;
            int locationMode = modelConfig.locationMode;
            HitResult hitResult = null;
            if (arFragment.getArSceneView() == null)
                hitResult = null;
            else
            {
                HitResult closestTargetHitResult = null;
                // -1000 marks that no hit has been kept yet; a later hit replaces the kept one
                // only when nearer. E.g. matching hits at 1.2 m then 0.8 m keep the 0.8 m one.
                double closestHitDistance = -1000;
                List<HitResult> hitTestResults = arFragment.getArSceneView().getArFrame().hitTest(x, y);
                for (int hitCount = 0, totalHits = hitTestResults.size(); hitCount < totalHits; ++hitCount)
                {
                    HitResult hitTestResult = hitTestResults.get(hitCount);
                    Trackable trackable = hitTestResult.getTrackable();
                    // 4: any trackable, 0: any plane, 3: point, 2: vertical plane, 1: horizontal plane
                    if (
                            (locationMode == 4) ||
                                    ((locationMode == 0) && trackable instanceof Plane) ||
                                    ((locationMode == 3) && trackable instanceof Point) ||
                                    (locationMode == 2
                                            && trackable instanceof Plane
                                            && ((Plane) trackable).getType() == Plane.Type.VERTICAL) ||
                                    (locationMode == 1
                                            && trackable instanceof Plane
                                            && ((Plane) trackable).getType() == Plane.Type.HORIZONTAL_DOWNWARD_FACING) ||
                                    (locationMode == 1
                                            && trackable instanceof Plane
                                            && ((Plane) trackable).getType() == Plane.Type.HORIZONTAL_UPWARD_FACING)
                            )
                    {
                        if (((hitTestResult.getDistance() < closestHitDistance) || closestHitDistance == -1000))
                        {
                            closestHitDistance = hitTestResult.getDistance();
                            closestTargetHitResult = hitTestResult;
                        }
                    }
                }
                hitResult = closestTargetHitResult;
            }

            // No hit of the wanted kind: the id is freed so the same id can be added again.
            if (hitResult == null){
                sendStatus(modelConfig.callback, STATUS_ERROR, "Couldn't find Trackable for given x:" + modelConfig.x + ",y:" + modelConfig.y);
                synchronized (models) {
                    models.remove(rec.config.id);
                }
                return;
            }

            // For mode 1 the local anchor is replaced by the hosting anchor the session returns,
            // and the record is marked HOSTING.
            Anchor anchor = m_arSession.createAnchor(hitResult.getHitPose());
            if(rec.mode == 1) {
                anchor = m_arSession.hostCloudAnchor(anchor);
                rec.state = CloudAnchorMode.HOSTING;
            }
            rec.setAnchor(anchor);
            synchronized (models) {
                models.put(modelConfig.id, rec);
            }
            // With addModelAfterHosting true no node is attached here.
            if(rec.addModelAfterHosting == false)
                attachModel(rec, anchor);
        }
    }

    /**
     * Builds the scene graph for a model: an AnchorNode at the anchor carrying the model's scale,
     * parented to the scene, and under it a TransformableNode driven by the fragment's
     * transformation system that shows the renderable. Reports STATUS_SUCCESS to the model
     * callback when done, and needs arFragment and its scene view to be present.
     */
    public final void attachModel(CloudAnchorRecord rec, Anchor anchor){
        ModelConfig modelConfig  = rec.config;
        AnchorNode rNode = new AnchorNode(anchor);
        rec.anchorNode = rNode;
        Vector3 vec = new Vector3(modelConfig.scaleX.floatValue(), modelConfig.scaleY.floatValue(), modelConfig.scaleZ.floatValue());
        rNode.setLocalScale(vec);
        rNode.setParent(arFragment.getArSceneView().getScene());

        TransformableNode node = new TransformableNode(arFragment.getTransformationSystem());
        node.setRenderable(rec.renderable);
        node.setParent(rNode);
        sendStatus(modelConfig.callback, STATUS_SUCCESS, "Model Added Successfully");
    }

    /**
     * Posts a status table to a script callback. The message carries the callback as obj with what
     * set to 7, and its data bundle holds a table with status and message under key0, sent through
     * the callback's own handler. Null or dead callbacks are skipped without error.
     */
    private static void sendStatus(Function callback, Integer status, String message)
    {
        if (callback == null || !callback.isAlive())
            return;

        Message msg = Message.obtain();
        msg.what = 7;//this is must for each event
        msg.obj = callback;//this is must for each event

        Bundle dataBundle = new Bundle();
        LuaTable retvals = new LuaTable();
        retvals.setTable("status", status);
        retvals.setTable("message", message);
        dataBundle.putSerializable("key0",retvals);
        msg.setData(dataBundle);
        callback.getHandler().sendMessage(msg);
    }

    /**
     * Same message layout as sendStatus, with the cloud anchor id and the model id added to the
     * table.
     */
    public static void sendCloudStatus(Function callback, Integer status, String message, String cloudAnchorId, String id)
    {
        if (callback == null || !callback.isAlive())
            return;

        Message msg = Message.obtain();
        msg.what = 7;//this is must for each event
        msg.obj = callback;//this is must for each event

        Bundle dataBundle = new Bundle();
        LuaTable retvals = new LuaTable();
        retvals.setTable("status", status);
        retvals.setTable("message", message);
        retvals.setTable("cloudAnchorID", cloudAnchorId);
        retvals.setTable("id", id);

        dataBundle.putSerializable("key0",retvals);
        msg.setData(dataBundle);
        callback.getHandler().sendMessage(msg);
    }

    /**
     * Same as sendStatus with the model id added to the table.
     */
    public static void sendStatusWithId(Function callback, Integer status, String message, String id)
    {
        if (callback == null || !callback.isAlive())
            return;

        Message msg = Message.obtain();
        msg.what = 7;//this is must for each event
        msg.obj = callback;//this is must for each event

        Bundle dataBundle = new Bundle();
        LuaTable retvals = new LuaTable();
        retvals.setTable("status", status);
        retvals.setTable("message", message);
        retvals.setTable("id", id);

        dataBundle.putSerializable("key0",retvals);
        msg.setData(dataBundle);
        callback.getHandler().sendMessage(msg);
    }

    /**
     * Detaches and removes the model with the given id
     */
    public final void removeModel(String id)
    {
        // Unknown ids are ignored. The anchor is detached and its node taken out of the scene
        // before the entry is dropped; lookup and removal are separate locked steps.
        CloudAnchorRecord rec;
        synchronized (models) {
            rec = models.get(id);
        }
        if (rec == null)
            return;

        if (rec.anchor != null)
            rec.anchor.detach();

        if (rec.anchorNode != null) {
            rec.anchorNode.setParent(null);
            rec.anchorNode = null;
        }
        synchronized (models) {
            models.remove(id);
        }
    }

    /**
     * Cloud state of a record: records start as NONE and placeModel sets HOSTING or RESOLVING.
     */
    enum CloudAnchorMode {
        NONE,
        HOSTING,
        HOSTED,
        RESOLVING,
        RESOLVED
    }

    /**
     * Per-model placement settings filled by addModel: a screen point in pixels, a location mode
     * choosing which trackables a hit may land on, and a scale applied to the anchor node.
     */
    public final class ModelConfig
    {
        public ModelConfig() {
            this.owner = ArRenderView.this;
            this.scaleX = 1.0d;
            this.scaleY = 1.0d;
            this.scaleZ = 1.0d;
            this.locationMode = 4;
        }
        String id;
        Function callback;
        float x;
        float y;
        int locationMode;
        Double scaleX;
        Double scaleY;
        Double scaleZ;
        private ArRenderView owner;
    }

    /**
     * Everything kept for one model in the models map: its config, mode and cloud state, the
     * hosting and resolving callbacks, and the anchor, renderable and node created as it is loaded
     * and placed.
     */
    public final class CloudAnchorRecord {
        public CloudAnchorRecord() {
            this.owner = ArRenderView.this;
            // Starts as mode 0 with state NONE until addModel sets the requested mode.
            this.mode = 0;
            this.state = CloudAnchorMode.NONE;
        }

        public ModelConfig config;
        public String cloudAnchorId;
        public CloudAnchorMode state;
        public boolean addModelAfterHosting;
        public Function onHostedCallback;
        public Function onResolvedCallback;
        public int mode;
        private Anchor anchor;
        private Renderable renderable;
        private ArRenderView owner;
        public AnchorNode anchorNode;

        public final Anchor getAnchor() {
            return anchor;
        }
        public final void setAnchor(Anchor a) {
            anchor = a;
        }
    }

    /**
     * Hides the placeholder and attaches the ImageFragment to the current activity
     */
    public final void hideRenderer()
    {
        // All fragment work runs on the main thread. The placeholder is hidden even on devices
        // without AR support, which then only log.
        KonyMain.runOnMainThread(new Runnable()
        {
            @Override
            public final void run()
            {
                placeholderView.setVisible(RelativeLayout.GONE);
                if (!ArWidget.isArSupported()) {
                    KonyApplication.getKonyLoggerInstance().log(0, "KonyAr", "This device does not support ARRenderer");
                    return;
                }

                if (KonyMain.getActContext() != null) {
                    FragmentManager fm = (KonyMain.getActContext()).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();

                    // On the first call after construction or removeFragment a timestamp is
                    // appended to the tag, e.g. "ar" becomes "ar" plus the current milliseconds;
                    // later calls reuse that tag and find the existing fragment.
                    if (sessionSuffix == null) {
                        sessionSuffix = Long.valueOf(System.currentTimeMillis()).toString();
                        fragmentTag += sessionSuffix;
                    }
                    arFragment = (ArImageFragment) fm.findFragmentByTag(fragmentTag);
                    if (arFragment == null) {
                        arFragment = new ArImageFragment();
                        // The new fragment goes into the view whose id is containerId, that is,
                        // this view.
                        fragmentTransaction.add(containerId, arFragment, fragmentTag);
                        fragmentTransaction.commitAllowingStateLoss();
                    }

                    // The controller is set on both a newly added and a found fragment.
                    arFragment.setController(ArRenderView.this);
                }
            }
        });
    }

    /**
     * Passes the touch event to the registered gesture detectors
     */
    public final void forwardTouchEvent(MotionEvent event)
    {
        // Without registered listeners events are dropped; otherwise every wrapper in every group
        // receives the same event, in array order.
        if(touchListeners != null)
        {
            for (int i =0, lenI = touchListeners.size(); i < lenI; i++) {
                SparseArray<GestureWrapper> sparseGestureArray = touchListeners.valueAt(i);
                for(int j =0; j < sparseGestureArray.size(); j++) {
                    GestureWrapper gWrapper = sparseGestureArray.valueAt(j);
                    gWrapper.detector.onTouchEvent(event);
                }
            }
        }
    }

    public final void setTouchListeners(SparseArray<SparseArray<GestureWrapper>> touchListeners)
    {
        this.touchListeners= touchListeners;
    }

    /**
     * Called internally to add Images to ImageDataBase.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public final void configureImageDatabase(Vector imageGroup, Function callback)
    {
        // The same failure message is sent whether the fragment, its scene view or its session is
        // missing.
        Session arSession;
        if((arFragment != null) && (arFragment.getArSceneView() != null)){
            arSession = arFragment.getArSceneView().getSession();
        }else{
            sendStatus(callback, STATUS_FAILURE, "Please make sure ARRenderer is added and startRendering is called");
            return;
        }

        if(arSession == null){
            sendStatus(callback, STATUS_FAILURE, "Please make sure ARRenderer is added and startRendering is called");
            return;
        }

        ArrayList<String> imagesList = new ArrayList<>();
        String imageName;
        Object referenceImageObj;
        Object overlayObj;

        // First pass, under the targets lock: clears the current targets, checks each group and
        // records its target info by image name. The first invalid group ends the call, leaving
        // targetsByName with only the groups before it and the session unchanged.
        synchronized (arFragment.targetsByName)
        {
            arFragment.targetsByName.clear();
            for (int groupCount = 0, totalGroup = imageGroup.size(); groupCount < totalGroup; ++groupCount)
            {
                LuaTable referenceImageGroup = (LuaTable) imageGroup.get(groupCount);
                if (!((referenceImageObj = referenceImageGroup.getTable("referenceImage")) instanceof String)) {
                    sendStatus(callback, STATUS_FAILURE, "referenceImage not found");
                    return;
                } else
                    imageName = (String) referenceImageObj;

                // Outside app type 3 names are raw resource names, so extensions are stripped,
                // e.g. "poster.jpg" becomes "poster".
                if ((KonyMain.getAppType() != 3) && imageName.indexOf(".") != -1)
                    imageName = imageName.substring(0, imageName.indexOf("."));

                if(!isResourceAvailable(imageName)){
                    sendStatus(callback, STATUS_FAILURE, "resource with name "+imageName+" not found");
                    return;
                }

                if (!((overlayObj = referenceImageGroup.getTable("overlay")) instanceof LuaTable)){
                    sendStatus(callback, STATUS_FAILURE, "overlay config not found for " + imageName);
                    return;
                }

                LuaTable referenceImageConfig = (LuaTable) overlayObj;
                ArAnchorInfo anchorInfo = new ArAnchorInfo();

                String overlaySource;
                if (!((overlayObj = referenceImageConfig.getTable("src")) instanceof String))
                {
                    sendStatus(callback, STATUS_FAILURE, "overlay src not found for " + imageName);
                    return;
                } else
                    overlaySource = (String) overlayObj;

                if ((KonyMain.getAppType() != 3) && overlaySource.indexOf(".") != -1)
                    overlaySource = overlaySource.substring(0, overlaySource.indexOf("."));

                String type = null;
                if ((overlayObj = referenceImageConfig.getTable("type")) instanceof String)
                    type = (String) overlayObj;

                // The overlay type must be "image" or "video".
                if (!(type != null && (type.equals("image") || type.equals("video")))) {
                    sendStatus(callback, STATUS_FAILURE, "overlay type is not valid for " + imageName);
                    return;
                }

                if(!isResourceAvailable(overlaySource)){
                    sendStatus(callback, STATUS_FAILURE, "resource with name "+overlaySource+" not found");
                    return;
                }

                // A missing or non-numeric scale becomes 1.0. The overlay source is stored through
                // setCloudAnchorId and the type through setAnchorLabel.
                anchorInfo.setScale((Double) CommonUtil.convertWithFallback(referenceImageGroup.getTable("scale"), 1, 1.0d));
                anchorInfo.setCloudAnchorId(overlaySource);
                anchorInfo.setAnchorLabel(type);

                imagesList.add(imageName);
                arFragment.targetsByName.put(imageName,anchorInfo);
            }
        }

        // Second pass builds a new database from the collected names and swaps it into the session
        // config; any exception reports failure with the exception's class name and logs the stack
        // trace.
        try {
            AugmentedImageDatabase database = new AugmentedImageDatabase(arSession);
            Bitmap arImage;
            for (String imageNameLoop : imagesList)
            {
                if (KonyMain.getAppType() != 3) {
                    int resourceId = getResources().getIdentifier(imageNameLoop, "raw", KonyMain.getAppContext().getPackageName());
                    arImage = BitmapFactory.decodeStream(getResources().openRawResource(resourceId));
                } else {
                    String filePath = com.solvavo.android.BundleManager.getInstance().getBundlePath();
                    arImage = BitmapFactory.decodeFile(filePath + "/" + imageNameLoop);
                }
                // Each image is registered under the same name that keys its entry in
                // targetsByName.
                database.addImage(imageNameLoop, arImage);
            }

            Config config = arSession.getConfig();
            config.setAugmentedImageDatabase(database);
            arSession.configure(config);
            sendStatus(callback, STATUS_OK, "Configured Successfully");
        }catch (Exception e){
            sendStatus(callback, STATUS_FAILURE, "Configuration failed Please check the logs for further information\n"+e.getClass().getName());
            KonyApplication.getKonyLoggerInstance().log(0, "KonyAr", Log.getStackTraceString(e));
        }

    }

    /**
     * Called to reset current ar session
     */
    public final void resetSession()
    {
        // Does nothing without a fragment, scene view or session.
        Session arSession;

        if((arFragment != null) && (arFragment.getArSceneView() != null)){
            arSession = arFragment.getArSceneView().getSession();
        }else{
            return;
        }

        if(arSession == null){
            return;
        }

        // Targets are cleared at once; the overlay nodes are detached later on the main thread,
        // video nodes being released first, while the session receives an empty image database
        // straight away.
        synchronized (arFragment.targetsByName) {
            arFragment.targetsByName.clear();
        }

        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (arFragment.trackedNodes) {
                    for (Map.Entry<?, ?> entry : arFragment.trackedNodes.entrySet()) {
                        if(entry.getValue() instanceof VideoOverlayNode) {
                            ((VideoOverlayNode)entry.getValue()).release();
                            ((VideoOverlayNode)entry.getValue()).setParent(null);
                        }else if(entry.getValue() instanceof ImageOverlayNode){
                            ((ImageOverlayNode)entry.getValue()).setParent(null);
                        }
                    }
                    arFragment.trackedNodes.clear();
                }
            }
        });
        AugmentedImageDatabase database = new AugmentedImageDatabase(arSession);
        Config config = arSession.getConfig();
        config.setAugmentedImageDatabase(database);
        arSession.configure(config);
    }

    /**
     * Called internally to check availability of resource
     */
    private boolean isResourceAvailable(String resourceName){
        // Outside app type 3 a name counts as available when it resolves to a raw resource id; for
        // type 3, when a file of that name exists under the bundle path.
        if ((KonyMain.getAppType() != 3)) {
            int resourceId;
            if ((resourceId = getResources().getIdentifier(resourceName, "raw", KonyMain.getAppContext().getPackageName())) <= 0) {
                return false;
            }else
                return true;
        }else{
            String filePath = com.solvavo.android.BundleManager.getInstance().getBundlePath();
            if(new File(filePath+"/"+resourceName).exists())
                return true;
            else
                return false;
        }
    }

    /**
     * Called internally to remove ar fragment
     */
    public final void reset()
    {
        // Removes the fragment first, then drops every model entry; anchors and nodes are not
        // detached one by one here as removeModel does.
        removeFragment();
        synchronized (models) {
            models.clear();
        }
    }
}

/*
 * Maps each script-visible library name to a native library object that is built only when first
 * needed. getLibraryRegistry builds a table from each name to a LibraryProxy, once. Each proxy
 * hands method and property lookups, namespace queries, instance creation and function calls to a
 * backing library that resolveLibrary picks by name and constructs on first use. The last 28 names
 * are automation names; two of them, map and camera, equal ordinary names, so they are filed as
 * automation.map and automation.camera, and the proxy's automation flag selects their automation
 * library. Building the table also stores the name count in KonyJavaScriptVM.librariesLength.
 */
package com.solvavo.android;

import com.solvavo.api.filters.FilterFactoryLib;
import com.solvavo.api.filters.FilterObjectLib;
import com.solvavo.api.net.DOMDocumentLib;
import com.solvavo.api.net.DOMParserLib;
import ui.flex.UploadLibrary;
import com.solvavo.js.api.ARRendererLibrary;
import com.solvavo.js.api.AccelerometerLib;
import com.solvavo.js.api.TransformLib;
import com.solvavo.js.api.ApplicationLib;
import com.solvavo.js.api.AutomationLibrary;
import com.solvavo.js.api.BottomSheetLibrary;
import com.solvavo.js.api.WebWidgetLibrary;
import com.solvavo.js.api.BrowserSettingsLibrary;
import com.solvavo.js.api.CalendarLib;
import com.solvavo.js.api.CameraClassLib;
import com.solvavo.js.api.CameraLibrary;
import com.solvavo.js.api.CanvasLib;
import com.solvavo.js.api.CollectionViewLibrary;
import com.solvavo.js.api.ContactLib;
import com.solvavo.js.api.CordovaWebWidgetLibrary;
import com.solvavo.js.api.CryptoLib;
import com.solvavo.js.api.DataGridLibrary;
import com.solvavo.js.api.DatabaseLib;
import com.solvavo.js.api.DsLib;
import com.solvavo.js.api.JSFileLib;
import com.solvavo.js.api.FileListLib;
import com.solvavo.js.api.FileSystemLib;
import com.solvavo.js.api.FlexContainerLib;
import com.solvavo.js.api.FormDataLib;
import com.solvavo.js.api.FormLib;
import com.solvavo.js.api.GlobalLib;
import com.solvavo.js.api.HttpRequestLib;
import com.solvavo.js.api.HybridLib;
import com.solvavo.js.api.I18nLib;
import com.solvavo.js.api.Image2Lib;
import com.solvavo.js.api.ImageClassifierLib;
import com.solvavo.js.api.IoLib;
import com.solvavo.js.api.NfcTagLibrary;
import com.solvavo.js.api.KeychainLib;
import com.solvavo.js.api.VoltmxCoreLib;
import com.solvavo.js.api.LanguageLib;
import com.solvavo.js.api.LocalAuthenticationLibrary;
import com.solvavo.js.api.LocalNotificationsLib;
import com.solvavo.js.api.GeoLocationLib;
import com.solvavo.js.api.MLCameraLib;
import com.solvavo.js.api.MapViewLibrary;
import com.solvavo.js.api.MapLib;
import com.solvavo.js.api.APMMetricsLib;
import com.solvavo.js.api.ModulesLib;
import com.solvavo.js.api.MvcLib;
import com.solvavo.js.api.NativeContainerLib;
import com.solvavo.js.api.NetLib;
import com.solvavo.js.api.NfcLibrary;
import com.solvavo.js.api.NotificationSettingsLib;
import com.solvavo.api.OSLib;
import com.solvavo.js.api.PaymentLibrary;
import com.solvavo.js.api.PhoneLib;
import com.solvavo.js.api.PickerViewLibrary;
import com.solvavo.js.api.PushLib;
import com.solvavo.js.api.RawBytesLib;
import com.solvavo.js.api.ReactNativeLib;
import com.solvavo.js.api.SafetyNetLib;
import com.solvavo.js.api.SegmentedUI2Lib;
import com.solvavo.js.api.SegmentedUILib;
import com.solvavo.js.api.ApmLib;
import com.solvavo.js.api.LocalStorageLib;
import com.solvavo.js.api.TabPaneLib;
import com.solvavo.js.api.TextBox2Lib;
import com.solvavo.js.api.ThemeLib;
import com.solvavo.js.api.TimerLib;
import com.solvavo.js.api.ToastLibrary;
import com.solvavo.js.api.UILib;
import com.solvavo.js.api.WearableJsLibrary;
import com.solvavo.js.api.WidgetLib;
import com.solvavo.js.api.WorkerLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import app.automation.AppShortcutLib;
import runtime.GmsLib;
import app.animation.ImageFactoryLib;
import app.animation.ImageLib;
import automation.MediaLibrary;
import runtime.MediaLib;
import automation.RecordLibrary;

/**
 * One proxy stands for one script-visible library name. The backing library is built only when
 * one of the proxy's methods first needs it.
 */
public final class LibraryProxy extends JSLibrary {

    /**
     * getMethods, getProperties, getNameSpace and getClasses go through resolveLibrary, so they
     * create the backing library if no earlier call has.
     */
    @Override
    public final String[] getMethods() {
        // Returns the backing library's method list as it comes; a proxy that is never queried
        // never builds its library at all.
        return resolveLibrary().getMethods();
    }

    /**
     * The cast has no instanceof guard, unlike getClasses and configureInstance, so the backing
     * library must be a JSLibrary or a ClassCastException is thrown.
     */
    @Override
    public final String[] getProperties() {
        return ((JSLibrary) resolveLibrary()).getProperties();
    }

    /**
     * Even a namespace query builds the backing library, because the namespace comes from that
     * library rather than from the proxy.
     */
    @Override
    public final String getNameSpace() {
        String namespace = resolveLibrary().getNameSpace();
        // An automation library answers under its key in its automation namespace
        // (kony.automation.button); the automation library itself is that namespace.
        if (automation && libraryName != automationKey) {
            // Example: the automation proxy named button, whose library reports a null namespace,
            // gives voltmx.automation.button; if its library reports N, the result is N.button.
            // The != is an identity test, which holds because libraryName is interned and
            // automationKey is a literal.
            return (namespace == null ? "voltmx.automation" : namespace) + "." + libraryName;
        }
        // Ordinary proxies, and the proxy for automation itself, return the backing namespace
        // unchanged, null included.
        return namespace;
    }

    @Override
    public final Library[] getClasses() {
        // An index-style library (an automation one) lists no classes.
        Library lib = resolveLibrary();
        // A plain Library yields a fresh empty array rather than null, so callers can loop over
        // the result without a check.
        return lib instanceof JSLibrary ? ((JSLibrary) lib).getClasses() : new Library[0];
    }

    @Override
    public final Object createInstance(Object[] arguments) {
        // Resolving first means the backing library exists before the call is passed on.
        Library lib = resolveLibrary();
        // The cast assumes a JSLibrary; a backing library that is only a Library makes this throw
        // ClassCastException.
        return ((JSLibrary) lib).createInstance(arguments);
    }

    @Override
    public final Object createInstance(Object[] arguments, long appLevelContextData) {
        Library lib = resolveLibrary();
        // Takes the same path as the one-argument overload; appLevelContextData is passed on
        // exactly as given.
        return ((JSLibrary) lib).createInstance(arguments, appLevelContextData);
    }

    @Override
    public final void configureInstance(Object instance) {
        Library lib = resolveLibrary();
        // A plain Library has no configuration step, so the instance is left as it was.
        if (lib instanceof JSLibrary) {
            ((JSLibrary) lib).configureInstance(instance);
        }
    }

    @Override
    public final Object[] execute(String functionName, Object[] arguments) {
        // intern returns the canonical String for the name, so the backing library gets the same
        // object as any equal literal. A null functionName throws NullPointerException here,
        // before anything is delegated.
        return resolveLibrary().execute(functionName.intern(), arguments);
    }

    /**
     * Set once, in the constructor, to an interned string. resolveLibrary and getNameSpace compare
     * it with == against the key fields, whose literals the language interns as well.
     */
    private String libraryName;
    /**
     * Null until resolveLibrary first fills it. The field is volatile, so a thread that reads it
     * as non-null without taking the lock also sees the fully built object.
     */
    private volatile Library library;
    /** Made for an automation key: its library and namespace are the automation one's (map, camera are also library keys). */
    private final boolean automation;

    /**
     * Private, so proxies come only from getLibraryRegistry, one per table entry. Each proxy gets
     * the bare name, even when its table key carries the automation. prefix.
     */
    private LibraryProxy(String libName, boolean automation) {
        // Interning makes each identity test in resolveLibrary give the same answer as equals
        // would.
        libraryName = libName.intern();
        // Fixed for the proxy's life; true exactly for the entries taken from the automationKeys
        // tail of the registry list.
        this.automation = automation;
    }

    // Creates the backing library on first use; keys are interned, so identity comparison is used
    private Library resolveLibrary() {
        // Double-checked locking: the outer test keeps every call after the first free of the
        // lock. The inner test, made under the proxy's own monitor, stops two threads that both
        // saw null from building two libraries.
        if (library == null) {
            synchronized (this) {
                if (library == null) {
                    // Held as Object so each branch can assign its own class; the single cast to
                    // Library happens once, after the chain.
                    Object lib = null;
                    // These two tests must stay ahead of the plain branches. mapViewKey is the
                    // same interned literal as mapKey, and cameraAltKey the same as cameraKey, so
                    // only the flag tells the pairs apart. Example: the proxy filed as
                    // automation.map has the name map and the flag true and stops here with
                    // app.ar.MapLib. The plain map proxy has the flag false, falls through, and
                    // reaches the mapKey branch further down.
                    if (automation && libraryName == mapViewKey) {
                        lib = new app.ar.MapLib();
                    } else if (automation && libraryName == cameraAltKey) {
                        // The automation camera proxy is resolved here; the plain camera proxy
                        // goes on to the cameraKey branch.
                        lib = new app.automation.AutomationCameraLib();
                    } else if (libraryName == konyKey) {
                        lib = new VoltmxCoreLib();
                    } else if (libraryName == applicationKey) {
                        lib = new ApplicationLib();
                    } else if (libraryName == formKey) {
                        lib = new FormLib();
                    } else if (libraryName == locationKey) {
                        lib = new GeoLocationLib();
                    } else if (libraryName == i18nKey) {
                        // I18nLib, NetLib, ContactLib, DsLib and LocalAuthenticationLibrary are the libraries here that are
                        // built with the application context.
                        lib = new I18nLib(KonyMain.getAppContext());
                    } else if (libraryName == storeKey) {
                        lib = new LocalStorageLib();
                    } else if (libraryName == netKey) {
                        lib = new NetLib(KonyMain.getAppContext());
                    } else if (libraryName == themeKey) {
                        lib = new ThemeLib();
                    } else if (libraryName == widgetClassKey) {
                        lib = new WidgetLib();
                    } else if (libraryName == globalKey) {
                        lib = new GlobalLib();
                    } else if (libraryName == cryptoKey) {
                        lib = new CryptoLib();
                    } else if (libraryName == dbKey) {
                        lib = new DatabaseLib();
                    } else if (libraryName == osKey) {
                        lib = new OSLib();
                    } else if (libraryName == phoneKey) {
                        lib = new PhoneLib();
                    } else if (libraryName == pushKey) {
                        lib = new PushLib();
                    } else if (libraryName == timerKey) {
                        lib = new TimerLib();
                    } else if (libraryName == browserClassKey) {
                        lib = new WebWidgetLibrary();
                    } else if (libraryName == mapClassKey) {
                        lib = new MapViewLibrary();
                    } else if (libraryName == segmentedUi2Key) {
                        lib = new SegmentedUI2Lib();
                    } else if (libraryName == calendarClassKey) {
                        lib = new CalendarLib();
                    } else if (libraryName == segmentedUiClassKey) {
                        lib = new SegmentedUILib();
                    } else if (libraryName == uiKey) {
                        lib = new UILib();
                    } else if (libraryName == accelerometerKey) {
                        lib = new AccelerometerLib();
                    } else if (libraryName == cameraKey) {
                        // Reached only by the plain camera proxy, because the automation one
                        // already matched at the top of the chain.
                        lib = new CameraLibrary();
                    } else if (libraryName == pickerViewClassKey) {
                        lib = new PickerViewLibrary();
                    } else if (libraryName == tabPaneClassKey) {
                        lib = new TabPaneLib();
                    } else if (libraryName == hybridKey) {
                        lib = new HybridLib();
                    } else if (libraryName == dataGridClassKey) {
                        lib = new DataGridLibrary();
                    } else if (libraryName == contactKey) {
                        lib = new ContactLib(KonyMain.getAppContext());
                    } else if (libraryName == dsKey) {
                        lib = new DsLib(KonyMain.getAppContext());
                    } else if (libraryName == httpRequestClassKey) {
                        lib = new HttpRequestLib();
                    } else if (libraryName == formDataClassKey) {
                        lib = new FormDataLib();
                    } else if (libraryName == cameraClassKey) {
                        lib = new CameraClassLib();
                    } else if (libraryName == fileSystemClassKey) {
                        lib = new FileSystemLib();
                    } else if (libraryName == fileClassKey) {
                        lib = new JSFileLib();
                    } else if (libraryName == fileListClassKey) {
                        lib = new FileListLib();
                    } else if (libraryName == rawBytesClassKey) {
                        lib = new RawBytesLib();
                    } else if (libraryName == modulesKey) {
                        lib = new ModulesLib();
                    } else if (libraryName == workerKey) {
                        lib = new WorkerLib();
                    } else if (libraryName == flexContainerClassKey) {
                        lib = new FlexContainerLib();
                    } else if (libraryName == animationTransformClassKey) {
                        lib = new TransformLib();
                    } else if (libraryName == langKey) {
                        lib = new LanguageLib();
                    } else if (libraryName == servicesClassKey) {
                        lib = new ApmLib();
                    } else if (libraryName == metricsServiceClassKey) {
                        lib = new APMMetricsLib();
                    } else if (libraryName == notificationSettingsKey) {
                        lib = new NotificationSettingsLib();
                    } else if (libraryName == localNotificationsKey) {
                        lib = new LocalNotificationsLib();
                    } else if (libraryName == textBox2ClassKey) {
                        lib = new TextBox2Lib();
                    } else if (libraryName == imageKey) {
                        lib = new ImageFactoryLib();
                    } else if (libraryName == imageClassKey) {
                        // Keys compare case-sensitively, so image and Image are separate entries
                        // with separate libraries, as are filter and Filter and media and Media
                        // below.
                        lib = new ImageLib();
                    } else if (libraryName == filterKey) {
                        lib = new FilterFactoryLib();
                    } else if (libraryName == filterClassKey) {
                        lib = new FilterObjectLib();
                    } else if (libraryName == mapKey) {
                        // Reached only by the plain map proxy; this MapLib is the imported one,
                        // not the app.ar.MapLib built for the automation map proxy.
                        lib = new MapLib();
                    } else if (libraryName == nativeContainerClassKey) {
                        lib = new NativeContainerLib();
                    } else if (libraryName == localAuthenticationKey) {
                        lib = new LocalAuthenticationLibrary(KonyMain.getAppContext());
                    } else if (libraryName == ioKey) {
                        lib = new IoLib();
                    } else if (libraryName == cordovaBrowserClassKey) {
                        lib = new CordovaWebWidgetLibrary();
                    } else if (libraryName == domParserClassKey) {
                        lib = new DOMParserLib();
                    } else if (libraryName == domDocumentClassKey) {
                        lib = new DOMDocumentLib();
                    } else if (libraryName == uploadClassKey) {
                        lib = new UploadLibrary();
                    } else if (libraryName == mvcKey) {
                        lib = new MvcLib();
                    } else if (libraryName == toastClassKey) {
                        lib = new ToastLibrary();
                    } else if (libraryName == mediaKey) {
                        lib = new MediaLib();
                    } else if (libraryName == mediaClassKey) {
                        lib = new MediaLibrary();
                    } else if (libraryName == recordClassKey) {
                        lib = new RecordLibrary();
                    } else if (libraryName == collectionViewClassKey) {
                        lib = new CollectionViewLibrary();
                    } else if (libraryName == forceTouchKey) {
                        lib = new AppShortcutLib();
                    } else if (libraryName == wearableKey) {
                        lib = new WearableJsLibrary();
                    } else if (libraryName == bottomSheetClassKey) {
                        lib = new BottomSheetLibrary();
                    } else if (libraryName == paymentKey) {
                        lib = new PaymentLibrary();
                    } else if (libraryName == keychainKey) {
                        lib = new KeychainLib();
                    } else if (libraryName == automationInJsContextClassKey) {
                        // AutomationInJSContext is an ordinary key, so its proxy has the
                        // automation flag false and getNameSpace leaves its namespace unchanged.
                        lib = new AutomationLibrary();
                    } else if (libraryName == browserSettingsClassKey) {
                        lib = new BrowserSettingsLibrary();
                    } else if (libraryName == image2ClassKey) {
                        lib = new Image2Lib();
                    } else if (libraryName == reactNativeKey) {
                        lib = new ReactNativeLib();
                    } else if (libraryName == canvasClassKey) {
                        lib = new CanvasLib();
                    } else if (libraryName == imageClassifierClassKey) {
                        lib = new ImageClassifierLib();
                    } else if (libraryName == mlCameraClassKey) {
                        lib = new MLCameraLib();
                    } else if (libraryName == arRendererClassKey) {
                        lib = new ARRendererLibrary();
                    } else if (libraryName == safetyNetKey) {
                        lib = new SafetyNetLib();
                    } else if (libraryName == gmsKey) {
                        lib = new GmsLib();
                    } else if (libraryName.equals(nfcKey)) {
                        NfcLibrary nfcLib = new NfcLibrary();
                        lib = nfcLib;
                    } else if (libraryName.equals(jsNfcTagClassKey)) {
                        lib = new NfcTagLibrary();
                    } else if (libraryName == automationKey) {
                        // From here on the branches serve automation names, matched by name alone.
                        // Apart from map and camera, which are handled at the top, no automation
                        // name equals an ordinary one; widget and Widget, for example, differ in
                        // case.
                        lib = new automation.AutomationLib();
                    } else if (libraryName == deviceKey) {
                        lib = new app.automation.AutomationDeviceLib();
                    } else if (libraryName == textBoxKey) {
                        lib = new app.automation.TextEntryNextLibrary();
                    } else if (libraryName == textAreaKey) {
                        lib = new app.automation.TextEntryLibrary();
                    } else if (libraryName == switchKey) {
                        lib = new app.automation.ToggleLibrary();
                    } else if (libraryName == sliderKey) {
                        lib = new app.automation.SlideLibrary();
                    } else if (libraryName == segmentedUiKey) {
                        lib = new app.automation.SegmentedUiLib();
                    } else if (libraryName == widgetKey) {
                        lib = new app.automation.WidgetPropertyLibrary();
                    } else if (libraryName == alertKey) {
                        lib = new app.automation.KonyAutomationLib();
                    } else if (libraryName == appMenuKey) {
                        lib = new app.automation.AutomationMenuLib();
                    } else if (libraryName == checkBoxGroupKey) {
                        lib = new app.automation.AutomationCheckboxGroupLib();
                    } else if (libraryName == radioButtonGroupKey) {
                        lib = new app.automation.RadioGroupLib();
                    } else if (libraryName == listBoxKey) {
                        lib = new automation.ListBoxLib();
                    } else if (libraryName == pickerViewKey) {
                        lib = new automation.PickerViewLib();
                    } else if (libraryName == dataGridKey) {
                        lib = new app.automation.AutomationDataGridLib();
                    } else if (libraryName == calendarKey) {
                        lib = new app.automation.AutomationCalendarLib();
                    } else if (libraryName == buttonKey) {
                        lib = new app.automation.AutomationButtonLib();
                    } else if (libraryName == flexContainerKey) {
                        lib = new app.automation.AutomationFlexContainerLib();
                    } else if (libraryName == flexScrollContainerKey) {
                        lib = new app.automation.AutomationScrollLib();
                    } else if (libraryName == gestureKey) {
                        lib = new app.automation.AutomationGestureLib();
                    } else if (libraryName == browserKey) {
                        lib = new app.automation.AutomationBrowserLib();
                    } else if (libraryName == richTextKey) {
                        lib = new app.automation.RichTextLib();
                    } else if (libraryName == boxKey) {
                        lib = new app.automation.AutomationBoxLib();
                    } else if (libraryName == playbackKey) {
                        lib = new app.automation.WaitLib();
                    } else if (libraryName == tabPaneKey) {
                        // The tabpane automation name resolves to a class in app.ar, unlike the
                        // app.automation libraries around it.
                        lib = new app.ar.TabPaneAutomationLib();
                    } else if (libraryName == pageObjectModelKey) {
                        // Last named branch; any name not matched by now falls to the logging
                        // branch, and lib stays null.
                        lib = new automation.PageObjectModelLib();
                    } else {
                        //not found an exact library
                        KonyApplication.getKonyLoggerInstance().log(1, "KonyAPILibrary", "Initializing " + libraryName + " library failed");
                    }
                    // Every name getLibraryRegistry passes in has a branch above, so lib is null
                    // here only for a name that is in the table without a branch. In that case
                    // library stays null, and the next call runs the whole chain and logs again.
                    library = (Library) lib;
                }
            }
        }
        // Once a build succeeds, every later call returns this same instance without taking the
        // lock.
        return library;
    }

    //library key
    private static String konyKey = "kony";
    private static String applicationKey = "application";
    private static String formKey = "Form";
    private static String locationKey = "location";
    private static String i18nKey = "i18n";
    private static String storeKey = "store";
    private static String netKey = "net";
    private static String themeKey = "theme";
    private static String widgetClassKey = "Widget";
    private static String globalKey = "global";
    private static String cryptoKey = "crypto";
    private static String dbKey = "db";
    private static String osKey = "os";
    private static String phoneKey = "phone";
    private static String pushKey = "push";
    private static String timerKey = "timer";
    private static String browserClassKey = "Browser";
    /**
     * Map here and map in mapKey are distinct registry entries, because keys are compared
     * case-sensitively.
     */
    private static String mapClassKey = "Map";
    private static String segmentedUi2Key = "SegmentedUI2";
    private static String calendarClassKey = "Calendar";
    private static String segmentedUiClassKey = "SegmentedUI";
    private static String uiKey = "ui";
    private static String accelerometerKey = "accelerometer";
    /**
     * Same literal as cameraAltKey below, so both fields hold one interned String. resolveLibrary
     * separates the two by the automation flag, and the registry by the automation. prefix.
     */
    private static String cameraKey = "camera";
    private static String pickerViewClassKey = "PickerView";
    private static String tabPaneClassKey = "TabPane";
    private static String hybridKey = "hybrid";
    private static String dataGridClassKey = "DataGrid";
    private static String contactKey = "contact";
    private static String dsKey = "ds";
    private static String httpRequestClassKey = "HttpRequest";
    private static String formDataClassKey = "FormData";
    private static String cameraClassKey = "Camera";
    private static String fileSystemClassKey = "FileSystem";
    private static String fileClassKey = "File";
    private static String fileListClassKey = "FileList";
    private static String rawBytesClassKey = "RawBytes";
    private static String modulesKey = "modules";
    private static String workerKey = "worker";
    private static String flexContainerClassKey = "FlexContainer";
    private static String animationTransformClassKey = "AnimationTransform";
    private static String langKey = "lang";
    private static String servicesClassKey = "Services";
    private static String metricsServiceClassKey = "MetricsService";
    private static String notificationSettingsKey = "notificationsettings";
    private static String localNotificationsKey = "localnotifications";
    private static String textBox2ClassKey = "TextBox2";
    private static String imageKey = "image";
    private static String imageClassKey = "Image";
    private static String filterKey = "filter";
    private static String filterClassKey = "Filter";
    /**
     * Same literal as mapViewKey below; the plain map proxy resolves to MapLib and the automation
     * one to app.ar.MapLib.
     */
    private static String mapKey = "map";
    private static String nativeContainerClassKey = "NativeContainer";
    private static String localAuthenticationKey = "localAuthentication";
    private static String ioKey = "io";
    private static String cordovaBrowserClassKey = "CordovaBrowser";
    private static String domParserClassKey = "DOMParser";
    private static String domDocumentClassKey = "DOMDocument";
    private static String uploadClassKey = "Upload";
    private static String mvcKey = "mvc";
    private static String toastClassKey = "Toast";
    private static String mediaKey = "media";
    private static String mediaClassKey = "Media";
    private static String recordClassKey = "Record";
    private static String collectionViewClassKey = "CollectionView";
    private static String forceTouchKey = "forcetouch";
    private static String wearableKey = "wearable";
    private static String bottomSheetClassKey = "BottomSheet";
    private static String paymentKey = "payment";
    private static String keychainKey = "keychain";
    private static String automationInJsContextClassKey = "AutomationInJSContext";
    private static String browserSettingsClassKey = "BrowserSettings";
    private static String image2ClassKey = "Image2";
    private static String reactNativeKey = "reactNative";
    private static String canvasClassKey = "Canvas";
    private static String imageClassifierClassKey = "ImageClassifier";
    private static String mlCameraClassKey = "MLCamera";
    private static String arRendererClassKey = "ARRenderer";
    private static String safetyNetKey = "safetynet";
    private static String gmsKey = "gms";
    private static String nfcKey = "nfc";
    private static String jsNfcTagClassKey = "JSNFCTag";

    /**
     * First of the automation names. getNameSpace leaves the namespace of this name's own proxy
     * unchanged, while every other automation proxy appends its name to that namespace.
     */
    private static String automationKey = "automation";
    private static String globalClassKey = "Global";
    private static String deviceKey = "device";
    private static String widgetKey = "widget";
    private static String segmentedUiKey = "segmentedui";
    private static String alertKey = "alert";
    private static String appMenuKey = "appmenu";
    private static String checkBoxGroupKey = "checkboxgroup";
    private static String radioButtonGroupKey = "radiobuttongroup";
    private static String listBoxKey = "listbox";
    private static String pickerViewKey = "pickerview";
    private static String sliderKey = "slider";
    private static String switchKey = "switch";
    private static String dataGridKey = "datagrid";
    private static String calendarKey = "calendar";
    private static String tabPaneKey = "tabpane";
    private static String buttonKey = "button";
    private static String textBoxKey = "textbox";
    private static String textAreaKey = "textarea";
    private static String flexContainerKey = "flexcontainer";
    private static String flexScrollContainerKey = "flexscrollcontainer";
    private static String gestureKey = "gesture";
    private static String browserKey = "browser";
    /**
     * Equals mapKey, so getLibraryRegistry files this proxy under automation.map, and its
     * namespace ends in .map.
     */
    private static String mapViewKey = "map";
    private static String richTextKey = "richtext";
    private static String boxKey = "box";
    private static String playbackKey = "playback";
    /**
     * Equals cameraKey, so this proxy is filed under automation.camera.
     */
    private static String cameraAltKey = "camera";
    private static String webSocketKey = "webSocket";
    private static String pageObjectModelKey = "pageObjectModel";
    /** The automation keys whose libraries are joined (the others stay declared: no part holds their library). */
    private static final List<String> automationKeys = Arrays.asList(automationKey, deviceKey, widgetKey, segmentedUiKey, textBoxKey, textAreaKey,
            switchKey, sliderKey, alertKey, appMenuKey,
            checkBoxGroupKey, radioButtonGroupKey, listBoxKey, pickerViewKey, dataGridKey, calendarKey, buttonKey,
            flexContainerKey, flexScrollContainerKey, gestureKey, browserKey, richTextKey, boxKey, playbackKey,
            tabPaneKey, pageObjectModelKey, mapViewKey, cameraAltKey);

    /**
     * Null until the first getLibraryRegistry call; after that, every call returns the same
     * Hashtable. Hashtable methods are synchronized, and Hashtable rejects null keys and values.
     */
    private static Hashtable<String, Object> libraryRegistry = null;

    /**
     * Builds the table on the first call only. The automation keys must be added last, because the
     * loop marks an entry as automation purely by its index, counting back automationKeys.size()
     * places from the end.
     */
    public static Hashtable<String, Object> getLibraryRegistry() {
        if (libraryRegistry == null) {
            List<String> libList = new ArrayList<String>();
            String[] basicLibraryKeyGroup =
                    {konyKey, applicationKey, formKey, locationKey, i18nKey, storeKey, netKey, themeKey, widgetClassKey
                            , globalKey};

            // The arrays only split the names into rows; everything lands in one list in the order
            // written. That order fixes each index, and with it the automation test and which of
            // two equal names gets the prefix.
            libList.addAll(Arrays.asList(basicLibraryKeyGroup));
            String[] miscLibraryGroup =
                    {cryptoKey, dbKey, osKey, phoneKey, pushKey, timerKey, browserClassKey, mapClassKey, segmentedUi2Key
                            , calendarClassKey};
            libList.addAll(Arrays.asList(miscLibraryGroup));
            String[] uiLibraryGroup =
                    {segmentedUiClassKey, uiKey, accelerometerKey, cameraKey, pickerViewClassKey, tabPaneClassKey, hybridKey
                            , dataGridClassKey};
            libList.addAll(Arrays.asList(uiLibraryGroup));
            String[] miscLibraryGroup2 =
                    {contactKey, dsKey, httpRequestClassKey, formDataClassKey, cameraClassKey, fileSystemClassKey, fileClassKey
                            , fileListClassKey};
            libList.addAll(Arrays.asList(miscLibraryGroup2));
            String[] miscLibraryGroup3 =
                    {rawBytesClassKey, modulesKey, workerKey, flexContainerClassKey, animationTransformClassKey, langKey, servicesClassKey, metricsServiceClassKey
                            , notificationSettingsKey};
            libList.addAll(Arrays.asList(miscLibraryGroup3));

            String[] miscLibraryGroup4 =
                    {localNotificationsKey, textBox2ClassKey, imageKey, imageClassKey, filterKey, filterClassKey, mapKey, nativeContainerClassKey, localAuthenticationKey};
            libList.addAll(Arrays.asList(miscLibraryGroup4));

            String[] miscLibraryGroup5 =
                    {ioKey, cordovaBrowserClassKey, domParserClassKey, domDocumentClassKey, uploadClassKey, mvcKey, toastClassKey, mediaKey, mediaClassKey, recordClassKey};
            libList.addAll(Arrays.asList(miscLibraryGroup5));

            String[] miscLibraryGroup6 =
                    {collectionViewClassKey, forceTouchKey, wearableKey, bottomSheetClassKey, paymentKey, keychainKey, automationInJsContextClassKey, browserSettingsClassKey, image2ClassKey};
            libList.addAll(Arrays.asList(miscLibraryGroup6));
            String[] miscLibraryGroup7 =
                    {reactNativeKey, canvasClassKey, imageClassifierClassKey, mlCameraClassKey, arRendererClassKey, safetyNetKey, gmsKey, nfcKey, jsNfcTagClassKey};
            libList.addAll(Arrays.asList(miscLibraryGroup7));
            // Appends the 28 automation keys after the 82 ordinary ones, so libList holds 110
            // names and librariesLength, set just below, becomes that size.
            libList.addAll(automationKeys);

            // The count covers every key added above. The groups hold 10, 10, 8, 8, 9, 9, 10, 9,
            // 9 and 27 keys, giving 109.
            KonyJavaScriptVM.librariesLength = libList.toArray(new String[]{}).length;

            // Filled as a local table and assigned to libraryRegistry only after the loop, so the
            // field stays null until every entry is in.
            Hashtable<String, Object> libLookup = new Hashtable<String, Object>();
            for (int i = 0; i < libList.size(); i++) {
                // With 110 names and 28 automation keys, indexes 82 through 109 are automation;
                // index 81, JSNFCTag, is the last ordinary one.
                boolean automation = i >= libList.size() - automationKeys.size();
                // An automation key that a library key already holds (map, camera) is entered under its namespace.
                String key = automation && libLookup.containsKey(libList.get(i)) ? automationKey + "." + libList.get(i) : libList.get(i);
                // The proxy keeps the bare name, and only the table key carries the prefix.
                // Example: at index 108 the name map is already present from index 51, so the
                // entry becomes automation.map, holding a proxy named map with the flag set. At
                // index 109, camera is already present from index 23 and becomes
                // automation.camera.
                libLookup.put(key, new LibraryProxy(libList.get(i), automation));
            }
            // From here on, calls return this table without rebuilding it or setting
            // librariesLength again.
            libraryRegistry = libLookup;
        }
        return libraryRegistry;
    }
}

package runtime;

import com.solvavo.libintf.JSLibrary;

/**
 * voltmx.media (registry key "media"; the Media and Record classes are
 * automation.MediaLibrary/RecordLibrary). The tree has no script method of this namespace yet, so
 * it lists none: a call answers "No such method".
 */
public final class MediaLib extends JSLibrary {

    @Override
    public String getNameSpace() {
        // Scripts call this namespace, which differs from the registry key "media".
        return "voltmx.media";
    }
}

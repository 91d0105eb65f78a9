/*
 * Exposes addEventListener and removeEventListener on upload objects to scripts. execute
 * dispatches by index into methodNames, passing the target, event name and handler, and
 * createInstance wraps each new VM object id in an UploadEventTarget.
 */
package ui.flex;

import com.solvavo.libintf.JSLibrary;

public final class UploadLibrary extends JSLibrary {
    private static String[] methodNames = {
            "addEventListener", "removeEventListener",
    };

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return null;
    }

    /**
     * Method indexes follow the methodNames order: 0 adds and 1 removes. Any other index does
     * nothing, and the method always returns null.
     */
    @Override
    public final Object[] execute(int method, Object[] args) {
        UploadEventTarget target = (UploadEventTarget) args[0];

        switch (method) {
            case 0:
                target.addListener((String) args[1], args[2]);
                break;

            case 1:
                target.removeListener((String) args[1], args[2]);
                break;
        }

        return null;
    }

    @Override
    public final Object createInstance(Object[] args, long id) {
        return new UploadEventTarget(id);
    }
}

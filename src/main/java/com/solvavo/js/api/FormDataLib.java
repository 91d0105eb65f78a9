package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The voltmx.net.FormData class: append(name, value) collects fields, delete(name) drops them;
 * an HttpRequest sends them url-encoded.
 */
public final class FormDataLib extends JSLibrary {

    @Override
    public final String getNameSpace() {
        return "voltmx.net";
    }

    @Override
    public final String[] getMethods() {
        return new String[]{"append", "delete"};
    }

    @Override
    public final Object createInstance(Object[] args, long jsObject) {
        return new FormData();
    }

    @Override
    public final Object[] execute(String name, Object[] args) {
        // Both methods need the form and a string field name; only append's value is optional.
        if (args.length < 2 || !(args[0] instanceof FormData) || !(args[1] instanceof String)) {
            throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.net.FormData." + name);
        }
        FormData form = (FormData) args[0];
        String field = (String) args[1];
        if (name.equals("append")) {
            // A missing value becomes "" and any other value its text, e.g. 3.0 becomes "3.0".
            // Repeated names are kept, in order.
            form.fields.add(new String[]{field, String.valueOf(args.length > 2 ? args[2] : "")});
        } else {
            // Walks backwards so a removal doesn't shift the entries still to check; every field
            // with that name goes.
            for (int i = form.fields.size() - 1; i >= 0; i--) {
                if (form.fields.get(i)[0].equals(field)) {
                    form.fields.remove(i);
                }
            }
        }
        return null;
    }

    static final class FormData {
        final List<String[]> fields = new ArrayList<String[]>();

        /**
         * e.g. the field "a b" with the value "x&y" encodes as "a+b=x%26y".
         */
        String encode() {
            StringBuilder out = new StringBuilder();
            try {
                for (String[] field : fields) {
                    // "&" goes before every field except the first.
                    out.append(out.length() == 0 ? "" : "&").append(URLEncoder.encode(field[0], "UTF-8")).append('=')
                            .append(URLEncoder.encode(field[1], "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                // Java always supports UTF-8, so this branch never runs.
                throw new IllegalStateException(e);
            }
            return out.toString();
        }
    }
}

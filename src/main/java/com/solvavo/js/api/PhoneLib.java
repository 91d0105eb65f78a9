package com.solvavo.js.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

/**
 * voltmx.phone: dial(number) opens the dialer with the number, sendSMS(number, text) the messaging
 * app with the message, openEmail(to, cc, bcc, subject, body, isHtml) the mail app; to/cc/bcc are
 * arrays of addresses.
 */
public final class PhoneLib extends JSLibrary {

    @Override
    public final String getNameSpace() {
        return "voltmx.phone";
    }

    @Override
    public final Object[] execute(String name, Object[] args) {
        Intent intent;
        switch (name) {
            case "dial":
                // Uri.fromParts encodes the number as the scheme-specific part, so characters such
                // as # are escaped and do not cut the URI short.
                intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", string(args, 0, name), null));
                break;
            case "sendSMS":
                intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", string(args, 0, name), null));
                // The message text is only added when it is a String. Otherwise the messaging app
                // opens empty.
                if (args.length > 1 && args[1] instanceof String) {
                    intent.putExtra("sms_body", (String) args[1]);
                }
                break;
            case "openEmail":
                intent = new Intent(Intent.ACTION_SEND);
                // HTML only when the sixth argument is exactly Boolean.TRUE. Any other value sends
                // plain text.
                boolean html = args.length > 5 && Boolean.TRUE.equals(args[5]);
                intent.setType(html ? "text/html" : "text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, addresses(args, 0));
                intent.putExtra(Intent.EXTRA_CC, addresses(args, 1));
                intent.putExtra(Intent.EXTRA_BCC, addresses(args, 2));
                if (args.length > 3 && args[3] instanceof String) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, (String) args[3]);
                }
                if (args.length > 4 && args[4] instanceof String) {
                    intent.putExtra(Intent.EXTRA_TEXT, (String) args[4]);
                }
                // The chooser wraps the send intent, with no title.
                intent = Intent.createChooser(intent, null);
                break;
            default:
                throw new LuaError(100, "Error", "voltmx.phone." + name + " is not supported");
        }
        // The activity context is preferred. Starting an activity from the application context
        // needs FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        Context context = KonyMain.getActContext() != null ? KonyMain.getActContext() : KonyMain.getAppContext();
        if (context == KonyMain.getAppContext()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return null;
    }

    private static String string(Object[] args, int index, String name) {
        if (index >= args.length || !(args[index] instanceof String)) {
            throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.phone." + name);
        }
        return (String) args[index];
    }

    /**
     * Only the array part of the table is read, each entry through String.valueOf. A missing or
     * non-table argument gives an empty array.
     */
    private static String[] addresses(Object[] args, int index) {
        if (index >= args.length || !(args[index] instanceof LuaTable)) {
            return new String[0];
        }
        LuaTable table = (LuaTable) args[index];
        String[] out = new String[table.list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = String.valueOf(table.list.get(i));
        }
        return out;
    }
}

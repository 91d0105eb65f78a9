/*
 * Builds a LuaTable of image metadata from an ExifInterface, covering location, capture time as
 * text and as milliseconds, EXIF version, and integer width, height and orientation. A null input
 * yields null. Missing values mostly become empty strings or zero rather than absent keys.
 * dateTimeInMilliSeconds is the exception: it is left out when no time attribute is found.
 */
package com.solvavo.api.util;

import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
* This class Normalizes the data from Exifinterface  corresponding to the expected type in Lua.
*
*/

public final class ExifInterfaceUtil {


    //Attribute Keys corresponding to the exif attribute tags defined by the ExifInterface.
    private static String[] attributeKeys = new String[]{"width", "height", "orientation"};
    /**
     * Parallel to attributeKeys, with the same index pairing a Lua key with its tag; the loop is
     * bounded by attributeKeys.length, so both arrays must stay the same length.
     */
    private static String[] exifTags = new String[]{ExifInterface.TAG_IMAGE_WIDTH, ExifInterface.TAG_IMAGE_LENGTH, ExifInterface.TAG_ORIENTATION};


    /**
     * Converts ExifInterface to a LuaTable.
     *
     * @param exifInterface
     * @return LuaTable
     */
    public static LuaTable toLuaTable(ExifInterface exifInterface) {
        if (exifInterface == null) {
            return null;
        }

        final LuaTable metaLuaTable = new LuaTable();
        final String cLAT = "latitude";
        final String cLON = "longitude";


        {
            double[] latLongVals = new double[2];
            LuaTable latLongVal = new LuaTable(0, 2);
            // getLatLong returns null when there is no GPS data, in which case both coordinates
            // are set to empty strings.
            if ((latLongVals = exifInterface.getLatLong()) != null) {
                latLongVal.setTable(cLAT, latLongVals[0]);
                latLongVal.setTable(cLON, latLongVals[1]);
            } else {
                latLongVal.setTable(cLAT, "");
                latLongVal.setTable(cLON, "");
            }
            metaLuaTable.setTable("location", latLongVal);
        }

        {
            // Prefers the original capture time and falls back to the general DateTime tag only
            // when it is absent.
            String time = exifInterface.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (time == null) {
                time = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            }
            // Concatenation turns a missing time into the literal text "null" rather than an empty
            // string.
            metaLuaTable.setTable("dateTime", time + "");
            Long timeInMilliSeconds = new Long(-1);
            if (!TextUtils.isEmpty(time)) {
                // Matches the EXIF colon-separated date layout; with no time zone set, the text is
                // read in the device's default zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                Date date = null;
                try {
                    date = dateFormat.parse(time);
                } catch (ParseException e) {
                    // On a parse failure, date stays null and the milliseconds key is set to an
                    // empty string below.
                    KonyApplication.getKonyLoggerInstance().log(2, "ExifInterfaceUtil", "date parse exception ::" + e.getMessage() + "time ::" + time);
                }
                if (date != null) {
                    timeInMilliSeconds = date.getTime();
                    metaLuaTable.setTable("dateTimeInMilliSeconds", timeInMilliSeconds.doubleValue());
                } else {
                    metaLuaTable.setTable("dateTimeInMilliSeconds", "");
                }
            }
        }

        {
            final String exifVersion = exifInterface.getAttribute(ExifInterface.TAG_EXIF_VERSION);
            metaLuaTable.setTable("exifVersion", exifVersion + "");
        }

        {
            int valInt;
            final int length = attributeKeys.length;
            for (int i = 0; i < length; i++) {
                // Tags that are missing or not numeric fall back to 0.
                valInt = exifInterface.getAttributeInt(exifTags[i], 0);
                metaLuaTable.setTable(attributeKeys[i], valInt);
            }
        }

        return metaLuaTable;
    }


}

// Stand-in for YouboraUtil of the analytics library com.npaw.youbora.lib6.
package com.npaw.youbora.lib6;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class YouboraUtil {

    private static final String[] BITRATE_UNITS = {"bps", "Kbps", "Mbps"};

    /** Such as 1280x720@2Mbps; a size of 0 or a bitrate of 0 leaves that part out. */
    public static String buildRenditionString(int width, int height, double bitrate) {
        StringBuilder rendition = new StringBuilder();
        if (width > 0 && height > 0) {
            rendition.append(width).append('x').append(height);
        }
        if (bitrate > 0) {
            int unit = 0;
            while (bitrate >= 1000 && unit < BITRATE_UNITS.length - 1) {
                bitrate /= 1000;
                unit++;
            }
            if (rendition.length() > 0) {
                rendition.append('@');
            }
            DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
            rendition.append(format.format(bitrate)).append(BITRATE_UNITS[unit]);
        }
        return rendition.toString();
    }
}

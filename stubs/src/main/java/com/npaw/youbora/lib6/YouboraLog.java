// Stand-in for YouboraLog of the analytics library com.npaw.youbora.lib6: writes to the console.
package com.npaw.youbora.lib6;

public class YouboraLog {

    public static void debug(String message) {
        System.out.println("[debug] " + message);
    }
}

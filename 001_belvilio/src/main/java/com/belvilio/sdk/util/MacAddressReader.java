/*
 * Reads the device MAC address from the kernel's sysfs files, running a shell cat process for
 * wlan0 and reading eth0 directly as a file. It returns an empty string when both sources fail.
 */
package com.belvilio.sdk.util;

import android.text.TextUtils;

import com.belvilio.sdk.ui2.StreamUtils;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Locale;

public class MacAddressReader {

    // 读取wlan0的MAC地址，失败时改读eth0
    public static String readMacAddress() {
        String retStr = "";
        InputStreamReader ins = null;
        LineNumberReader input = null;

        try {

            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            ins = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ins);

            String line = "";
            // Takes the first line the process prints, trimmed; if there is no output, readLine
            // returns null and the next pass ends the loop.
            for (;;) {
                if (line == null) {
                    break;
                }

                line = input.readLine();
                if (line != null) {
                    retStr = line.trim();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(ins);
            StreamUtils.closeQuietly(input);
        }


        if (TextUtils.isEmpty(retStr)) {

            try {
                // Upper-cased and cut to 17 characters, the length of six two-digit hex groups
                // joined by five colons; a shorter or missing file throws here and leaves the
                // result empty. The wlan0 value keeps its original case.
                retStr = readFileText("/sys/class/net/eth0/address")
                        .toUpperCase(Locale.getDefault()).substring(0, 17);
            } catch (Exception e) {

            }
        }

        return retStr;

    }

    private static String readAll(Reader reader) throws Exception {
        StringBuilder sb = new StringBuilder();
        int upperBound = 4096;
        char[] buf = new char[upperBound];
        int readBytes = -1;
        // Reads 4096-character chunks until read returns -1 at the end of the stream.
        while ((readBytes = reader.read(buf)) >= 0) {
            sb.append(buf, 0, readBytes);
        }
        return sb.toString();
    }

    private static String readFileText(String filePath) throws Exception {
        FileReader fr = new FileReader(filePath);
        String retStr = readAll(fr);
        StreamUtils.closeQuietly(fr);
        return retStr;
    }
}

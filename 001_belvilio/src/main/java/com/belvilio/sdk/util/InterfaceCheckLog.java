/*
 * Records calls to SDK interfaces for testing. startCheckInterface formats the call name and its
 * parameters, buffers that text in debug mode, and opens UnlockActivity to show it when a marker
 * file exists in SdkConstants.testDir and a game activity is available. flushLogToFile later
 * writes the whole buffer to one timestamped file and clears it. The remaining methods check URLs,
 * passwords and e-mail addresses.
 */
package com.belvilio.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.UnlockActivity;
import com.belvilio.sdk.config.SdkConstants;
import com.belvilio.sdk.ui2.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InterfaceCheckLog {

    public static final String checkInterfaceAction = "check_interface";
    public static final String parametersExtra = "parameters";
    public static final String maxLinesExtra = "max_lines";

    /**
     * Pending log entries shared by appendLog and flushLogToFile; null means nothing is buffered.
     */
    private static List<String> logBuffer;

    public static void flushLogToFile() {
        if(!SdkConstants.debugMode) {
            return;
        }
        if(logBuffer != null && logBuffer.size() > 0) {
            long curTime = System.currentTimeMillis();
            String timeStr = new SimpleDateFormat("yyyyMMdd-HH").format(new Date(curTime));
            // Files go under extraDir/logKey/<yyyyMMdd-HH>/<millis>.log, so flushes in the same
            // hour share a folder but each gets its own file.
            File file = new File(SdkConstants.extraDir, SdkConstants.logKey + File.separator + timeStr + File.separator + curTime + ".log");
            Logger.debug("saveLogDateToFile file: " + file.getAbsolutePath());
            if (!file.exists()) {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }

            try {
                FileWriter fileWriter = new FileWriter(file);
                for (String log : logBuffer) {
                    Logger.debug("saveLogDateToFile log: " + log);
                    fileWriter.append(log + "\n\n");
                }
                fileWriter.flush();
                fileWriter.close();
            } catch (IOException ex) {
            }

            // The buffer is dropped even when writing failed, but kept if the file could not be
            // created, because that path returns earlier.
            logBuffer = null;
        }
    }

    public static void startCheckInterface(String type, List<String> parameters) {
        Activity activity = Unlock.getGameActivity();

        if (SdkConstants.debugMode && activity != null) {
            Logger.showMessage(activity, "Test:UnlockInterface -> " + type + " is called", false);
        }

        File file = new File(SdkConstants.testDir, DigestUtils.md5String("snackbar"));
        StringBuilder sb = new StringBuilder(type + " -> ");
        boolean odd = true;
        for (String p : parameters) {
            // Parameters are laid out in pairs: the 1st, 3rd and so on start a new line and the
            // next one follows after a tab, so a, 1, b, 2 become the lines "[a]<tab>[1]" and
            // "[b]<tab>[2]" under the header.
            String parameter = ((odd) ? "\n" : "\t") + "[" + p + "]";
            sb.append(parameter);
            odd = !odd;
        }

        if (SdkConstants.debugMode) {
            appendLog(sb.toString());
        }

        if (activity != null && file.exists()) {
            Intent intent = new Intent(activity, UnlockActivity.class);
            intent.setAction(checkInterfaceAction);
            intent.setType(type);
            intent.putExtra(parametersExtra, sb.toString());
            // One line per pair plus the header: four parameters give (4 + 1) / 2 + 1 = 3, and
            // three parameters also give 3.
            intent.putExtra(maxLinesExtra, (parameters.size() + 1)/2 + 1);
            activity.startActivity(intent);
        }
    }

    public static boolean isHttpUrl(String url) {
        if(TextUtils.isEmpty(url)) {
            return false;
        }
        if(url.indexOf("https://") == 0 || url.indexOf("http://") == 0) {
            return true;
        }
        return false;
    }

    public static boolean isValidPassword (String password) {
        if(TextUtils.isEmpty(password)) {
            return false;
        } else {
            // Only the length is checked, 6 to 16 characters inclusive.
            if (password.length() >= 6 && password.length() <= 16) {
                return true;
            }
            return false;
        }
    }

    public static boolean isValidEmail(String emailStr) {

        final String EMAIL_REG = "^[A-Za-z0-9]+([-_.][A-Za-z0-9]+)*@([A-Za-z0-9]+[-_.])+[A-Za-z0-9]{2,5}$";
        return emailStr.matches(EMAIL_REG);

    }


    private static void appendLog(String log) {
        if(logBuffer == null) {
            logBuffer = new ArrayList<String>();
        }
        logBuffer.add(log);
    }
}

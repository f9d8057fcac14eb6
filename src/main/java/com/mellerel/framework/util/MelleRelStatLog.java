/*
 * Forwards a stat as an analysis event, with the enum name (for example ERROR) as the label and an
 * empty extra.
 */
package com.mellerel.framework.util;

import com.elvano.analysis.AnalysisSDK;

public class MelleRelStatLog {

    public enum StatType {
        ERROR
    }

    public static void log(StatType type, String eventId, String desc, String detail) {
        AnalysisSDK.getInstance().reportEvent(eventId, type.name(), desc, detail, "");
    }
}

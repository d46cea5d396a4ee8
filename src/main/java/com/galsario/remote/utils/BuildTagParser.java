package com.galsario.remote.utils;

import android.text.TextUtils;

public class BuildTagParser {
    private String versionTag = null;

    /*
     * The version string is split on "@@@@@@". The first element is the plain version;
     * an element starting with "@@@" carries the tag in its third "@@@" part; the elements
     * "dvmtest" and "beta" switch on the matching flags.
     */
    public BuildTagParser(String fullVersion) {
        // Both flags are reset first, so only markers in this version string can turn them on.
        AppConfig.setNetworkDebug(false);
        AppConfig.setDebugLogging(false);
        String ver = "", engRelease="";
        String[] elements = fullVersion.split("@@@@@@");
        // split returns an empty array when the string holds only separators, as with "@@@@@@",
        // and the tag is then empty.
        if (elements == null || elements.length <= 0){
            versionTag = ver;
            return;
        }

        // For "1.0@@@@@@@@@a@@@b" the elements are "1.0" and "@@@a@@@b". The second splits into
        // "", "a" and "b", so the tag becomes "b", which wins over "1.0".
        for(int i=0; i<elements.length; i++) {
            if (elements[i].startsWith("@@@")) {
                String[] inElem= elements[i].split("@@@");
                if (inElem != null && inElem.length>0) {
                    if (inElem.length > 2) {
                        engRelease = inElem[2];
                    }
                }

            } else if (i == 0) {
                if (!TextUtils.isEmpty(elements[0])) {
                    ver = elements[0];
                }
            } else if (i > 0) {
                if ("dvmtest".equals(elements[i])) {
                    AppConfig.setNetworkDebug(true);
                } else if ("beta".equals(elements[i])) {
                    AppConfig.setDebugLogging(true);
                }
            }
        }

        versionTag = (!TextUtils.isEmpty(engRelease)) ? engRelease : ver;
    }

    public String getVersionTag() {
        return versionTag;
    }
}

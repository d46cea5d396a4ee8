/*
 * Copies the result code, title and text from a FulongPromoEvent into public fields and checks
 * whether that result is one of ten fixed codes. The constructor reads the event's message, so the
 * title and text come from the same message object. setTag stores an extra label that
 * isKnownResult does not use.
 */
package com.galsario.remote.bean;

import com.galsario.remote.cloud.xml.FulongPromoEvent;

import java.io.Serializable;

public class FulongPromoBean implements Serializable {


    private final String code82000 = "82000";
    private final String code84045 = "84045";
    private final String code84035 = "84035";
    private final String code84165 = "84165";
    private final String code84034 = "84034";
    private final String code84161 = "84161";
    private final String code84162 = "84162";
    private final String code85030 = "85030";
    private final String code84036 = "84036";
    private final String code84042 = "84042";



    public String result;
    public String title;
    public String text;
    private String tag;

    public FulongPromoBean(FulongPromoEvent event) {
        result = event.getResult();
        title = event.getMessage().getTitle();
        text = event.getMessage().getText();
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * The comparison is case-insensitive and made on each constant's equalsIgnoreCase, so a null
     * result gives false rather than an exception. For example, "84045" gives true and "84046"
     * gives false.
     */
    public boolean isKnownResult(){
        return (code82000.equalsIgnoreCase(result) || code84045.equalsIgnoreCase(result)
                || code84035.equalsIgnoreCase(result) || code84165.equalsIgnoreCase(result)
                || code84034.equalsIgnoreCase(result) || code84161.equalsIgnoreCase(result)
                || code84162.equalsIgnoreCase(result) || code85030.equalsIgnoreCase(result)
                || code84036.equalsIgnoreCase(result) || code84042.equalsIgnoreCase(result)

        ) ;


    }

}

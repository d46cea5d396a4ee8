/*
 * Keeps a short history of usage events in a CSV file. init, once tracking is enabled, picks
 * external storage if it is mounted and writable, otherwise the app's private files. It then loads
 * the existing rows into an in-memory list. recordEvent stamps a record with today's date and
 * passes it to commitRecord, which appends it, keeps the ten newest entries and rewrites the whole
 * file. setEnabled(true) and then init must run before records are committed, because records is
 * only created in init.
 */
package com.galsario.remote.tracking;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingAgent {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Tracking");
    private ArrayList<TrackingEntry> records = null;
    private String logFilePath = null;
    private boolean initialized = false;
    private boolean externalStorage = false;
    /**
     * Static switch checked by init and commitRecord; recordEvent builds a record regardless, but
     * commitRecord drops it while tracking is disabled.
     */
    private static boolean enabled = false;


    public static ArrayList<TrackingEntry> getRecords() {
        return getInstance().records;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    private static TrackingAgent instance = null;
    private TrackingAgent()
    {
    }

    private synchronized static TrackingAgent getInstance() {
        if (instance == null) {
            instance = new TrackingAgent();
        }
        return instance;
    }

    public static void init(Context context) {
        TrackingAgent ta = getInstance();

        // While disabled nothing is set up and initialized stays false, so a later init after
        // enabling still runs.
        if (!enabled) {
            return;
        }

        // Calls after the first enabled init are no-ops and keep the loaded list.
        if (ta.initialized) {
            return;
        }

        ta.records = new ArrayList<TrackingEntry>();

        //check to use private or external storage
        String state = Environment.getExternalStorageState();
        File extDir = Environment.getExternalStorageDirectory();
        if (Environment.MEDIA_MOUNTED.equals(state) && extDir.canWrite()) {
            ta.externalStorage = true;
        }

        //build the file object
        if (ta.externalStorage) {
            LOG.trace("init tracking agent on external storage");
            ta.logFilePath = extDir.getPath() + "/tracking_log.csv";
        } else {
            LOG.trace("init tracking agent on private storage");
            // the private file lives in the app's files directory, where commitRecord writes it
            ta.logFilePath = context != null
                    ? context.getFileStreamPath("tracking_log.csv").getPath()
                    : "tracking_log.csv";
        }

        // read in the records
        try {
            // A missing file, e.g. on first run, throws here and is only traced, leaving records
            // empty but marked initialized.
            BufferedReader br = new BufferedReader(new FileReader(ta.logFilePath));
            String line;

            while ((line = br.readLine()) != null) {
                LOG.trace("initAgent -- read line:{}", line);
                String[] parts = line.split(",");
                // Fields are split on plain commas. Lines with fewer than four parts are logged
                // and skipped, and any parts after the fourth are ignored.
                if (parts != null && parts.length >= 4) {
                    TrackingRecord rd = new TrackingRecord();
                    rd.setDate(parts[0]);
                    rd.setSource(parts[1]);
                    rd.setEvent(parts[2]);
                    rd.setDetail(parts[3]);
                    ta.records.add(rd);
                    LOG.trace("initAgent -- read record:{}", rd.toString());
                } else {
                    LOG.error("initAgent -- wrong line content");
                }
            }

            br.close();
        } catch (Exception e) {
            LOG.trace("initAgent Exception:{} - ", e.toString());
        }

        ta.initialized = true;
    }

    public synchronized static void recordEvent(Context context, String source, String event, String detail) {
        LOG.trace("");
        TrackingRecord rd = new TrackingRecord();
        // Only the day is kept, in yyyy-MM-dd form.
        rd.setDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        rd.setSource(source);
        rd.setEvent(event);
        rd.setDetail(detail);

        commitRecord(context, rd);
    }

    public synchronized static void commitRecord(Context context, TrackingRecord tr) {
        LOG.trace("");
        if (!enabled) {
            return;
        }

        if (tr == null) {
            return;
        }

        TrackingAgent ta = getInstance();

        // remove the oldest item if we've maxed out
        ta.records.add(tr);
        // The record is added first and the list trimmed after: with ten stored, the eleventh add
        // makes eleven and index 0 is removed, so the file holds at most ten rows.
        if (ta.records.size() > 10) {
            ta.records.remove(0);
        }

        // write out each item to a file

        StringBuffer sb = new StringBuffer();
        // Each record's toString already ends in a newline, so concatenating them yields one CSV
        // row per record.
        for (TrackingEntry rec : ta.records) {
            sb.append(rec.toString());
        }

        FileOutputStream fop = null;
        try {
            // The file is rewritten, not appended, in the location chosen by init; the private
            // branch needs a non-null context.
            if (ta.externalStorage) {
                fop = new FileOutputStream(new File(
                        Environment.getExternalStorageDirectory() + "/",
                        "tracking_log.csv"));
            } else {
                fop = context.openFileOutput("tracking_log.csv",
                        Context.MODE_PRIVATE);
            }

            fop.write(sb.toString().getBytes());
            fop.close();
            LOG.trace("commit tracking file:{}", ta.logFilePath);

        } catch (Exception e) {
            LOG.error("commit exception:{}", e);
        } finally {
            if (fop != null) {
                try {
                    fop.close();
                } catch (Exception e) {
                    LOG.trace("commit close exception:{}", e.toString());
                }
            }
        }
    }

    public static void setEnabled(boolean enabled) {
        TrackingAgent.enabled = enabled;
    }
}

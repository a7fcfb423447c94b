/*
 * Keeps a small persistent property store for app-run bookkeeping and counts tracked events and
 * screens. The constructor loads the store through initStore, then either starts AppRunNumber at 0
 * and records AppStartTimeFirst or increments the run number, and writes the store back through
 * loadState. destroy stamps AppStopTimeLast and writes the store again. trackEvent and trackScreen
 * forward to the sendEvent and sendScreen hooks, which do nothing here, and each adds one to
 * eventCount. startSession calls onSessionStart and then logs an App START event labelled with the
 * run number.
 */
package app.analytics2;

import ads.sort.Disposable;
import app.property.HasProperties;
import app.property.PropertyBag;
import app.resource.ResourceBank;
import app.resource.ResourceUtil;
import app.serial.Persistent;
import app.uri.UriUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class AnalyticsSession implements Disposable, Persistent, HasProperties {
    /**
     * Record key shared by initStore and loadState, so the load and the save address the same
     * stored record.
     */
    protected static final String TRACKER_NAME = UriUtil.buildUri("dpsf", "analytics", null);
    protected String productName;
    protected String productVersion;
    private final ResourceBank config;
    protected final String prefix;
    private int eventCount;
    protected final PropertyBag store;

    /**
     * isLimitReached compares strictly, so with 32 it turns true only at the 33rd tracked event or
     * screen.
     */
    private int maxEvents = 32;

    public AnalyticsSession(ResourceBank config) {
        this.config = config;
        this.prefix = null;
        this.store = new PropertyBag(4);
        initStore();
        if (store.get("AppRunNumber") == null) {
            store.setInt("AppRunNumber", 0);
            store.setLong("AppStartTimeFirst", System.currentTimeMillis());
        } else {
            store.setInt("AppRunNumber", store.getInt("AppRunNumber") + 1);
        }
        loadState();
    }

    @Override
    public void readState(DataInput input) throws IOException {
        store.readFrom(input);
    }

    /**
     * shouldReset returns true here, so the count is always zeroed unless a subclass overrides it.
     */
    public final void resetIfDue() {
        if (shouldReset()) {
            eventCount = 0;
        }
    }

    public boolean isLimitReached() {
        return eventCount > maxEvents;
    }

    public boolean hasEvents() {
        return eventCount > 0;
    }


    protected boolean shouldReset() {
        return true;
    }

    @Override
    public final void destroy() {
        // The count is reset only if something was tracked, but the stop time and the save happen
        // in every case.
        if (hasEvents()) {
            resetIfDue();
        }
        recordStopTime();
        loadState();
    }

    public void sendEvent(String category, String action, String label, int value) {
    }

    protected void sendScreen(String screen) {
    }

    public final void flushPending() {
        onFlushPending();
    }

    public boolean isDebugMode() {
        return false;
    }

    public boolean initStore() {
        return ResourceUtil.loadRecord(this, config, TRACKER_NAME, 11, 0, null);
    }

    public void trackEvent(String category, String action, String label, int value) {
        // A non-null prefix is joined to the category with a dot, so prefix ui and category App
        // give ui.App; trackScreen joins without a dot.
        sendEvent(prefix != null ? prefix + "." + category : category, action, label, value);
        ++eventCount;
    }

    public final void trackScreen(String screen) {
        sendScreen(prefix != null ? prefix + screen : screen);
        ++eventCount;
    }

    @Override
    public final PropertyBag getPropertyBag() {
        return store;
    }
    protected void recordStopTime() {
        store.setLong("AppStopTimeLast", System.currentTimeMillis());
    }

    protected void onFlushPending() {
    }

    protected void onSessionStart() {
    }

    protected void onSessionStop() {
    }

    public boolean loadState() {
        // Writes the store through ResourceUtil.saveRecord under TRACKER_NAME, the counterpart of
        // initStore's loadRecord, and returns its result.
        return ResourceUtil.saveRecord(this, config, TRACKER_NAME, 11, 0, null);
    }

    public void setProductInfo(String name, String version) {
        productName = name;
        productVersion = version;
    }

    public final void startSession() {
        onSessionStart();
        // The label is the run number as text: the first run logs 0 and the third run logs 2.
        trackEvent("App", "START", "" + store.getInt("AppRunNumber"), 0);
    }

    public final void endSession() {
        onSessionStop();
    }
    @Override
    public void writeState(DataOutput output) throws IOException {
        store.writeTo(output);
    }
}

// Stand-in for the vendor MBaaS client SDK (com.wellato.sdk), which can't be had: buffers metrics events in memory instead of sending them.
package com.wellato.sdk.services.metrics;

import com.wellato.sdk.common.KonyException;

import java.util.ArrayList;
import java.util.List;

public class MetricsService {
    public enum EventType {
        EVENT_TYPE_FORM_ENTRY, EVENT_TYPE_FORM_EXIT, EVENT_TYPE_GESTURE, EVENT_TYPE_CRASH, EVENT_TYPE_CUSTOM, EVENT_TYPE_ERROR,
        EVENT_TYPE_EXCEPTION, EVENT_TYPE_ORIENTATION, EVENT_TYPE_SERVICE_REQUEST, EVENT_TYPE_SERVICE_RESPONSE, EVENT_TYPE_TOUCH
    }

    public enum EventConfigType {
        CONF_TYPE_BUFFER, CONF_TYPE_INSTANT
    }

    private final List<Object[]> buffer = new ArrayList<Object[]>();
    private EventConfigType configType = EventConfigType.CONF_TYPE_BUFFER;
    private int maxEvents = 1000;
    private int autoFlushCount;
    private String userId;
    private String flowTag;
    private String sessionId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFlowTag(String flowTag) throws KonyException {
        if (flowTag != null && flowTag.length() > 256) {
            throw new KonyException("Flow tag too long");
        }
        this.flowTag = flowTag;
    }

    public String getFlowTag() {
        return flowTag;
    }

    public void clearFlowTag() {
        flowTag = null;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setEventConfig(EventConfigType type, int maxEvents, int autoFlushCount) throws KonyException {
        if (type == null || maxEvents < 0 || autoFlushCount < 0) {
            throw new KonyException("Invalid event config");
        }
        configType = type;
        this.maxEvents = maxEvents;
        this.autoFlushCount = autoFlushCount;
    }

    /** Buffered events are flushed whenever this many are waiting (0: only on flushEvents). */
    public void setBatchSize(int count) {
        autoFlushCount = Math.max(0, count);
    }

    /** Buffers the event (instant mode, or a full batch, flushes); the oldest event is dropped when full. */
    public void sendEvent(EventType type, String subType, String formId, String widgetId, String flowTag, String metaData) {
        if (type == null) {
            return;
        }
        buffer.add(new Object[]{type, subType, formId, widgetId, flowTag != null ? flowTag : this.flowTag, metaData, userId, sessionId});
        if (configType == EventConfigType.CONF_TYPE_INSTANT || (autoFlushCount > 0 && buffer.size() >= autoFlushCount)) {
            flushEvents();
        } else if (maxEvents > 0 && buffer.size() > maxEvents) {
            buffer.remove(0);
        }
    }

    public void sendCustomMetrics(String groupId, Object metrics) {
        sendEvent(EventType.EVENT_TYPE_CUSTOM, groupId, null, null, null, String.valueOf(metrics));
    }

    public void reportError(String code, String type, String message, String details) throws KonyException {
        sendEvent(EventType.EVENT_TYPE_ERROR, type, null, null, null, code + ": " + message + " " + details);
    }

    public void reportHandledException(String code, String type, String message, String details) throws KonyException {
        sendEvent(EventType.EVENT_TYPE_EXCEPTION, type, null, null, null, code + ": " + message + " " + details);
    }

    /** Drops the buffered events (there is no server to send them to). */
    public void flushEvents() {
        buffer.clear();
    }
}

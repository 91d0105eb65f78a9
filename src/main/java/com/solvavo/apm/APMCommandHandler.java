package com.solvavo.apm;

/**
 * Runs a metrics-service call for APMMetricsLib: args[0] is the KonyAPMMetricsService, the rest
 * are the script's arguments. Codes: 0 setSessionId, 1 setUserId, 2 setEventConfig, 3 sendEvent,
 * 4 setFlowTag, 5 getFlowTag, 6 clearFlowTag, 7 reportError, 8 reportHandledException,
 * 9 setEventTracking, 10 getEventTracking, 11 flushEvents, 12 sendCustomMetrics, 16 setBatchSize.
 * Only the getters answer a value.
 */
public final class APMCommandHandler {

    private APMCommandHandler() {
    }

    public static Object handle(int code, Object[] args) {
        // args[0] must be the service: another type throws ClassCastException, an empty array an
        // index error.
        KonyAPMMetricsService service = (KonyAPMMetricsService) args[0];
        switch (code) {
            case 0: service.setSessionId(args); break;
            case 1: service.setUserId2(args); break;
            case 2: service.setEventConfig(args); break;
            case 3: service.sendEvent2(args); break;
            case 4: service.setEventFlowTag(args); break;
            // The two getters return straight from the switch; every other command answers null.
            case 5: return service.getEventFlowTag();
            case 6: service.clearEventFlowTag(); break;
            case 7: service.reportError(args); break;
            case 8: service.reportHandledException(args); break;
            case 9: service.setEventTracking(args); break;
            case 10: return service.getEventTracking();
            case 11: service.flushEvents(); break;
            case 12: service.sendCustomMetrics(args); break;
            case 16: service.setBatchSize(args); break;
            // Codes 13 to 15 and anything past 16 are not handled and end here.
            default: throw new IllegalArgumentException("Unknown metrics command " + code);
        }
        return null;
    }
}

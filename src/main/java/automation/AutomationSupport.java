package automation;

import org.java_websocket.client.WebSocketClient;

/**
 * The extra WebSocket of an automation run (jasmine status events go out on it when it is open).
 * Each run starts with init(), which drops the socket of the run before.
 */
public final class AutomationSupport {
    public static boolean webSocketEnabled = false;
    private static WebSocketClient webSocketClient = null;

    private AutomationSupport() {
    }

    public static synchronized void init() {
        // Only an open socket is closed. A closed one is just dropped.
        if (webSocketClient != null && webSocketClient.isOpen()) {
            webSocketClient.close();
        }
        webSocketClient = null;
        // Both are reset, so a new run has no socket until one is set.
        webSocketEnabled = false;
    }

    public static synchronized WebSocketClient getWebSocketClient() {
        return webSocketClient;
    }
}

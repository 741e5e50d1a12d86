/*
 * Part of the cloud stand-in (CloudStandIn): the maker's content service, which the hub's config
 * names as its content hosts (channel search, a household's preferences, a device's lineup, a
 * provider's channels, station images). Routes under /content/.
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public final class CloudContentSide {

    /** Answers one request of the content service; route is the path after /content/. */
    void handle(HttpExchange ex, String route) throws IOException {
        CloudStandIn.send(ex, 404, "text/plain", "no content route " + route);
    }
}

// Part of the stand-in server that replaces the app's missing back end (not the real server).
package stubserver;

/** One endpoint: computes a reply from the request and the server's state. */
@FunctionalInterface
public interface Route {
    Reply handle(Req req) throws Exception;
}

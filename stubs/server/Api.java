// Replacement server (see Server): one API module; answers null for an action it does not know.
package server;

public interface Api {
	Object call(String action, Req r) throws Exception;
}

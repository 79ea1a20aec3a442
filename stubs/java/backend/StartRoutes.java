/*
 * Part of the backend replacement (see Backend.java): the start endpoints.
 */
package backend;

final class StartRoutes {
    private StartRoutes() {
    }

    static void register(Backend b) {
    }
}

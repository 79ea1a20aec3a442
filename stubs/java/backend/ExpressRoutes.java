/*
 * Part of the backend replacement (see Backend.java): the express endpoints.
 */
package backend;

final class ExpressRoutes {
    private ExpressRoutes() {
    }

    static void register(Backend b) {
    }
}

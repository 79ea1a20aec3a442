/*
 * Part of the backend replacement (see Backend.java): the center endpoints.
 */
package backend;

final class CenterRoutes {
    private CenterRoutes() {
    }

    static void register(Backend b) {
    }
}

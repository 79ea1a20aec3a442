/*
 * Part of the backend replacement (see Backend.java): the profile endpoints.
 */
package backend;

final class ProfileRoutes {
    private ProfileRoutes() {
    }

    static void register(Backend b) {
    }
}

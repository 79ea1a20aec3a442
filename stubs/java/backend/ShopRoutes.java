/*
 * Part of the backend replacement (see Backend.java): the shop endpoints.
 */
package backend;

final class ShopRoutes {
    private ShopRoutes() {
    }

    static void register(Backend b) {
    }
}

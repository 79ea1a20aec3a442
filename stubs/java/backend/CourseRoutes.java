/*
 * Part of the backend replacement (see Backend.java): the course endpoints.
 */
package backend;

final class CourseRoutes {
    private CourseRoutes() {
    }

    static void register(Backend b) {
    }
}

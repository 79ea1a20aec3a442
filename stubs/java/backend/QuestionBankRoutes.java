/*
 * Part of the backend replacement (see Backend.java): the questionbank endpoints.
 */
package backend;

final class QuestionBankRoutes {
    private QuestionBankRoutes() {
    }

    static void register(Backend b) {
    }
}

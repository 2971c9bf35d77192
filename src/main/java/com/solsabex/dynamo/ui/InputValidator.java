package com.solsabex.dynamo.ui;

public final class InputValidator {
    public interface InputListener {
        void onActionSelected(int action);

        void onTextSubmitted(String text);
    }

    public static boolean isAlphanumeric(String text) {
        if (text == null || text.isEmpty()) return true;
        // The whole string must consist of 1 or more of the following characters:
        // a ~ z, A ~ Z, or 0 ~ 9 giving you all the alphanumeric characters.
        return text.matches("^[A-Za-z0-9]+");
    }

    public static boolean isWithinMaxLength(String text) {
        return text.length() <= 15;
    }

    public static final class InputAction {
        public static final int CONFIRM = 1;
        public static final int RESET = 2;

        private static final int[] ALL_ACTIONS = {CONFIRM, RESET};

        protected InputAction() {}
    }
}

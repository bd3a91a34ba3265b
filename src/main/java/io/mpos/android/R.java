package io.mpos.android;

/**
 * Resource ids referenced by the library.
 */
public final class R {

    /**
     * Make constructor private so R can only be instanciated from within it's class definition.
     */
    private R() {
    }

    public static final class string {

        public static final int androidx_startup = 0x7f120026;

        /**
         * Make constructor private so string can only be instanciated from within it's class definition.
         */
        private string() {
        }
    }

}

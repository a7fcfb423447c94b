package u9;

/**
 * Stand-in for the consent SDK's request parameters (named u9.d_2 by its callers), which no
 * package registry serves: whether the player is tagged as under the age of consent.
 */
public final class d_2 {

    private final boolean underAgeOfConsent;

    d_2(boolean underAgeOfConsent) {
        this.underAgeOfConsent = underAgeOfConsent;
    }

    /** Settings that would fake a region for testing; the game passes none. */
    public static final class DebugSettings {

        private DebugSettings() {
        }
    }

    /** Builds the request parameters. */
    public static final class a_2 {

        private boolean underAgeOfConsent;

        public a_2 setTagForUnderAgeOfConsent(boolean underAge) {
            underAgeOfConsent = underAge;
            return this;
        }

        /** The game passes null: no region is faked. */
        public a_2 setConsentDebugSettings(DebugSettings settings) {
            return this;
        }

        public d_2 build() {
            return new d_2(underAgeOfConsent);
        }
    }
}

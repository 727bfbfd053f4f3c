package zendesk.core;

/**
 * Stand-in for the Zendesk core SDK's anonymous identity (the support-desk SDK is not served by
 * any registry). With no help desk behind it, the name and e-mail are not kept.
 */
public class AnonymousIdentity implements Identity {

    private AnonymousIdentity() {
    }

    public static class Builder {

        public Builder withNameIdentifier(String name) {
            return this;
        }

        public Builder withEmailIdentifier(String email) {
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity();
        }
    }
}

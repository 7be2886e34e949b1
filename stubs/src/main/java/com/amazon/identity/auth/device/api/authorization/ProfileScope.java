// Stand-in for Login with Amazon's ProfileScope: the customer-profile scopes.
package com.amazon.identity.auth.device.api.authorization;

/**
 * Unlike Login with Amazon, this stub offers no userId scope.
 */
public class ProfileScope implements Scope {

    private final String name;

    private ProfileScope(String name) {
        this.name = name;
    }

    public static Scope profile() {
        return new ProfileScope("profile");
    }

    public static Scope postalCode() {
        return new ProfileScope("postal_code");
    }

    @Override
    public String getName() {
        return name;
    }
}

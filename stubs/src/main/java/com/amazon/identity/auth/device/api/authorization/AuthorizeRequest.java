// Stand-in for Login with Amazon's AuthorizeRequest: the scopes to authorize in a request context.
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AuthorizeRequest {

    private final RequestContext requestContext;
    private final List<Scope> scopes;

    private AuthorizeRequest(Builder builder) {
        this.requestContext = builder.requestContext;
        this.scopes = builder.scopes;
    }

    RequestContext getRequestContext() {
        return requestContext;
    }

    List<Scope> getScopes() {
        return scopes;
    }

    public static class Builder {
        private final RequestContext requestContext;
        private final List<Scope> scopes = new ArrayList<>();

        public Builder(RequestContext requestContext) {
            this.requestContext = requestContext;
        }

        public Builder addScopes(Scope... scopes) {
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public AuthorizeRequest build() {
            return new AuthorizeRequest(this);
        }
    }
}

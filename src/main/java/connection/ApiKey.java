/*
 * Identifies an API client by its Api, options and account name, for use as a hash key such as in
 * the result maps of MultiResultCollector. Instances come only from create and all three fields
 * are final. The hash is taken once from the same three fields that equals compares, so equal keys
 * always share a hash.
 */
package connection;

import app.api.Api;
import app.api.ObjectUtils;

public final class ApiKey<O extends Api.ApiOptions> {

    private final Api<O> api;
    private final O options;
    private final String accountName;
    private final int hash;

    private ApiKey(Api<O> zAPI, O zOptions, String accountName) {
        this.api = zAPI;
        this.options = zOptions;
        this.accountName = accountName;
        // Computed once here, since none of the three fields can change afterwards.
        this.hash = ObjectUtils.hashOf(this.api, this.options, this.accountName);
    }

    /**
     * Creates an API key.
     */
    public static <O extends Api.ApiOptions> ApiKey<O> create(Api<O> api, O options, String accountName) {
        return new ApiKey<O>(api, options, accountName);
    }

    public final String getApiName() {
        return this.api.getName();
    }

    @Override
    public final boolean equals(Object object) {
        if (object == null) {
            return false;
        } else if (object == this) {
            return true;
        } else if (!(object instanceof ApiKey)) {
            return false;
        } else {
            ApiKey apiKey = (ApiKey) object;
            return ObjectUtils.isEqual(api, apiKey.api)
                    && ObjectUtils.isEqual(options, apiKey.options)
                    && ObjectUtils.isEqual(accountName, apiKey.accountName);
        }
    }

    /** Returns the hash computed at construction. */
    @Override
    public final int hashCode() {
        return this.hash;
    }
}

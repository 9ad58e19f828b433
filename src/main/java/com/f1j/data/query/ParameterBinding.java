/*
 * Holds a query parameter together with its required and cached flags. All three values are set
 * only in the constructor and are read back through the getters.
 */
package com.f1j.data.query;

public class ParameterBinding {
    private boolean cached;
    private DatabaseQueryParameter parameter;
    private boolean required;
    
    public ParameterBinding(final DatabaseQueryParameter parameter, final boolean required, final boolean cached) {
        this.parameter = parameter;
        this.required = required;
        this.cached = cached;
    }
    
    public DatabaseQueryParameter getParameter() {
        return this.parameter;
    }
    
    public boolean isRequired() {
        return this.required;
    }
    
    public boolean isCached() {
        return this.cached;
    }
}

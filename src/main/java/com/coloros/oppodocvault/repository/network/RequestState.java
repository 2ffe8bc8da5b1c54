/*
 * Holds mutable state for a network request: its RequestType and whether it may be retried or has
 * been cancelled. The fields start as null and false until set.
 */
package com.coloros.oppodocvault.repository.network;

public class RequestState {
    private NetworkHelper.RequestType requestType;
    private boolean retryable;
    private boolean cancelled;

    public NetworkHelper.RequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(NetworkHelper.RequestType requestType) {
        this.requestType = requestType;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}

package com.yd.saas.hm.adx.util.http.able;

/**
 * Something that can be cancelled. Cancelling only sets a flag; the worker doing the job checks it.
 */
public interface Cancelable {

    /**
     * Cancel the job.
     */
    void cancel();

    /**
     * Whether cancel() has been called.
     */
    boolean isCanceled();
}

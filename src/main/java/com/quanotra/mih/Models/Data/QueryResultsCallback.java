/*
 * Callers must null-check the result and cast it to the type their query produces.
 */
package com.quanotra.mih.Models.Data;

/**
 * Receives the outcome of an asynchronous query. The result's type depends on the query; null means
 * the query failed or found nothing.
 */
public interface QueryResultsCallback {
    void onCompleted(Object results);
}

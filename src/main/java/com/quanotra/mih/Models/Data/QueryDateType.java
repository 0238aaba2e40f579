/*
 * Three-way classification with no data.
 */
package com.quanotra.mih.Models.Data;

/**
 * Where a queried date lies relative to now.
 */
public enum QueryDateType {
    TODAY,
    YESTERDAY,
    OTHER
}

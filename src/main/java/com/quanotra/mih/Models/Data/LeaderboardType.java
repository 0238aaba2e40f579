/*
 * Three kinds with no data of their own.
 */
package com.quanotra.mih.Models.Data;

/**
 * The leaderboards; the name is what the server gets as "type".
 */
public enum LeaderboardType {
    STEPS,
    CALORIES,
    DISTANCE
}

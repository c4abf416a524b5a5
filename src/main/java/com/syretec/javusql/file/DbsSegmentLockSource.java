/*
 * Callback through which a DbsSegment invalidates each lock source registered on it.
 */
package com.syretec.javusql.file;

public interface DbsSegmentLockSource {

  void invalidateLock(DbsSegment seg);
}

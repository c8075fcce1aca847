/*
 * Immutable holder for a connection pool's size and its wait time in milliseconds, both fixed at
 * construction.
 */
package com.pelderio.arca.internal;

public class ConnectionPoolInfo {
  private int poolSize;
  private int poolWaitMS;

  public ConnectionPoolInfo(int poolSize, int poolWaitMS) {
    this.poolSize = poolSize;
    this.poolWaitMS = poolWaitMS;
  }

  public int getPoolSize() {
    return this.poolSize;
  }

  public int getPoolWaitMS() {
    return this.poolWaitMS;
  }
}

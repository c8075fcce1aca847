package com.pelderio.arca.internal;

import com.pelderio.arca.config.ARCAGenConfig;
import com.pelderio.arca.config.ARCAGenSysPoolCfg;

/**
 * Snapshot of the directory connection settings and the two pool settings, taken from the
 * configuration at construction.
 */
public class SystemManager {
	/* system administration parameters */
	private ConnectionPoolInfo authenticatedConnectionPoolInfo;
	private ConnectionPoolInfo defaultConnectionPoolInfo;
	private String serverListString;
	private String[] serverListArray;
	private int sizeLimit;
	private int timeLimitMS;
	private int connectionTimeoutMS;
	private long alternativeConnectionDurationMS;
	private long entryTimeoutMS;

	/**
	 * Instanciates a new system manager.
	 * 
	 * @param generalConfig
	 *            the ARCAGen configuration
	 */
	public SystemManager(ARCAGenConfig generalConfig) {
		// The string and array forms of the server list are both stored as the configuration
		// returns them. Nothing here checks that they agree.
		this.serverListString = generalConfig.getSystemConfig().getDirectoryConfig().getServerListString();
		this.serverListArray = generalConfig.getSystemConfig().getDirectoryConfig().getServerListArray();
		this.sizeLimit = generalConfig.getSystemConfig().getDirectoryConfig().getSizeLimit();
		// Time limit and connection timeout are int milliseconds. The alternative connection
		// duration and the entry timeout are long milliseconds.
		this.timeLimitMS = generalConfig.getSystemConfig().getDirectoryConfig().getTimeLimitMS();
		this.connectionTimeoutMS = generalConfig.getSystemConfig().getDirectoryConfig().getConnectionTimeoutMS();
		this.alternativeConnectionDurationMS = generalConfig.getSystemConfig().getDirectoryConfig()
				.getAlternativeConnectionDurationMS();
		this.entryTimeoutMS = generalConfig.getSystemConfig().getEntryTimeoutMS();

		// The default and authenticated pools come from separate configuration sections, and each
		// gets its own ConnectionPoolInfo.
		this.defaultConnectionPoolInfo = buildConnextionPoolInfo(generalConfig.getSystemConfig()
				.getDefaultPoolConfig());
		this.authenticatedConnectionPoolInfo = buildConnextionPoolInfo(generalConfig.getSystemConfig()
				.getAuthenticatedPoolConfig());
	}

	/**
	 * Gets the alternative connection duration (in ms).
	 * 
	 * @return the alternative connection duration (in ms).
	 */
	public long getAlternativeConnectionDurationMS() {
		return alternativeConnectionDurationMS;
	}

	/**
	 * Gets the authenticated connection pool info.
	 * 
	 * @return the authenticated connection pool info.
	 */
	public ConnectionPoolInfo getAuthenticatedConnectionPoolInfo() {
		return authenticatedConnectionPoolInfo;
	}

	/**
	 * Gets the connection timeout (in ms).
	 * 
	 * @return the connection timeout (in ms).
	 */
	public int getConnectionTimeoutMS() {
		return connectionTimeoutMS;
	}

	/**
	 * Gets the default connection pool info.
	 * 
	 * @return the default connection pool info.
	 */
	public ConnectionPoolInfo getDefaultConnectionPoolInfo() {
		return defaultConnectionPoolInfo;
	}

	/**
	 * Gets the entry timeout.
	 * 
	 * @return the entry timeout.
	 */
	public long getEntryTimeoutMS() {
		return entryTimeoutMS;
	}

	/**
	 * Gets the LDAP server list (string table).
	 * 
	 * @return the LDAP server list (string table).
	 */
	public String[] getServerListArray() {
		// Returns the stored array itself, so changing its elements changes what later callers
		// see.
		return serverListArray;
	}

	/**
	 * Gets the LDAP server list (comma separated).
	 * 
	 * @return the LDAP server list (comma separated).
	 */
	public String getServerListString() {
		return serverListString;
	}

	/**
	 * Gets the size limit.
	 * 
	 * @return the size limit.
	 */
	public int getSizeLimit() {
		return sizeLimit;
	}

	/**
	 * Gets the time limit (in ms).
	 * 
	 * @return the time limit (in ms).
	 */
	public int getTimeLimitMS() {
		return timeLimitMS;
	}

	/*
	 * Returns a new instance of ConnectionPoolInfo from a configuration
	 * ARCAGenSysPoolCfg instance.
	 */
	private ConnectionPoolInfo buildConnextionPoolInfo(ARCAGenSysPoolCfg poolConfig) {
		// Only the pool size and the wait time in milliseconds are carried over from the pool
		// configuration.
		return new ConnectionPoolInfo(poolConfig.getPoolSize(), poolConfig.getPoolWaitMS());
	}
}

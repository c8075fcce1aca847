/*
 * System exception holding the time limit, in milliseconds, that an operation went beyond.
 */
package com.pelderio.arca;

public class ARCATimeLimitExceededException extends ARCASystemException {

	private static final long serialVersionUID = -4535034887787718970L;
	
	
	private int timeLimitMS;
	
	public ARCATimeLimitExceededException(int timeLimitMS) {
		this.timeLimitMS = timeLimitMS;
	}

	public int getTimeLimitMS() {
		return timeLimitMS;
	}

	/**
	 * A limit of 3000, for example, prints "[class name] - TimeLimit : 3000 ms".
	 */
	public String toString() {
		return new StringBuffer("[").append(this.getClass().getName()).append("] - TimeLimit : ").append(timeLimitMS).append(" ms").toString();
	}
}
